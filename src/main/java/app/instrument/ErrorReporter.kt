package app.instrument

import android.util.Log

/** A report of a handled crash, tagged with the component that handled it. */
class ErrorReporter private constructor(private val throwable: Throwable?, private val type: ErrorType) {

    enum class ErrorType { FensaTix }

    object Builder {
        @JvmStatic
        fun build(throwable: Throwable?, type: ErrorType): ErrorReporter = ErrorReporter(throwable, type)
    }

    /** Records the report in the log, where the crash reports of this build are kept. */
    fun save() {
        Log.w("ErrorReporter", "$type: ${throwable?.stackTraceToString()}")
    }
}
