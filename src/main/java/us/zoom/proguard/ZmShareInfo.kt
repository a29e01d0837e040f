package us.zoom.proguard

/** A room screen's request to show the in-person meeting: the meeting's id and its leave token. */
data class ZmShareInfo(val meetingId: String?, val leaveToken: String?)
