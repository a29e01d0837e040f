package models

import kotlinx.serialization.Serializable

/** The peer that call-stats entries are of: the peer, its session and the meeting. */
@Serializable
class AuthPayload(val peerId: String, val roomUuid: String, val meetingId: String)
