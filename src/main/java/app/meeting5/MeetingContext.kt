package app.meeting5

import app.meeting.config.MeetingType
import app.preset.RtkDesignToken

/** What the meeting's parts read about the current meeting: ids, title, type, config and design. */
interface MeetingContext {
    var designToken: RtkDesignToken
    var roomUuid: String
    var peerId: String
    val meetingId: String
    val config: MeetingConfig
    var timestamp: String
    var meetingTitle: String
    val meetingType: MeetingType

    /** The local participant's custom id; throws until the participant is known. */
    fun getCustomParticipantId(): String

    /** The session the meeting runs in: its room. */
    fun getSessionId(): String = roomUuid
}
