/*
 * Manages the local participant in a meeting: it builds the LocalParticipant when constructed,
 * reacts to kick, kick-all and preset-update socket events, joins the socket room, and gates
 * camera, microphone and screen share by meeting type, preset permissions, stage status and OS
 * permissions. The waitlisted and roomJoined flags and the nullable mediaController are shared by
 * most methods. A media controller must be set through setMediaController before the enable and
 * disable calls can succeed. roomJoined changes only through setRoomJoined, and it decides whether
 * audio changes go to the controller or stay local. Every event sent through this class's
 * notifyListeners is followed by an applyStageChange callback.
 */
package app.participant2

import app.meeting3.Result
import app.participant.ParticipantFlags
import app.preset.SelfPermissions
import app.preset.PublicChatPermissions
import app.meeting2.BaseController
import app.meeting2.FlutterNotifier
import app.meeting2.MeetingEvent
import app.meeting2.MeetingListener
import app.realtime.host.HostController
import media.LocalTrack
import app.meeting3.RoomTypeChecker.hasVideo
import app.meeting3.RoomTypeChecker.isSupported
import app.meeting4.AudioDevice
import app.meeting4.CameraDevice
import app.meeting4.CameraSource
import app.meeting4.CameraType
import app.meeting4.PermissionRequester
import app.meeting4.PermissionType
import app.meeting4.PermissionState
import app.waitlist.WaitlistStatus
import app.media2.RoomMediaController
import app.meeting5.MeetingContext
import af.PresetUpdateList
import app.meeting.config.MeetingType
import socket.RoomPeersInfoResponse
import socket.SocketJoinRequest
import socket.SocketPeer
import socket.SocketPeerResponse
import com.mireto.realtimekit.media.ScreenCaptureController
import com.mireto.realtimekit.platform.VideoView
import app.preset.ParticipantInfo
import observability.MeetingLogger
import observability.TraceSink
import app.host.ParticipantController
import app.realtime.MediaHandler
import app.realtime.VideoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.error.AudioError
import media.error.ScreenShareError
import media.error.VideoError
import socket.model.WebSocketJoinRoomModel
import socket.model.WebSocketWaitlistedPeer
import socket.payload.inbound.WebSocketStageStatus
import android.os.Handler
import android.os.Looper
import socket2.EventListener
import socket2.SocketEventName
import socket2.SocketService
import socket2.UserSocketEvent
import app.stage.StageStatus

/**
 * Sends events to its own listeners and also implements the imported MeetingListener, whose
 * callbacks it overrides below; meetingUserPeerId and hostController are only passed on to the
 * LocalParticipant built in init.
 */
