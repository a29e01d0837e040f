package app.participant2

import app.meeting2.BaseListener
import app.waitlist.WaitlistStatus

/**
 * Listener of the local participant ("self"): its mic, camera and screen share, its hand-raise and
 * waiting-room state, and its removal. Every callback defaults to a no-op.
 */
interface MeetingListener : BaseListener {
    fun onAudioUpdated(isEnabled: Boolean) {}

    fun onVideoUpdated(isEnabled: Boolean) {}

    fun onScreenShareStateChanged(isEnabled: Boolean) {}

    fun onStopScreenShare() {}

    fun canHandRaiseChanged() {}

    fun onHandRaisePermissionChanged(state: Boolean) {}

    fun onCanUpdateWaitListStatusUpdate(waitListStatus: WaitlistStatus) {}

    fun onParticipantRemoved() {}
}
