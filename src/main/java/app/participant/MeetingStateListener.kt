/*
 * Declares state-change and meeting-update callbacks with empty default bodies, so implementers
 * override only the ones they need.
 */
package app.participant

import app.meeting2.BaseListener
import app.meeting5.MediaConnectionUpdate
import connection.ConnectionState

interface MeetingStateListener : BaseListener {
    fun onStateChanged(newState: ConnectionState) {}
    fun onMeetingUpdate(update: MediaConnectionUpdate) {}
}
