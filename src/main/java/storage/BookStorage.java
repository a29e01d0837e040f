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
}
