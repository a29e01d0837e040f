package app.instrument

import android.util.Log

/** Writes a handled crash to the log. */
object ErrorLogger {
    @JvmStatic
    fun log(throwable: Throwable?) {
        Log.e("ErrorLogger", "handled crash", throwable)
    }
}
