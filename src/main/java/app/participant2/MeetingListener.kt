package app.participant2

import app.meeting2.BaseListener
import app.meeting4.AudioDevice
import app.meeting4.CameraDevice
import app.preset.SelfPermissions
import app.waitlist.WaitlistStatus

/**
 * Listener of the local participant ("self"): its mic, camera and screen share, its hand-raise and
 * waiting-room state, and its removal. Every callback defaults to a no-op.
 */
interface MeetingListener : BaseListener {
    fun onAudioUpdated(isEnabled: Boolean) {}

    fun onVideoUpdated(isEnabled: Boolean) {}

    fun onScreenShareStateChanged(isEnabled: Boolean) = onScreenShareChanged(isEnabled)

    fun onScreenShareChanged(isEnabled: Boolean) {}

    fun onStopScreenShare() {}

    fun canHandRaiseChanged() {}

    fun onHandRaisePermissionChanged(state: Boolean) {}

    fun onCanUpdateWaitListStatusUpdate(waitListStatus: WaitlistStatus) {}

    fun onParticipantRemoved() = onSelfRemoved()

    fun onSelfRemoved() {}

    fun setPermissions(permissions: SelfPermissions) {}

    fun onCameraPermissionDenied() {}

    fun onMicrophonePermissionDenied() {}

    /** Follows every self event with the participant's current state, stage included. */
    fun applyStageChange(participant: LocalParticipant) = onLocalStateChanged()

    fun onLocalStateChanged() {}

    fun setVideoDevice(device: CameraDevice) {}

    fun setAudioDevice(device: AudioDevice) {}

    /** The audio outputs available now (speaker, earpiece, wired, Bluetooth). */
    fun onAudioDevicesUpdated(devices: List<AudioDevice>) {}

    fun resolveBlocking() {}

    fun releaseBlocking() {}
}
