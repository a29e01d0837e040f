/*
 * Defines screen-share failures as a sealed set with codes 2300, 2303 and 2304. Messages that
 * depend on a value are built by ScreenShareErrorMapper while the superclass constructor runs, and
 * toString goes through the same mapper.
 */
package media.error

import errors.ErrorInfo
import app.meeting.config.MeetingType

/**
 * Errors related to screen sharing operations.
 */
sealed class ScreenShareError constructor(override val code: Int, override val message: String) : ErrorInfo {
    object ScreenSharePermissionDenied : ScreenShareError(2300, "User does not have permission to share their screen in the meeting."), ErrorInfo
    /**
     * The limit is known only at construction, so the message is computed then and stored as the
     * fixed message.
     */
    class MaxActiveSharesReached constructor(private val maxActiveShares: Int) : ScreenShareError(2303, ScreenShareErrorMapper.maxSharesMessage(maxActiveShares)), ErrorInfo
    /**
     * The meeting type is rendered into the message and not kept as a property.
     */
    class UnsupportedMeetingType constructor(meetingType: MeetingType) : ScreenShareError(2304, ScreenShareErrorMapper.unsupportedMeetingMessage(meetingType)), ErrorInfo
    override fun toString(): String {
        return ScreenShareErrorMapper.format(this);
    }

}
