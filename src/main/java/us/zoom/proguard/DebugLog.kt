package us.zoom.proguard

import android.util.Log

/** Debug and error logging to logcat. */
object DebugLog {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    /** An error message formatted from its arguments. */
    fun e(tag: String, format: String, vararg args: Any?) {
        Log.e(tag, String.format(format, *args))
    }
}
