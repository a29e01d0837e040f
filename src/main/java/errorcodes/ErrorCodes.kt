package errorcodes

/** Codes for calls that failed before any HTTP status came back; negative, so none clashes with a status. */
object ErrorCodes {
    object ErrorCategory {
        fun genericErrorCode() = -1
        fun ioErrorCode() = -2
        fun noInternetCode() = -3
        fun sessionTimeoutCode() = -4
    }
}
