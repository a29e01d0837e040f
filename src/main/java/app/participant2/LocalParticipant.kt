package app.participant2

import app.host.ParticipantController
import app.meeting3.Result
import app.meeting3.ResultDispatcher
import app.meeting4.AudioDevice
import app.meeting4.CameraDevice
import app.meeting4.MediaPermission
import app.meeting4.PermissionRequester
import app.meeting4.PermissionStatus
import app.meeting5.MeetingContext
import app.participant.Participant
import app.participant.ParticipantFlags
import app.preset.ParticipantInfo
import app.preset.SelfPermissions
import app.realtime.host.HostController
import app.waitlist.WaitlistStatus
import com.mireto.realtimekit.platform.VideoView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The local user's participant; host permissions from the preset go to the base class, while media
 * permissions are tracked here.
 */
class LocalParticipant(
    id: String,
    userId: String,
    name: String,
    customId: String?,
    isLocal: Boolean,
    picture: String?,
    flags: ParticipantFlags,
    presetName: String,
    private val participantInfo: ParticipantInfo,
    val selfController : SelfController,
    private val metaController: MeetingContext,
    private val permissionController: PermissionRequester,
    participantController: ParticipantController,
    hostController: HostController

) : Participant(id, userId, name, customId, isLocal, picture, flags, presetName, participantInfo.presetInfo.permissions.host, participantController, hostController) {

    // User's display name
    override var name: String = name

    private val scope = MainScope()

    /**
     * Starts from the preset; only updatePermissions replaces it afterwards.
     */
    var permissions: SelfPermissions = participantInfo.presetInfo.permissions
        private set
    /**
     * Read once from the preset; updatePermissions does not refresh this or mediaState.
     */
    val participantState = participantInfo.presetInfo

    private val mediaState = participantInfo.presetInfo.ui

    // Stage status
    var stageStatus: WaitlistStatus = WaitlistStatus.NONE

    var isSpeaking = false
    var isVideoOn = false
    private var isPinned = false

    override fun isAudioEnabled(): Boolean = isSpeaking

    override fun isVideoEnabled(): Boolean = isVideoOn

    override fun isPinned(): Boolean = isPinned

    fun setPinned(pinned: Boolean) {
        isPinned = pinned
    }

    /**
     * Uses the meeting context's peer id, not the id passed to the constructor, and reads it on
     * every call.
     */
    override fun getId(): String =  metaController.getPeerId()

    fun getMediaConfig() = selfController.enableScreenshare()

    fun getActivePeers(): List<AudioDevice> = selfController.getAudioDevices()

    fun getSelectedAudioDevice(): AudioDevice = selfController.getSelectedAudioDevice()

    fun getSelectedVideoDevice(): CameraDevice = selfController.getSelectedVideoDevice()

    fun getVideoPreView(): VideoView = selfController.getSelfPreview()

    fun getVideoDevices(): List<CameraDevice> = selfController.getVideoDevices()

    fun isRoomJoined(): Boolean = selfController.isRoomJoined()

    // Permissions
    fun checkAnyPermissionAllowed(): Boolean = runBlocking {
        withContext(getCoroutineScope().coroutineContext) {
            permissions.hasAnyPermission()
        }
    }

    /**
     * True if either video or audio status is ALLOWED; CAN_REQUEST alone gives false.
     */
    fun isAnyPermissionAllowed(): Boolean {
        return listOf(
            permissions.media.video.status,
            permissions.media.audioStatus
        ).any { it == PermissionStatus.ALLOWED }
    }

    /**
     * True if either status is CAN_REQUEST, even when the other is already ALLOWED.
     */
    fun canRequestPermission(): Boolean {
        return listOf(
            permissions.media.video.status,
            permissions.media.audioStatus
        ).any { it == PermissionStatus.CAN_REQUEST }
    }

    fun updatePermissions(newPermissions: SelfPermissions) {
        permissions = newPermissions
    }

    // Media configuration
    fun loadSelfSettings(onResult: (Result) -> Unit) {
        getCoroutineScope().launch {
            ResultDispatcher.launch(scope, selfController.disableAudio(), onResult)
        }
    }

    fun startSelfMonitoring() {
        getCoroutineScope().launch {
            selfController.disableScreenshare()
        }
    }

    fun fetchAudioState(onResult: (Result) -> Unit) {
        getCoroutineScope().launch {
            ResultDispatcher.launch(scope, selfController.disableVideo(), onResult)
        }
    }

    fun fetchVideoState(onResult: (Result) -> Unit) {
        getCoroutineScope().launch {
            ResultDispatcher.launch(scope, selfController.enableAudio(), onResult)
        }
    }

    fun fetchScreenState(onResult: (Result) -> Unit) {
        getCoroutineScope().launch {
            ResultDispatcher.launch(scope, selfController.enableVideo(), onResult)
        }
    }

    /**
     * Asks the permission requester on each call and does not consult `permissions`.
     */
    fun hasCameraPermission(): Boolean {
        return permissionController.hasPermission(MediaPermission.CAMERA)
    }

    fun hasMicrophonePermission(): Boolean {
        return permissionController.hasPermission(MediaPermission.MICROPHONE)
    }

    /**
     * Runs synchronously, unlike setVideoDevice.
     */
    fun setAudioDevice(rtkAudioDevice: AudioDevice) {
        selfController.setAudioDevice(rtkAudioDevice)
    }

    fun setVideoDevice(rtkVideoDevice: CameraDevice) {
        // Returns before the switch finishes, so an immediate getSelectedVideoDevice may still
        // return the old camera.
        getCoroutineScope().launch {
            selfController.setVideoDevice(rtkVideoDevice)
        }
    }
}
