/*
 * Defines recording errors as ErrorInfo values with fixed codes. The two singletons look up their
 * message by code in RecordingErrorMapper, while OperationFailed carries the caller's message.
 */
package app.recording

import errors.ErrorInfo

sealed class RecordingError : ErrorInfo {
    data object PermissionDenied:RecordingError() {
        override val code: Int = 7000
        override val message: String = RecordingErrorMapper.getErrorMessage(this.code)
    }

    data object RecordingNotFound: RecordingError() {
        override val code: Int = 7002
        override val message: String = RecordingErrorMapper.getErrorMessage(this.code)
    }
    class OperationFailed(errorMessage:String): RecordingError() {
        override val code: Int = 7001
        override val message: String = errorMessage
    }

    /**
     * Text comes from the mapper's format, which uses name below.
     */
    override fun toString(): String = RecordingErrorMapper.format(this)
}
