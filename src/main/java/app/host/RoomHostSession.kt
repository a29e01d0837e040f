package app.host

import app.participant.Participant
import app.participant.ParticipantFlags
import app.preset.SelfHostPermissions
import app.realtime.host.HostController
import app.realtime.host.HostRequestResult
import kotlinx.coroutines.launch

/**
 * Each setter below assigns the field before notifying, so listeners that read state back get the
 * new value.
 */
class RoomHostSession internal constructor(id: String, userId: String, name: String, customId: String?, isLocalParticipant: Boolean, presetCustomId: String?, flags: ParticipantFlags, presetName: String, selfHostPermissions: SelfHostPermissions, participantController: ParticipantController, hostController: HostController) : Participant(id, userId, name, customId, isLocalParticipant, presetCustomId, flags, presetName, selfHostPermissions, participantController, hostController) {
    /** Reported by [isAudioEnabled]; setting it notifies the participant listeners. */
    var micEnabled: Boolean = false
        set(value) {
            field = value
            // Listeners are notified on every assignment, including one that leaves the value
            // unchanged.
            participantController.notifyListeners { it.onParticipantMuteChanged(this@RoomHostSession, micEnabled) }
        }

    /** Reported by [isScreenShareEnabled]; setting it notifies this participant's update listeners. */
    var cameraEnabled: Boolean = false
        set(value) {
            field = value
            // Notifies on every assignment, even when the value is unchanged.
            notifyUpdateListeners { it.onScreenShareUpdate(this@RoomHostSession, cameraEnabled) }
        }

    /**
     * Requests permission to enable the microphone.
     *
     * @return [HostRequestResult.MicNotAllowed] if [SelfHostPermissions.canMuteAudio] is false.
     */
    fun requestMicrophone(): HostRequestResult? {
        if (!selfHostPermissions.canMuteAudio) return HostRequestResult.MicNotAllowed()
        // The request runs asynchronously, so a null return means it was launched, not granted.
        coroutineScope.launch { hostController.muteAudio(id) }
        return null
    }

    /**
     * Requests permission to enable the camera.
     *
     * @return [HostRequestResult.CameraNotAllowed] if [SelfHostPermissions.canMuteVideo] is false.
     */
    fun requestCamera(): HostRequestResult? {
        if (!selfHostPermissions.canMuteVideo) return HostRequestResult.CameraNotAllowed()
        coroutineScope.launch { hostController.muteVideo(id) }
        return null
    }

    override fun isAudioEnabled(): Boolean {
        return micEnabled
    }

    override fun isScreenShareEnabled(): Boolean {
        return cameraEnabled
    }

    override fun isVideoEnabled(): Boolean {
        // True only while this participant is the pinned one, and false when nothing is pinned.
        return participantController.pinnedParticipant?.id == id
    }

    /**
     * Requests permission to start screen sharing.
     *
     * @return [HostRequestResult.ScreenShareNotAllowed] if [SelfHostPermissions.canKick] is false.
     */
    fun requestScreenShare(): HostRequestResult? {
        if (!selfHostPermissions.canKick) return HostRequestResult.ScreenShareNotAllowed()
        coroutineScope.launch { hostController.kickPeer(id) }
        return null
    }
}
