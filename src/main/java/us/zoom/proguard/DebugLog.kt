package us.zoom.proguard

import android.util.Log

/** Debug and error logging to logcat. */
object DebugLog {
    @JvmStatic fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    /** An error message formatted from its arguments. */
    @JvmStatic fun e(tag: String, format: String, vararg args: Any?) {
        Log.e(tag, String.format(format, *args))
    }

    @JvmStatic fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
