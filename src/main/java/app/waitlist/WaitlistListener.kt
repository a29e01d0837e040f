/*
 * Callbacks for waitlist changes; each one does nothing by default, so implementers override only
 * what they need.
 */
package app.waitlist

import app.host.RoomHostSession
import app.meeting2.BaseListener

interface WaitlistListener : BaseListener {
    fun onAdded(participant: RoomHostSession) {}
    fun onAccepted(participant: RoomHostSession) {}
    fun onRemoved(participant: RoomHostSession) {}
    fun onRejected(participant: RoomHostSession) {}
}
