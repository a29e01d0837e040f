package errors

/** Why a public meeting call (init, join, leave, release) failed, with the cause's message. */
sealed class MeetingError(val message: String?) {
    class ErrorResult(message: String?) : MeetingError(message)
    class FailureResult(message: String?) : MeetingError(message)
    class LeaveFailureResult(message: String?) : MeetingError(message)

    override fun toString(): String = "${javaClass.simpleName}($message)"
}
