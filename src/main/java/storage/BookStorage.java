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

    /** The books this user keeps for reading offline, as {"data":[book, ...]}, or "" when none are kept. */
    public static String readBookData(String userId, Context context) {
        return getCourseData(userId + "_books", context);
    }

    /** Keeps the user's offline books; returns the length written, or -1 when they could not be written. */
    public static long writeBookData(String userId, Context context, String json) {
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(new File(folder(context), userId + "_books"), json, "UTF-8");
            return json.length();
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /** A book kept by the app's former downloads (its chapter ids and files, one entry each), or "". */
    public static String readLegacyBookData(String bookId, Context context) {
        return getCourseData(bookId, context);
    }

    public static void deleteBookEntry(String id, Context context) {
        new File(folder(context), id).delete();
    }
}
