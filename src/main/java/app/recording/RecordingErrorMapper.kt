/*
 * Names recording errors and maps codes to fixed messages, serving both the ErrorMapper base and
 * RecordingError's messages.
 */
package app.recording

import errors.ErrorInfo
import errors.ErrorMapper

object RecordingErrorMapper : ErrorMapper<ErrorInfo>() {
    override fun name(error: ErrorInfo): String {
        // An argument that is not a RecordingError throws ClassCastException here.
        val recordingError = error as RecordingError
        return mapErrorName(recordingError)
    }

     private fun mapErrorName(error: RecordingError): String {
        return when (error) {
            is RecordingError.PermissionDenied -> "PermissionDenied"
            is RecordingError.OperationFailed -> "OperationFailed"
            is RecordingError.RecordingNotFound -> "RecordingNotFound"
            else -> "RecordingError"
        }
    }

    fun getErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            // OperationFailed never reads its 7001 text because it keeps its own message. Unlisted
            // codes such as 7004 get the generic message.
            7000 -> "Record permission is not given on preset editor."
            7001 -> "Operation failed on recording."
            7002 -> "There is no recording in progress."
            7003 -> "Invalid recording state."
            else -> "Failed to execute operation."
        }
    }
}
