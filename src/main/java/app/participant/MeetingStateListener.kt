package app.participant

import app.meeting2.BaseListener
import app.meeting5.MediaConnectionUpdate
import app.meeting5.MeetingState

/**
 * Both callbacks default to no-ops, so implementers override only the events they handle.
 */
interface MeetingStateListener : BaseListener {
    fun onStateChanged(newState: MeetingState) {}
    fun onMeetingUpdate(update: MediaConnectionUpdate) {}
}
