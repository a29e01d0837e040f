/*
 * Static wrappers over android.util.Log: log and debug both write at debug level, error at error
 * level.
 */
package com.galridex.reader.utility;

import android.util.Log;

/** The app's log lines. */
public class Logger2 {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
