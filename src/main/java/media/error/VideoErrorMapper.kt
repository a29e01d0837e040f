/*
 * Gives each VideoError a category name and builds the unsupported-meeting message used by
 * UnsupportedVideoMeetingType.
 */
package media.error

import errors.ErrorMapper
import app.meeting.config.MeetingType

/**
 * Maps VideoError to its string code representation.
 */
object VideoErrorMapper : ErrorMapper<VideoError>() {
    override fun name(error: VideoError): String {
        return describe(error)
    }

    /**
     * Every subclass is matched by type. PresetPermissionDenied and UnsupportedForMeetingType
     * repeat the screen-share mapper's names, so a name tells the kind of failure, not which
     * media.
     */
    private fun describe(error: VideoError): String {
        return (when (error) {
            is VideoError.CameraPermissionDenied -> "DevicePermissionDenied"
            is VideoError.VideoSharePermissionDenied -> "PresetPermissionDenied"
            is VideoError.UnsupportedVideoMeetingType -> "UnsupportedForMeetingType"
            is VideoError.VideoOperationFailed -> "VideoOperationFailed"
            else -> "VideoError"
        })
    }

    /**
     * Uses the same form as the screen-share text but refers to video sharing.
     */
    fun unsupportedMeetingMessage(meetingType: MeetingType): String {
        return "Cannot share video in an " + meetingType + " type meeting. Please use a Preset that supports video sharing."
    }
}
