package core

import app.meeting2.BaseListener
import app.meeting5.MediaConnectionUpdate
import app.participant.RealtimeKitMeeting
import connection.ConnectionViewState
import errors.MeetingError
import media.spotlight.ActiveTab

/**
 * Listener of the meeting room's lifecycle: init, join, leave, end, the room connection, the
 * synced tab and the media connection. Every callback defaults to a no-op.
 */
interface MeetingRoomEventListener : BaseListener {
    fun onMeetingRoomInitStarted() {}

    fun onMeetingRoomInitialized(meetingRoom: RealtimeKitMeeting) = onMeetingInitialized(meetingRoom)

    fun onMeetingInitialized(meeting: RealtimeKitMeeting) {}

    fun onMeetingRoomStartError(exception: MeetingError) {}

    fun onMeetingRoomConnecting() {}

    fun onMeetingRoomJoinCompleted(meetingRoom: RealtimeKitMeeting) {}

    fun onMeetingRoomJoinError(exception: MeetingError) {}

    fun onMeetingRoomLeft() {}

    fun onMeetingRoomEnded() {}

    fun onMeetingRoomDisconnected() {}

    fun onMeetingRoomConnectionChanged(viewState: ConnectionViewState) {}

    fun onActiveTabChanged(meetingRoom: RealtimeKitMeeting, activeTab: ActiveTab) {}

    fun onMediaConnectionUpdate(mediaConnection: MediaConnectionUpdate) {}
}
