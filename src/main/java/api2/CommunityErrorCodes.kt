package api2

/** Codes of community API failures that never reached an HTTP status. */
object CommunityErrorCodes {
    private const val IO_ERROR = -2
    private const val UNKNOWN_ERROR = -1

    @JvmStatic
    fun ioErrorCode(): Int = IO_ERROR

    @JvmStatic
    fun unknownErrorCode(): Int = UNKNOWN_ERROR
}
