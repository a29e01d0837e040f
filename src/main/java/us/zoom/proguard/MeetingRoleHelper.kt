package us.zoom.proguard

/** The self user's rights in the running meeting. */
object MeetingRoleHelper {
    fun canEndMeeting(): Boolean = ZmMeetingLayoutModule.sdk.isHost()
}