class SelfController(
    private val permissionController: PermissionRequester,
    private val internalEventsEmitter: BaseController<MeetingListener>,
    meetingUserPeerId: String,
    private val mediaUtils: MediaHandler,
    private val participantInfo: ParticipantInfo,
    private val participantController: ParticipantController,
    private val metaController: MeetingContext,
    hostController: HostController,
    private val sockratesSocketService: SocketService,
    private val scope: CoroutineScope,
    private val videoUtils: VideoUtils,
    private val eventController: FlutterNotifier,
    private val tracer: TraceSink
) : BaseController<app.participant2.MeetingListener>(), MeetingListener {

    /**
     * Stays null until setMediaController is called; every use is a safe call, so a null
     * controller makes the enable and disable methods return failures and makes screen-share start
     * and stop do nothing.
     */
    private var mediaController: RoomMediaController? = null
    /**
     * Set from the join response and again in onJoinRoom; when true, the peer fetch and the
     * permission-denied events are skipped.
     */
    private var waitlisted: Boolean = false
    /**
     * Changed only through setRoomJoined; read by enableAudio, disableAudio and enableScreenshare.
     */
    private var roomJoined: Boolean = false
    /**
     * Read once at construction, so every later check uses the meeting type as it was then.
     */
    private val meetingType = metaController.meetingType
    /**
     * Its start and stopService callbacks are where the media controller is told to start or stop
     * the screen share.
     */
    private val mediaManager = ScreenCaptureController()
    /**
     * Assigned in init, which runs after the property initializers above; socketListener only
     * reads it when an event arrives, and the listeners are registered after it is set.
     */
    private val selfParticipant: LocalParticipant

    /**
     * Drops the event name and passes the id and payload on; the same instance is registered for
     * all three event ids in init.
     */
    private val socketListener: EventListener = object : EventListener {
        override fun onEvent(event: Int, name: String?, payload: ByteArray?) {
            handleSocketServiceEvent(event, payload)
        }
    }

    /**
     * Sends a request with no payload and returns the decoded peer list, or null when there is no
     * response or decoding fails; the ByteArray cast is inside the try, so a response of another
     * type also gives null.
     */
    private suspend fun getRoomPeersNonPaginated(): List<SocketPeer>? {
        val response = sockratesSocketService.request(SocketEventName.GET_ROOM_PEERS_INFO.id, null)
        if (response == null) {
            MeetingLogger.warn("SelfController.getRoomPeersNonPaginated::socket response is null")

            return null
        }

        val roomPeersInfoResponse = try {
            RoomPeersInfoResponse.ADAPTER.decode(response as ByteArray)
        } catch (e: Exception) {
            MeetingLogger.warn("SelfController.getRoomPeersNonPaginated::decode RoomPeersInfoResponse failed")
            return null
        }

        return roomPeersInfoResponse.peers
    }

    /**
     * Checks the event id against KICK, KICK_ALL and UPDATE_USER_PRESET in that order; any other
     * id is ignored.
     */
    private fun handleSocketServiceEvent(event: Int, payload: ByteArray?) {
        if (event == SocketEventName.KICK.id) {
            MeetingLogger.debug(
                "SelfController::handleSocketServiceEvent::self kicked",
                mapOf("id" to selfParticipant.id)
            )

            // Media is disposed before removal, inside a scope coroutine, so the socket callback
            // returns without waiting; only the isKickAll argument differs from the KICK_ALL
            // branch.
            scope.launch {
                mediaUtils.dispose()
                removeSelfFromMeeting(false)
            }
        } else if (event == SocketEventName.KICK_ALL.id) {
            MeetingLogger.debug("SelfController::handleSocketServiceEvent::KICK ALL,meeting ended")

            scope.launch {
                mediaUtils.dispose()
                removeSelfFromMeeting(true)
            }
        } else if (event == UserSocketEvent.UPDATE_USER_PRESET.id) {
            MeetingLogger.debug("SelfController::handleSocketServiceEvent::preset updated")
            if (payload != null) {
                // This decode is outside any try, so a malformed payload throws from the socket
                // callback.
                val presetList = PresetUpdateList.ADAPTER.decode(payload)
                for (preset in presetList.value) {
                    // Matched on customId, not on the peer id; if several presets in the list
                    // match, each one is applied in order and the last one wins.
                    if (preset.id == selfParticipant.customId) {
                        MeetingLogger.debug("SelfController::handleSocketServiceEvent::preset update for self")
                        // Only the public chat part of the patch is read; other fields of the
                        // preset are ignored.
                        val chatPatch = preset.chat
                        if (chatPatch != null) {
                            MeetingLogger.debug("SelfController::handleSocketServiceEvent::chat patch:: $chatPatch")

                            chatPatch.publicChat?.let { publicChatPatch ->
                                val perm = publicChatPatch.flags
                                if (perm != null) {
                                    // Copies the permissions and replaces only chat; a null flag
                                    // counts as false, so chat = true with privateChat = null and
                                    // livestream = false gives PublicChatPermissions(true, false,
                                    // false).
                                    selfParticipant.updatePermissions(selfParticipant.permissions.copy(
                                        chat = PublicChatPermissions(
                                            perm.chat == true,
                                            perm.privateChat == true,
                                            perm.livestream == true
                                        )
                                    ))

                                    // Listeners receive setPermissions and then applyStageChange,
                                    // through the override below.
                                    this.notifyListeners {
                                        it.setPermissions(selfParticipant.permissions)
                                    }
                                } else {
                                    MeetingLogger.debug("SelfController::handleSocketServiceEvent::something is null for public chat patch")
                                }
                            } ?: run {
                                MeetingLogger.debug("SelfController::handleSocketServiceEvent::something is null for public chat patch")
                            }
                        } else {
                            MeetingLogger.debug("SelfController::handleSocketServiceEvent::null patch update for self")
                        }
                    }
                }
            } else {
                MeetingLogger.debug("SelfController::handleSocketServiceEvent::null payload for preset update")
            }
        }
    }

    /**
     * Order: internal listeners hear onLeave, then the socket disconnects, then exactly one of the
     * two endings is sent.
     */
    suspend fun removeSelfFromMeeting(isKickAll: Boolean) {
        MeetingLogger.debug("self::removed from meeting::isKickAll ? $isKickAll")

        this@SelfController.internalEventsEmitter.notifyListeners {
            it.onLeave()
        }

        sockratesSocketService.disconnect()

        // Kick-all is reported as a meeting-wide Stopped event to eventController; a single kick
        // goes only to this controller's listeners.
        if (isKickAll) {
            eventController.sendEvent(MeetingEvent.Stopped)
        } else {
            // Heard on the main thread, where the screens' listeners set their state.
            Handler(Looper.getMainLooper()).post {
                this@SelfController.notifyListeners {
                    it.onParticipantRemoved()
                }
            }
        }

    }

    /**
     * Computed on every read: a meeting type without video gives null plus a warning; otherwise
     * each read asks videoUtils for the view again.
     */
    val selfPreview: VideoView?
        get() =
            if (!meetingType.hasVideo()) {
                MeetingLogger.warn("SelfController::getSelfPreview::cannot create selfPreview in a $meetingType meeting")
                null
            } else {
                videoUtils.getSelfView()
            }

    fun getAudioDevices(): List<AudioDevice> {
        return mediaUtils.getAudioDevices()
    }

    /**
     * In group calls and audio rooms only the preset's canProduceAudio counts; in other meeting
     * types the result depends on the stage status through permissions.canUseMedia.
     */
    fun canUseMedia(): Boolean {
        return when (meetingType) {
            MeetingType.GROUP_CALL, MeetingType.AUDIO_ROOM -> selfParticipant.permissions.media.canProduceAudio
            else -> selfParticipant.permissions.canUseMedia(selfParticipant.stageStatus)
        }
    }

    /**
     * Outside group calls and audio rooms this is the same check as canUseMedia, so audio and
     * video are allowed or denied together there.
     */
    fun canUseVideo(): Boolean {
        return when (meetingType) {
            MeetingType.GROUP_CALL, MeetingType.AUDIO_ROOM -> selfParticipant.permissions.media.canProduceVideo
            else -> selfParticipant.permissions.canUseMedia(selfParticipant.stageStatus)
        }
    }

    /**
     * Checks in order: meeting type, preset permission, already on (success without stopping the
     * trace), then OS camera permission; only after all of them does it touch the media
     * controller.
     */
    suspend fun enableVideo(): Result {
        MeetingLogger.debug("RealtimeKitSelf.enableVideo")
        tracer.startTrace("self::enableVideo")
        if (!meetingType.hasVideo()) {
            MeetingLogger.debug("RealtimeKitSelf::enableVideo::cannot enable video in a $meetingType")

            return Result.Failure(VideoError.UnsupportedVideoMeetingType(meetingType))
        }
        if (canUseVideo().not()) {
            MeetingLogger.debug("RealtimeKitSelf.enableVideo::not permitted")

            return Result.Failure(VideoError.VideoSharePermissionDenied())
        }
        if (selfParticipant.isVideoOn) {
            MeetingLogger.debug("RealtimeKitSelf.enableVideo::already enabled")

            return Result.Success(Unit)
        }
        if (this.permissionController.hasPermission(PermissionType.CAMERA).not()) {
            MeetingLogger.debug("RealtimeKitSelf.enableVideo::camera permission not granted")

            return Result.Failure(VideoError.CameraPermissionDenied())
        }
        // The flag is set before the controller call and set back to false if the call returns
        // false, returns null because there is no controller, or throws.
        selfParticipant.isVideoOn = true
        try {
            val started = mediaController?.enable()
            if (started != true) {
                selfParticipant.isVideoOn = false
                return Result.Failure(VideoError.VideoOperationFailed())
            }
        } catch (e: Exception) {
            selfParticipant.isVideoOn = false
            return Result.Failure(VideoError.VideoOperationFailed(e.message))
        }
        // Reached only after the controller reports success; listeners get onVideoUpdated(true)
        // plus applyStageChange before the participant controller is told.
        mediaUtils.resumeVideo()
        this.notifyListeners {
            it.onVideoUpdated(true)
        }
        participantController.notifyParticipantChanged(selfParticipant)
        tracer.stopTrace("self::enableVideo")
        return Result.Success(Unit)
    }

    fun getMediaManager(): ScreenCaptureController = mediaManager

    val selectedAudioDevice: AudioDevice?
        get() = mediaUtils.getCurrentAudioDevice()

    /**
     * Null with a warning for meeting types without video, so setVideoDevice falls back to an
     * unknown camera in that case.
     */
    val selectedVideoDevice: CameraDevice?
        get() = if (!meetingType.hasVideo()) {
            MeetingLogger.warn(
                "RealtimeKitSelf::getSelectedVideoDevice::video devices not available " + "in a $meetingType meeting"
            )

            null
        } else {
            mediaUtils.getCurrentCamera()
        }

    fun getSelfParticipant(): LocalParticipant = selfParticipant

    fun permissions(): SelfPermissions = selfParticipant.permissions

    val participant: LocalParticipant
        get() = selfParticipant

    /**
     * Gives an empty list for meeting types without video; this case is logged as an error, while
     * the other two getters log a warning.
     */
    val videoDevices: List<CameraDevice>
        get() = if (!meetingType.hasVideo()) {
            MeetingLogger.error(
                "RealtimeKitSelf::getVideoDevices::video devices not available " + "in a $meetingType meeting"
            )

            emptyList()
        } else {
            mediaUtils.getCameras()
        }

    /**
     * Handles the join result: a waitlisted self only reports WAITING, any other self gets an
     * event for each denied OS permission followed by a stage update.
     */
    override fun onJoinRoom(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
        super<MeetingListener>.onJoinRoom(webSocketJoinRoomModel)
        // Held in the waiting room: the screens show it waiting until a host admits or denies it.
        setWaitlisted(webSocketJoinRoomModel.waitlisted)
        // Returning here skips the permission events; listeners still receive applyStageChange
        // after the WAITING event through the override.
        if (waitlisted) {
            selfParticipant.waitlistStatus = WaitlistStatus.WAITING
            notifyListeners { it.onCanUpdateWaitListStatusUpdate(WaitlistStatus.WAITING) }
            return
        }

        // Each denied permission gets its own event. Through notifyListeners, each event also
        // triggers applyStageChange.
        if (meetingType.hasVideo() && !permissionController.hasPermission(PermissionType.CAMERA)) {
            notifyListeners {
                it.onCameraPermissionDenied()
            }
        }

        // Uses isSupported rather than hasVideo, so meeting types without video still report a
        // missing microphone permission.
        if (meetingType.isSupported() && !permissionController.hasPermission(PermissionType.MICROPHONE)) {
            notifyListeners {
                it.onMicrophonePermissionDenied()
            }
        }

        // Through the override, listeners receive applyStageChange twice here; with both
        // permissions denied a listener gets six callbacks in all: camera, apply, microphone,
        // apply, apply, apply.
        notifyListeners {
            it.applyStageChange(selfParticipant)
        }
    }

    /**
     * Only updates the status and notifies; fetching peers or media setup is not done here.
     */
    override fun onWaitlistEntryAccepted() {
        MeetingLogger.debug("RealtimeKitSelf::onWaitlistEntryAccepted::")
        selfParticipant.waitlistStatus = WaitlistStatus.ACCEPTED

        notifyListeners {
            it.onCanUpdateWaitListStatusUpdate(WaitlistStatus.ACCEPTED)
        }
    }

    override fun onWaitlistEntryRejected() {
        MeetingLogger.debug("RealtimeKitSelf::onWaitlistEntryRejected::")

        // Media is disposed before the status becomes REJECTED and the listeners are told.
        mediaUtils.dispose()
        selfParticipant.waitlistStatus = WaitlistStatus.REJECTED
        notifyListeners {
            it.onCanUpdateWaitListStatusUpdate(WaitlistStatus.REJECTED)
        }
    }

    /**
     * Also called from joinSocketRoomExt and onJoinRoom, so an outside call can be overwritten by
     * the next join result.
     */
    fun setWaitlisted(waitlisted: Boolean) {
        this.waitlisted = waitlisted
    }

    fun isWaitlisted(): Boolean = waitlisted

    fun setRoomJoined(roomJoined: Boolean) {
        this.roomJoined = roomJoined
    }

    /**
     * Returns whatever was last passed to setMediaController, which may be null.
     */
    fun getMediaController(): RoomMediaController? {
        return mediaController
    }

    fun setMediaController(value: RoomMediaController?) {
        mediaController = value
    }

    // Every event is followed by a self update to the listeners.
    override fun notifyListeners(event: (app.participant2.MeetingListener) -> Unit) {
        super.notifyListeners(event)
        // This goes to super.notifyListeners, not this override, so it does not recurse. Each
        // dispatch here still sends exactly two callbacks.
        super.notifyListeners {
            it.applyStageChange(selfParticipant)
        }
    }

    fun isRoomJoined(): Boolean = roomJoined

    /**
     * Webinars and livestreams allow screen share only on stage and ignore the preset's
     * screen-share permission; every other type uses only that permission.
     */
    private fun hasScreenShareAllowed(): Boolean {
        return when (meetingType) {
            MeetingType.WEBINAR, MeetingType.LIVESTREAM ->
                selfParticipant.stageStatus == StageStatus.ON_STAGE

            else -> selfParticipant.permissions.media.screenShare.permission == PermissionState.ALLOWED
        }
    }

    /**
     * Returns null when the checks pass and an error otherwise; the capture itself starts
     * asynchronously, and its state is set later through onScreenShareStarted.
     */
    fun enableScreenshare(): ScreenShareError? {
        MeetingLogger.debug("RealtimeKitSelf.enableScreenshare")

        if (!meetingType.hasVideo()) {
            MeetingLogger.debug("RealtimeKitSelf.enableScreenshare::cannot share screen in a $meetingType")

            return ScreenShareError.UnsupportedMeetingType(meetingType)
        }

        if (!hasScreenShareAllowed()) {
            MeetingLogger.debug("RealtimeKitSelf.enableScreenshare::preset permission denied")

            return ScreenShareError.ScreenSharePermissionDenied
        }

        // With no userConfig the limit is 0, so any count of sharing peers, including zero,
        // reaches it.
        val maxActiveShares = selfParticipant.permissions.userConfig?.maxScreenShareCount ?: 0

        val activeShares = participantController.screenSharingPeers.size
        // With a limit of 2 and two peers already sharing, 2 >= 2 gives MaxActiveSharesReached(2);
        // with one peer sharing, the check passes.
        if (activeShares >= maxActiveShares) {
            MeetingLogger.debug("RealtimeKitSelf.enableScreenshare::max ")

            return ScreenShareError.MaxActiveSharesReached(maxActiveShares)
        }

        // When roomJoined is false no capture is started, yet null is still returned.
        if (roomJoined)
            // The callback's argument is ignored; it only launches mediaController.start in the
            // scope.
            mediaManager.start { _ ->
                scope.launch {
                    mediaController?.start()
                }
            }

        return null
    }

    /**
     * No checks are made; the controller is told to stop inside the stopService callback, and
     * state is cleared through onScreenShareEnded.
     */
    fun disableScreenshare() {
        MeetingLogger.debug("RealtimeKitSelf.disableScreenshare")
        tracer.startTrace("self::disableScreenshare")
        mediaManager.stopService {
            scope.launch {
                mediaController?.stopScreenShare("stopped by user")
            }
        }
        // The trace stops right after stopService is called, not when the stop completes in the
        // launched coroutine.
        tracer.stopTrace("self::disableScreenshare")
    }

    /**
     * isSpeaking is used here as the microphone-on flag; the checks run in order: preset or stage
     * permission, already on, then OS microphone permission.
     */
    suspend fun enableAudio(): Result {
        MeetingLogger.debug("RealtimeKitSelf.enableAudio")
        tracer.startTrace("self::enableAudio")
        if (!canUseMedia()) {
            MeetingLogger.debug("SelfController.enableAudio::permission denied")

            return Result.Failure(AudioError.MicrophonePermissionDenied)
        }
        if (selfParticipant.isSpeaking) {
            MeetingLogger.debug("SelfController.enableAudio::already enabled")

            return Result.Success(Unit)
        }
        if (this.permissionController.hasPermission(PermissionType.MICROPHONE).not()) {
            MeetingLogger.debug("SelfController.enableAudio::microphone permission not granted")

            return Result.Failure(AudioError.AudioSharePermissionDenied)
        }
        MeetingLogger.info("SelfController.enableAudio::room joined ? $roomJoined")
        // Before joining, only the local flag and the notifications change, and no controller is
        // needed.
        if (roomJoined.not()) {
            selfParticipant.isSpeaking = true
            notifyListeners {
                it.onAudioUpdated(true)
            }
            participantController.notifyAudioChanged(selfParticipant)
            tracer.stopTrace("self::enableAudio")
            return Result.Success(Unit)
        }
        // After joining, the controller is asked to enable audio; this method then neither sets
        // isSpeaking nor notifies listeners.
        try {
            val enableResult = mediaController?.enableAudio()
            if (enableResult != true) {
                return Result.Failure(AudioError.GenericAudioError())
            }
        } catch (e: Exception) {
            return Result.Failure(AudioError.GenericAudioError(e.message))
        }
        tracer.stopTrace("self::enableAudio")
        return Result.Success(Unit)
    }

    /**
     * Unlike enableAudio, this always calls the controller first, so with no controller it fails
     * even before the room is joined.
     */
    suspend fun disableAudio(): Result {
        MeetingLogger.debug("RealtimeKitSelf.disableAudio")
        tracer.startTrace("self::disableAudio")
        if (!canUseMedia()) {
            MeetingLogger.debug("SelfController.disableAudio::permission denied")

            return Result.Failure(AudioError.MicrophonePermissionDenied)
        }
        if (!selfParticipant.isSpeaking) {
            return Result.Success(Unit)
        }
        try {
            if (mediaController?.disableMic() != true) {
                return Result.Failure(AudioError.GenericAudioError())
            }
        } catch (e: Exception) {
            return Result.Failure(AudioError.GenericAudioError(e.message))
        }
        // The flag and notifications change here only when roomJoined is false; when it is true,
        // this method leaves isSpeaking unchanged.
        if (!roomJoined) {
            selfParticipant.isSpeaking = false
            notifyListeners {
                it.onAudioUpdated(false)
            }
            participantController.notifyAudioChanged(selfParticipant)
        }
        tracer.stopTrace("self::disableAudio")
        return Result.Success(Unit)
    }

    /**
     * Unlike enableVideo, no preset permission is checked; the flag is cleared only after the
     * controller reports success.
     */
    suspend fun disableVideo(): Result {
        MeetingLogger.debug("RealtimeKitSelf.disableVideo")
        tracer.startTrace("self::disableVideo")
        if (!meetingType.hasVideo()) {
            MeetingLogger.debug("RealtimeKitSelf.disableVideo::cannot disable video in a $meetingType")

            return Result.Failure(VideoError.UnsupportedVideoMeetingType(meetingType))
        }
        if (!selfParticipant.isVideoOn) {
            MeetingLogger.debug("RealtimeKitSelf::disableVideo::video is already disabled")

            return Result.Success(Unit)
        }
        try {
            if (mediaController?.disableCam() != true) {
                return Result.Failure(VideoError.VideoOperationFailed())
            }
        } catch (e: Exception) {
            return Result.Failure(VideoError.VideoOperationFailed(e.message))
        }
        selfParticipant.isVideoOn = false
        // The video track is dropped along with the flag, so listeners notified next see no track.
        selfParticipant.videoTrack = null
        notifyListeners {
            it.onVideoUpdated(false)
        }
        participantController.notifyParticipantChanged(selfParticipant)
        tracer.stopTrace("self::disableVideo")
        return Result.Success(Unit)
    }

    /**
     * Throws when the server gives no response or a response without a peer; a decoding failure
     * also propagates to the caller.
     */
    suspend fun joinSocketRoomExt(): SocketPeer {
        MeetingLogger.debug("SelfController.joinSocketRoomExt")

        // Any exception from the lookup is replaced by an empty string, so the join request is
        // still sent.
        val customParticipantId =
            try {
                metaController.getCustomParticipantId()
            } catch (ex: Exception) {
                ""
            }

        // Built from the self participant's fields; the server's reply decides which peer is
        // returned.
        val socketJoinModel = SocketPeer(
            id = selfParticipant.id,
            customId = selfParticipant.customId,
            name = selfParticipant.name,
            userId = selfParticipant.userId,
            preset_name = selfParticipant.presetName
        )

        val request = SocketJoinRequest(
            socketJoinModel,
            customParticipantId
        )

        val response = sockratesSocketService.request(SocketEventName.JOIN_ROOM.id, SocketJoinRequest.ADAPTER.encode(request))
        if (response == null) {
            MeetingLogger.error("SelfController.joinSocketRoomExt::socket response is null")
            throw Exception("Failed to join socket room")
        }

        val joinResponse = SocketPeerResponse.ADAPTER.decode(response as ByteArray)
        val selfSocketPeer = joinResponse.peer
        if (selfSocketPeer == null) {
            MeetingLogger.error("SelfController.joinSocketRoomExt::selfSocketPeer is null")
            throw Exception("Failed to join socket room")
        }

        // Who joined learns whether it waits, and a host who waits there; one held in the waiting
        // room fetches the room's peers once admitted.
        val joinModel = WebSocketJoinRoomModel(
            waitlisted = joinResponse.waitlisted,
            waitlistedPeers = joinResponse.waitlistedPeers.map { WebSocketWaitlistedPeer(it.peerId, it.displayName) },
            // The self's stage as its preset set it (a preset that produces starts on stage).
            stageStatus = WebSocketStageStatus.valueOf(selfParticipant.stageStatus.name),
        )
        // The listeners update screens, so they hear it on the main thread.
        setWaitlisted(joinResponse.waitlisted)
        // setWaitlisted runs before this post, so the check below and the posted onJoinRoom use
        // the same value even though the listeners run later on the main thread.
        Handler(Looper.getMainLooper()).post { internalEventsEmitter.notifyListeners { it.onJoinRoom(joinModel) } }
        // A waitlisted self returns without fetching peers.
        if (waitlisted) return selfSocketPeer

        // A null list is skipped, so a failed fetch still returns the joined peer.
        val peers = getRoomPeersNonPaginated()
        if (peers != null) {
            this.participantController.addExistingPeers(peers)
        }

        return selfSocketPeer
    }

    /**
     * Returns silently when video is not permitted; no error is reported to the caller.
     */
    fun setVideoDevice(rtkVideoDevice: CameraDevice) {
        if (!canUseVideo()) {
            MeetingLogger.debug("RealtimeKitSelf.setDevice::not permitted")

            return
        }
        MeetingLogger.debug("RealtimeKitSelf.setDevice.video.$rtkVideoDevice")

        mediaUtils.setVideoDevice(rtkVideoDevice)

        this.notifyListeners {
            // Reads the device back from mediaUtils rather than using the argument, falling back
            // to an unknown camera when none is reported.
            it.setVideoDevice(selectedVideoDevice ?: CameraDevice("", CameraType.UNKNOWN, CameraSource.UNKNOWN))
        }
    }

    /**
     * Unlike setVideoDevice, no permission is checked, and the argument itself is sent to
     * listeners.
     */
    fun setAudioDevice(rtkAudioDevice: AudioDevice) {
        MeetingLogger.debug("RealtimeKitSelf.setDevice.audio.${rtkAudioDevice.type.label}")

        mediaUtils.setAudioDevice(rtkAudioDevice)

        this.notifyListeners {
            it.setAudioDevice(rtkAudioDevice)
        }
    }

    /**
     * Paired with stopSelfMonitoring, which sets the opposite flag, sends the unpin update and
     * sends releaseBlocking; both run in a scope coroutine, so the change happens after this call
     * returns.
     */
    fun startSelfMonitoring() {
        scope.launch {
            selfParticipant.isSpeaking = false

            participantController.updateParticipant(
                selfParticipant.id
            ) { it.onParticipantPinned(selfParticipant) }

            notifyListeners { it.resolveBlocking() }
        }
    }

    fun stopSelfMonitoring() {
        scope.launch {
            selfParticipant.isSpeaking = true

            participantController.updateParticipant(
                selfParticipant.id
            ) { it.onParticipantUnpinned(selfParticipant) }

            notifyListeners { it.releaseBlocking() }
        }
    }

    /**
     * Track and flag are set before any listener is told, so callbacks see the new state.
     */
    fun onScreenShareStarted(track: LocalTrack?) {
        selfParticipant.screenShareTrack = track
        selfParticipant.screenShareEnabled = true
        notifyListeners { it.onScreenShareStateChanged(true) }
        participantController.updateParticipant(selfParticipant.id) {
            it.onScreenShareUpdate(selfParticipant, true)
        }
    }

    fun onScreenShareEnded() {
        selfParticipant.screenShareTrack = null
        selfParticipant.screenShareEnabled = false
        notifyListeners { it.onScreenShareStateChanged(false) }
        participantController.updateParticipant(selfParticipant.id) {
            it.onScreenShareUpdate(selfParticipant, false)
        }
    }

    /**
     * Order matters: the participant is built, its stage is set, and only then are the socket
     * listeners added.
     */
    init {
        // Flags start as ParticipantFlags(false, false, false); permissions come from the preset.
        selfParticipant = LocalParticipant(
            meetingUserPeerId,
            participantInfo.id,
            participantInfo.name,
            participantInfo.customParticipantId,
            false,
            participantInfo.picture,
            ParticipantFlags(false, false, false),
            participantInfo.presetInfo.name,
            participantInfo,
            this@SelfController,
            metaController,
            permissionController,
            participantController,
            hostController
        )

        // A preset that can produce audio or video starts on stage; for example, audio allowed and
        // video denied gives ON_STAGE, and otherwise the stage is left as LocalParticipant set it.
        if (participantInfo.presetInfo.permissions.media.canProduceAudio ||
            participantInfo.presetInfo.permissions.media.canProduceVideo
        ) {
            selfParticipant.stageStatus = StageStatus.ON_STAGE
        }

        // The three ids share one listener, and handleSocketServiceEvent tells the events apart.
        sockratesSocketService.addListener(SocketEventName.KICK.id, socketListener)
        sockratesSocketService.addListener(SocketEventName.KICK_ALL.id, socketListener)
        sockratesSocketService.addListener(UserSocketEvent.UPDATE_USER_PRESET.id, socketListener)
    }
}
