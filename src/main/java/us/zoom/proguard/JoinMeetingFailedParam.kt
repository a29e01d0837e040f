package us.zoom.proguard

/** Why joining the meeting failed: the conference error code that picks the dialog's message. */
data class JoinMeetingFailedParam(val errorCode: Long)
