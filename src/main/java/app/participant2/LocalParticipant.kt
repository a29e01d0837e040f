/*
 * Represents the local user in a meeting by adding device, media and permission operations on top
 * of Participant, passing most of them to SelfController and PermissionRequester. Preset
 * permissions start from ParticipantInfo and are replaced wholesale through updatePermissions, and
 * each permission check reads whatever set is current then. Media toggles run their SelfController
 * call inside coroutineScope, then hand the outcome to ResultDispatcher on a separate MainScope,
 * so callers get errors through callbacks rather than return values.
 */
package app.participant2

import app.host.ParticipantController
import app.meeting3.ResultDispatcher
import app.meeting4.AudioDevice
import media.error.AudioError
import media.error.VideoError
import app.meeting4.CameraDevice
import app.meeting4.PermissionType
import app.meeting4.PermissionRequester
import app.meeting4.PermissionState
import app.meeting5.MeetingContext
import app.participant.Participant
import app.participant.ParticipantFlags
import app.preset.ParticipantInfo
import app.preset.SelfPermissions
import app.realtime.host.HostController
import app.stage.StageStatus
import app.waitlist.WaitlistStatus
import com.mireto.realtimekit.platform.VideoView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The superclass receives the preset's host permissions, fixed at construction; later
 * updatePermissions calls do not change what Participant was given.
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

    /**
     * Used only to dispatch onResult callbacks through ResultDispatcher; MainScope runs on the
     * main dispatcher.
     */
    private val scope = MainScope()

    /** The host controller that peers added beside this user act through. */
    internal val host: HostController get() = hostController

    /**
     * Every permission helper below reads this property at call time, so a replacement takes
     * effect on the next check.
     */
    var permissions: SelfPermissions = participantInfo.presetInfo.permissions
        private set
    /**
     * Holds the construction-time preset and is not touched by updatePermissions.
     */
    val participantState = participantInfo.presetInfo

    private val mediaState = participantInfo.presetInfo.ui

    // Stage status
    override var stageStatus: StageStatus = StageStatus.OFF_STAGE

    /** Where this user stands with the waiting room, as the self controller last told its listeners. */
    var waitlistStatus = WaitlistStatus.NONE

    /**
     * Backs isAudioEnabled, and isVideoOn backs isVideoEnabled; this class never writes either, so
     * they hold whatever was last assigned from outside.
     */
    var isSpeaking = false
    var isVideoOn = false
    private var isPinned = false

    override fun isAudioEnabled(): Boolean = isSpeaking

    override fun isVideoEnabled(): Boolean = isVideoOn

    override fun isPinned(): Boolean = isPinned

    /** Set by SelfController when a screen share starts or ends; the track alone may be null. */
    var screenShareEnabled = false

    override fun isScreenShareEnabled(): Boolean = screenShareEnabled

    fun setPinned(pinned: Boolean) {
        isPinned = pinned
    }

    /**
     * Ignores the id passed to the constructor and reads metaController.peerId on each access.
     */
    override val id: String get() = metaController.peerId

    fun enableScreenshare() = selfController.enableScreenshare()

    fun getAudioDevices(): List<AudioDevice> = selfController.getAudioDevices()

    fun getSelectedAudioDevice(): AudioDevice? = selfController.selectedAudioDevice

    fun getSelectedVideoDevice(): CameraDevice? = selfController.selectedVideoDevice

    fun getVideoPreView(): VideoView? = selfController.selfPreview

    fun getVideoDevices(): List<CameraDevice> = selfController.videoDevices

    fun isRoomJoined(): Boolean = selfController.isRoomJoined()

    // Permissions
    fun checkAnyPermissionAllowed(): Boolean = runBlocking {
        // runBlocking holds the calling thread until hasAnyPermission finishes in coroutineScope's
        // context.
        withContext(coroutineScope.coroutineContext) {
            permissions.hasAnyPermission()
        }
    }

    /**
     * Checks only the video and audio statuses; for example, video CAN_REQUEST with audio ALLOWED
     * gives true.
     */
    val isAnyPermissionAllowed: Boolean get() {
        return listOf(
            permissions.media.video.status,
            permissions.media.audioStatus
        ).any { it == PermissionState.ALLOWED }
    }

    /**
     * True if either status is CAN_REQUEST, even when the other is already ALLOWED.
     */
    fun canRequestPermission(): Boolean {
        return listOf(
            permissions.media.video.status,
            permissions.media.audioStatus
        ).any { it == PermissionState.CAN_REQUEST }
    }

    /** A presenter may go on stage without asking: the preset allows stage access. */
    fun isPresenter(): Boolean = permissions.miscellaneous.stageAccessPermission == PermissionState.ALLOWED

    /** Whether the local camera is on, in the property form the grid reads. */
    val isVideoEnabled: Boolean @JvmName("videoEnabled") get() = isVideoOn

    /**
     * Only assigns; nothing is notified of the change.
     */
    fun updatePermissions(newPermissions: SelfPermissions) {
        permissions = newPermissions
    }

    // Media configuration
    fun disableAudio(onResult: (AudioError?) -> Unit) {
        // selfController.disableAudio() runs inside coroutineScope, and its outcome goes to
        // ResultDispatcher, which launches the callback on scope; the value is cast to
        // AudioError?, so null passes through. The video and enable variants below follow the same
        // path.
        coroutineScope.launch {
            with(ResultDispatcher) { scope.launch(selfController.disableAudio()) { onResult(it as AudioError?) } }
        }
    }

    /**
     * Has no callback, so the caller cannot learn whether stopping the share succeeded.
     */
    fun disableScreenshare() {
        coroutineScope.launch {
            selfController.disableScreenshare()
        }
    }

    fun disableVideo(onResult: (VideoError?) -> Unit) {
        coroutineScope.launch {
            with(ResultDispatcher) { scope.launch(selfController.disableVideo()) { onResult(it as VideoError?) } }
        }
    }

    fun enableAudio(onResult: (AudioError?) -> Unit) {
        coroutineScope.launch {
            with(ResultDispatcher) { scope.launch(selfController.enableAudio()) { onResult(it as AudioError?) } }
        }
    }

    fun enableVideo(onResult: (VideoError?) -> Unit) {
        coroutineScope.launch {
            with(ResultDispatcher) { scope.launch(selfController.enableVideo()) { onResult(it as VideoError?) } }
        }
    }

    /**
     * Asks the permission requester directly, separately from the preset statuses held in
     * permissions.
     */
    fun hasCameraPermission(): Boolean {
        return permissionController.hasPermission(PermissionType.CAMERA)
    }

    fun hasMicrophonePermission(): Boolean {
        return permissionController.hasPermission(PermissionType.MICROPHONE)
    }

    /**
     * Runs synchronously on the caller's thread, unlike setVideoDevice, which returns before its
     * launched switch completes.
     */
    fun setAudioDevice(rtkAudioDevice: AudioDevice) {
        selfController.setAudioDevice(rtkAudioDevice)
    }

    fun setVideoDevice(rtkVideoDevice: CameraDevice) {
        coroutineScope.launch {
            selfController.setVideoDevice(rtkVideoDevice)
        }
    }
}
