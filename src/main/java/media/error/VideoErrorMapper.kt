package media.error

import errors.ErrorInfo
import errors.ErrorMapper
import app.meeting.config.MeetingType

/**
 * Maps VideoError to its string code representation.
 */
object VideoErrorMapper : ErrorMapper() {
    /**
     * This casts unchecked, so a non-VideoError argument throws ClassCastException.
     */
    override fun invoke(error: ErrorInfo): String {
        return describe(error as VideoError)
    }

    protected fun describe(error: VideoError): String {
        // Anything not listed returns "VideoError".
        return (when (error) {
            is VideoError.CameraPermissionDenied -> "DevicePermissionDenied"
            is VideoError.VideoSharePermissionDenied -> "PresetPermissionDenied"
            is VideoError.UnsupportedVideoMeetingType -> "UnsupportedForMeetingType"
            is VideoError.VideoOperationFailed -> "VideoOperationFailed"
            else -> "VideoError"
        })
    }

    fun unsupportedMeetingMessage(meetingType: MeetingType): String {
        // The meeting type is inserted through its toString.
        return "Cannot share video in an " + meetingType + " type meeting. Please use a Preset that supports video sharing."
    }
}
