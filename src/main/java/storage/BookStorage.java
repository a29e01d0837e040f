package storage;

import android.content.Context;

import java.io.File;

/**
 * The books and courses the app keeps on this device, one file per entry in the books folder.
 */
public class BookStorage {

    static File folder(Context context) {
        return new File(context.getFilesDir(), "books");
    }

    /** Drops every stored entry, as when the app moves to another organisation. */
    public static void clear(Context context) {
        File[] entries = folder(context).listFiles();
        if (entries != null) {
            for (File entry : entries) {
                entry.delete();
            }
        }
    }

    /** Keeps the last course list answer of a package (its JSON) for offline use. */
    public static void saveCourseData(String id, Context context, String json) {
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(new File(folder(context), id), json, "UTF-8");
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** The stored course list of a package, or "" when none was kept. */
    public static String getCourseData(String id, Context context) {
        try {
            return org.apache.commons.io.FileUtils.readFileToString(new File(folder(context), id), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
