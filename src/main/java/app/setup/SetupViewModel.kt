/*
 * Derives the setup screen's state from the meeting session in ChatRegistry and exposes it as four
 * LiveData values. start() registers a self-event listener and publishes a name snapshot. It marks
 * the mic or camera Unavailable when a media permission or device permission is missing, and it
 * hides settings only when both are unavailable. After that, the listener turns audio and video
 * updates into On, carrying the selected device, or Off. onCleared removes the same listener.
 */
package app.setup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.media.CameraState
import app.media.MicState
import app.participant2.LocalParticipant
import app.participant2.MeetingListener
import app.uikit.ChatRegistry

class SetupViewModel : ViewModel() {
    sealed class SettingsState {
        object SettingsHidden : SettingsState()
        object SettingsShown : SettingsState()
    }

    sealed class NameState {
        /**
         * Carries whether the name is editable, taken from the miscellaneous permission.
         */
        class NameSnapshot(private val self: LocalParticipant, private val visible: Boolean) :
            NameState() {
            fun isVisible(): Boolean = visible
        }
    }

    private val meetingSession = ChatRegistry.meeting
    val micState = MutableLiveData<MicState>()
    val cameraState = MutableLiveData<CameraState>()
    val joinState = MutableLiveData<SettingsState>()
    val nameState = MutableLiveData<NameState>()

    /**
     * Read from the session on every access rather than cached.
     */
    val selfParticipant: LocalParticipant
        get() = meetingSession.selfService

    fun setName(name: String) {
        meetingSession.selfService.name = name
    }

    override fun onCleared() {
        meetingSession.removeSelfEventListener(eventListener)
        super.onCleared()
    }

    /**
     * Registers the listener before computing state, so later audio and video updates reach
     * micState and cameraState.
     */
    fun start() {
        meetingSession.addSelfEventListener(eventListener)

        val permissions = meetingSession.selfService.permissions
        nameState.value =
            NameState.NameSnapshot(
                meetingSession.selfService,
                permissions.miscellaneous.isVisible(),
            )

        // Either check failing is enough. For example, audio allowed but no microphone permission
        // still gives MicState.Unavailable.
        if (!permissions.media.isAudioAllowed() ||
            !meetingSession.selfService.hasMicrophonePermission()
        ) {
            micState.value = MicState.Unavailable
        }
        if (!permissions.media.isVideoAllowed() ||
            !meetingSession.selfService.hasCameraPermission()
        ) {
            cameraState.value = CameraState.Unavailable
        }

        // Hidden only when both are Unavailable. For example, mic Unavailable with cameraState
        // never set gives SettingsShown.
        if (micState.value == MicState.Unavailable &&
            cameraState.value == CameraState.Unavailable
        ) {
            joinState.value = SettingsState.SettingsHidden
        } else {
            joinState.value = SettingsState.SettingsShown
        }
    }

    private val eventListener =
        object : MeetingListener {
            // true produces MicState.On with the currently selected audio device, and false
            // produces Off.
            override fun onAudioUpdated(isAudioEnabled: Boolean) {
                super.onAudioUpdated(isAudioEnabled)
                val state =
                    if (isAudioEnabled) {
                        MicState.On(meetingSession.selfService.getSelectedAudioDevice())
                    } else {
                        MicState.Off
                    }
                micState.value = state
            }

            // Same mapping for video: true produces CameraState.On with the selected video device,
            // and false produces Off.
            override fun onVideoUpdated(isVideoEnabled: Boolean) {
                super.onVideoUpdated(isVideoEnabled)
                val state =
                    if (isVideoEnabled) {
                        CameraState.On(meetingSession.selfService.getSelectedVideoDevice())
                    } else {
                        CameraState.Off
                    }
                cameraState.value = state
            }
        }
}
