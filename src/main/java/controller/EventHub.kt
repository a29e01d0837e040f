/*
 * Routes each MeetingEvent to the matching callback on every registered listener. Connection,
 * join, error and end events go to meeting-room listeners; livestream state, viewer count and
 * message events go to livestream listeners; any other event is dropped. For status changes it
 * also counts reconnect attempts, so listeners learn whether a CONNECTED is a reconnection and how
 * many retries came before it.
 */
package controller

import app.meeting2.BaseController
import app.meeting2.FlutterNotifier
import app.meeting2.MeetingEvent
import connection.ConnectionState
import connection.ConnectionViewState
import core.MeetingRoomEventListener
import livestream.LivestreamListener

/**
 * The meeting's event bus: the events its parts send reach the meeting-room and livestream
 * listeners that the host app registered here.
 */
class EventHub : FlutterNotifier {
    private val meetingRoomListeners = BaseController<MeetingRoomEventListener>()
    private val livestreamListeners = BaseController<LivestreamListener>()
    /**
     * RECONNECTING states seen since the last CONNECTED; DISCONNECTED and FAILED leave it
     * unchanged.
     */
    private var retryCount = 0

    fun addMeetingRoomListener(listener: MeetingRoomEventListener) = meetingRoomListeners.addListener(listener)

    fun removeMeetingRoomListeners(listener: MeetingRoomEventListener) = meetingRoomListeners.removeListener(listener)

    fun addLivestreamListeners(listener: LivestreamListener) = livestreamListeners.addListener(listener)

    fun removeLivestreamListeners(listener: LivestreamListener) = livestreamListeners.removeListener(listener)

    override fun sendEvent(event: MeetingEvent) {
        when (event) {
            is MeetingEvent.StatusChanged -> {
                // A reconnection is a CONNECTED that follows a RECONNECTING; the count restarts then.
                val reconnected = event.newState == ConnectionState.CONNECTED && retryCount > 0
                // Counted before the view state is built, so the first RECONNECTING already
                // reports 1.
                if (event.newState == ConnectionState.RECONNECTING) retryCount++
                val viewState = ConnectionViewState(
                    event.newState, reconnected, retryCount, event.newState == ConnectionState.FAILED,
                )
                // Reset only after the view state has taken the count. RECONNECTING, RECONNECTING,
                // CONNECTED gives 1, 2, then retryCount 2 with reconnected true, and the next run
                // starts at 0.
                if (event.newState == ConnectionState.CONNECTED) retryCount = 0
                meetingRoomListeners.notifyListeners { it.onMeetingRoomConnectionChanged(viewState) }
                // A DISCONNECTED gives listeners two callbacks: the connection change first, then
                // onMeetingRoomDisconnected.
                if (event.newState == ConnectionState.DISCONNECTED) {
                    meetingRoomListeners.notifyListeners { it.onMeetingRoomDisconnected() }
                }
            }
            is MeetingEvent.Reconnecting -> meetingRoomListeners.notifyListeners { it.onMeetingRoomConnecting() }
            is MeetingEvent.UpdateReceived -> meetingRoomListeners.notifyListeners { it.onMediaConnectionUpdate(event.update) }
            is MeetingEvent.TabChanged -> meetingRoomListeners.notifyListeners { it.onActiveTabChanged(event.meeting, event.activeTab) }
            is MeetingEvent.Joined -> meetingRoomListeners.notifyListeners { it.onMeetingRoomJoinCompleted(event.meeting) }
            is MeetingEvent.Failed -> meetingRoomListeners.notifyListeners { it.onMeetingRoomJoinError(event.error) }
            is MeetingEvent.ErrorRaised -> meetingRoomListeners.notifyListeners { it.onMeetingRoomStartError(event.error) }
            is MeetingEvent.Ended -> meetingRoomListeners.notifyListeners { it.onMeetingRoomEnded() }
            is MeetingEvent.StateChanged -> livestreamListeners.notifyListeners { it.onStateChanged(event.oldState, event.newState) }
            is MeetingEvent.ProgressUpdated -> livestreamListeners.notifyListeners { it.onViewerCountChanged(event.count) }
            is MeetingEvent.MessageShown -> livestreamListeners.notifyListeners { it.onMessage(event.message) }
            else -> Unit
        }
    }
}
