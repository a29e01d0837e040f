/*
 * Names ScreenShareError cases and builds the value-dependent messages that its subclasses pass to
 * their constructor.
 */
package media.error

import errors.ErrorMapper
import app.meeting.config.MeetingType

/**
 * Maps ScreenShareError to its string code representation.
 */
object ScreenShareErrorMapper : ErrorMapper<ScreenShareError>() {
    override fun name(error: ScreenShareError): String {
        return describe(error)
    }

    private fun describe(error: ScreenShareError): String {
        return (when (error) {
            // The singleton is matched by equality; the two classes need a type check because each
            // such error is a fresh instance.
            ScreenShareError.ScreenSharePermissionDenied -> "PresetPermissionDenied"
            is ScreenShareError.MaxActiveSharesReached -> "MaxActiveScreenSharesReached"
            is ScreenShareError.UnsupportedMeetingType -> "UnsupportedForMeetingType"
            else -> "ScreenShareError"
        })
    }

    /**
     * Builds the message by plain concatenation; for 3 it gives "Cannot start screen sharing. The
     * maximum limit of 3 active screen shares has been reached."
     */
    fun maxSharesMessage(maxActiveShares: Int): String {
        return "Cannot start screen sharing. The maximum limit of " + maxActiveShares + " active screen shares has been reached."
    }

    fun unsupportedMeetingMessage(meetingType: MeetingType): String {
        // The meeting type appears through its toString, placed between "an" and "type meeting".
        return "Cannot share screen in an " + meetingType + " type meeting. Please use a Preset that supports screen sharing."
    }
}
