package ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.participant.RealtimeKitMeeting
import app.uikit.ChatRegistry
import devicestate.CameraState
import devicestate.SpeakerState

/** State of the device settings screen ([RtkSettingsFragment]): which selectors it offers. */
class RtkSettingsViewModel : ViewModel() {
    private val meeting = ChatRegistry.meeting
    private val cameraState = MutableLiveData<CameraState>()
    private val speakerState = MutableLiveData<SpeakerState>()

    fun cameraState(): LiveData<CameraState> = cameraState

    fun speakerState(): LiveData<SpeakerState> = speakerState

    fun meeting(): RealtimeKitMeeting = meeting

    /** A camera can be picked only while the local video is on; a speaker once there is a device. */
    fun start() {
        val self = meeting.selfService
        cameraState.value = if (self.isVideoEnabled()) CameraState.Enabled else CameraState.Disabled
        speakerState.value = when {
            self.getAudioDevices().isEmpty() -> SpeakerState.Disabled
            self.getAudioDevices().contains(self.getSelectedAudioDevice()) ->
                SpeakerState.Selected(self.getSelectedAudioDevice()!!)
            else -> SpeakerState.Available
        }
    }
}
