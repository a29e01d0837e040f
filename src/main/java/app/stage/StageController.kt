/*
 * Keeps the local participant's stage status in step with the server over the socket, and lets
 * hosts see, grant, deny and kick stage requests. Public suspend calls send a socket message and
 * then move the self status through setSelfStage, which writes the status and can notify stage
 * listeners, self listeners and the peer list. Incoming events reach SocketListener, which
 * launches each one on the scope into handleStageSocketEvent; that method decodes the payload and
 * sends self updates to handleStageChange and other peers' updates to participantController.
 * Webinars stop or refresh local media and the grid on status changes, while livestreams also
 * drive the room media controller and join the socket room. startListening registers the socket
 * listeners, and onJoinRoom seeds the self status.
 */
package app.stage

import stage.DenyStageRequest
import stage.GetStageRequestsResponse
import stage.GrantStageRequest
import stage.LeaveStageRequest
import stage.StageRequest
import app.host.ParticipantController
import app.host.RoomHostSession
import app.meeting.config.MeetingType
import app.meeting2.BaseController
import app.meeting2.MeetingListener
import app.stage.StageStatus.Companion.toStageStatus
import app.meeting3.ConcurrentList
import app.meeting4.PermissionState
import app.media2.RoomMediaController
import app.meeting4.MediaUtils
import app.participant2.LocalParticipant
import app.participant2.SelfController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import observability.MeetingLogger
import socket.PeerStatusUpdate
import socket.RoomPeersInfoResponse
import socket.SocketPeer
import socket.StageType
import socket.model.WebSocketJoinRoomModel
import socket2.EventListener
import socket2.SocketEventName
import socket2.SocketService

/**
 * Stage listeners are reached through notifyListeners, self listeners through selfController, and
 * peer-list observers through participantController.notifyPeersChanged.
 */
internal class StageController(
    scope: CoroutineScope,
    private val socketService: SocketService,
    private val participantController: ParticipantController,
    private val selfController: SelfController,
    private val mediaUtils: MediaUtils,
    private val internalEventsEmitter: BaseController<MeetingListener>,
    private val meetingType: MeetingType,
    private val roomNodeController: RoomMediaController
) : StageControllerBase(selfController.getSelfParticipant(), scope) {
    /**
     * Host-side list of pending stage requests, held as joined participants; updateStageRequests
     * rebuilds it in full and stageRequests reads it.
     */
    private val stageRequestList = ConcurrentList<RoomHostSession>()

    /**
     * Resolved again on every read, so status writes and permission checks always use the
     * participant that selfController currently returns.
     */
    private val selfStage: LocalParticipant
        get() {
            return selfController.getSelfParticipant()
        }

    /**
     * A single listener instance is registered for every stage event id and passes the id on for
     * dispatch.
     */
    private val socketListener = SocketListener(scope, this)

    /**
     * In webinars every joined participant whose status is not ON_STAGE counts, so this list comes
     * from participantController and not from stageRequestList; every other meeting type reports
     * an empty list.
     */
    override val accessRequests: List<RoomHostSession>
        get() {
            return when (meetingType) {
                MeetingType.WEBINAR -> {
                    participantController.joinedParticipants.filter { participant ->
                        participant.stageStatus != StageStatus.ON_STAGE
                    }
                }
                else -> {
                    emptyList()
                }
            }
        }

    /**
     * Holds only server requests whose userId matched a joined participant when the list was last
     * rebuilt.
     */
    override val stageRequests: List<RoomHostSession>
        get() {
            return stageRequestList.getItems()
        }

    override fun onJoinRoom(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
        MeetingLogger.info("StageController.onRoomJoined")
        // force = true writes and emits the server's status even when it equals the current one,
        // so listeners always get a status on join, e.g. OFF_STAGE to OFF_STAGE.
        setSelfStage(
            webSocketJoinRoomModel.stageStatus.toStageStatus(), force = true,
            shouldEmit = true,
        )

        // Only participants allowed to manage the stage fetch the pending requests.
        if (canManageStage()) {
            // get latest stage requests, off the main thread that the join is heard on and the socket answers on
            scope.launch {
                // A thrown request abandons the fetch and leaves the list untouched, while a null
                // or undecodable reply becomes an empty response that clears it.
                val data = try {
                    val response =
                        socketService.request(SocketEventName.GET_STAGE_REQUESTS.id, null)
                    if (response != null) {
                        try {
                            GetStageRequestsResponse.ADAPTER.decode(response as ByteArray)
                        } catch (e: Exception) {
                            MeetingLogger.warn("StageController.onRoomJoined::failed to decode GetStageRequestsResponse")
                            GetStageRequestsResponse(emptyList())
                        }
                    } else {
                        GetStageRequestsResponse(emptyList())
                    }
                } catch (e: Exception) {
                    MeetingLogger.warn("StageController.onRoomJoined::failed to get stage requests -> ${e.message}")
                    return@launch
                }
                updateStageRequests(data.requests)
                // Listeners hear onAccessRequested only when at least one request matched a joined
                // participant.
                if (stageRequests.isNotEmpty()) {
                    notifyListeners { it.onAccessRequested(stageRequests) }
                }
            }
        }
    }

    override fun startListening() {
        MeetingLogger.info("StageController.using socket-service stage")
        socketService.addListener(SocketEventName.PEER_STAGE_STATUS_UPDATE.id, socketListener)
        // Permission is checked once, when this runs, so the requests listener is added only if
        // self can manage the stage at that moment.
        if (selfStage.permissions.host.canManageStage()) {
            socketService.addListener(SocketEventName.GET_STAGE_REQUESTS.id, socketListener)
        }
        socketService.addListener(SocketEventName.GET_STAGE_PEERS.id, socketListener)
        socketService.addListener(SocketEventName.GRANT_STAGE_REQUEST.id, socketListener)
        socketService.addListener(SocketEventName.DENY_STAGE_REQUEST.id, socketListener)
    }

    override suspend fun cancelRequestAccess() {
        MeetingLogger.info("StageController.cancelRequestAccess::")
        try {
            socketService.send(SocketEventName.CANCEL_STAGE_REQUEST.id, null)
            // Status moves to OFF_STAGE only after send returns; if send throws, the status stays
            // as it was.
            setSelfStage(StageStatus.OFF_STAGE, force = false, shouldEmit = true)
        } catch (e: Exception) {
            MeetingLogger.error("StageController.cancelRequestAccess::socket request failed ${e.message}")
        }
    }

    override suspend fun leave() {
        MeetingLogger.info("StageController.leave::")
        // Only ON_STAGE or ACCEPTED_TO_JOIN_STAGE can leave; any other status is only logged.
        if (
            selfStage.stageStatus == StageStatus.ON_STAGE || selfStage.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
        ) {
            // Sends the same message that kick uses, listing only self's userId.
            val payload = LeaveStageRequest(listOf(selfStage.userId)).encode()
            try {
                socketService.send(SocketEventName.LEAVE_STAGE.id, payload)
                when (meetingType) {
                    MeetingType.WEBINAR -> {
                        MeetingLogger.info("StageController.leave::webinar_stage")
                        // Media is stopped before the status change, so listeners hear OFF_STAGE
                        // after mic, camera and screen share have been disabled.
                        stopStageMedia()
                        setSelfStage(StageStatus.OFF_STAGE, force = false, shouldEmit = true)
                    }
                    MeetingType.LIVESTREAM -> {
                        MeetingLogger.info("StageController.leave::livestream_stage")
                        val oldStatus = selfStage.stageStatus
                        // Emission is held back until the media controller has heard "stageLeft";
                        // the three notifications setSelfStage would send are then sent by hand,
                        // and only if the status changed.
                        setSelfStage(StageStatus.OFF_STAGE, force = false, shouldEmit = false)
                        roomNodeController.notifyEvent("stageLeft")
                        val newStatus = selfStage.stageStatus
                        if (oldStatus != newStatus) {
                            notifyListeners { it.onStatusChanged(oldStatus, newStatus) }
                            selfController.notifyListeners {
                                it.applyStageChange(selfController.getSelfParticipant())
                            }
                            participantController.notifyPeersChanged()
                        }
                    }

                    else -> {
                        // do nothing
                    }
                }
            } catch (e: Exception) {
                MeetingLogger.error("StageController.leave::socket request failed ${e.message}")
            }
        } else {
            MeetingLogger.warn("StageController.leave::self is currently ${selfStage.stageStatus}")
        }
    }

    /**
     * Sends a single LEAVE_STAGE for all the given ids; this method changes no local status.
     */
    override suspend fun kick(participants: List<String>) {
        if (canManageStage().not()) {
            MeetingLogger.warn("StageController.kick::self not allowed to kick a participant")
            return
        }
        if (participants.isEmpty()) {
            return
        }
        try {
            val payload = LeaveStageRequest(participants)
            socketService.send(SocketEventName.LEAVE_STAGE.id, payload.encode())
        } catch (e: Exception) {
            MeetingLogger.error("StageController.kick::socket request failed ${e.message}")
        }
    }

    override suspend fun join() {
        MeetingLogger.info("StageController.join")
        // Any other status, including OFF_STAGE or REQUESTED_TO_JOIN_STAGE, goes on to send
        // JOIN_STAGE.
        if (selfStage.stageStatus == StageStatus.ON_STAGE) {
            MeetingLogger.warn("StageController.join::self already ON_STAGE")
            return
        }
        try {
            socketService.send(SocketEventName.JOIN_STAGE.id, null)
            when (meetingType) {
                MeetingType.WEBINAR -> {
                    // The status is written and emitted first, then the internal emitter is asked
                    // to refresh.
                    setSelfStage(StageStatus.ON_STAGE, force = false, shouldEmit = true)
                    internalEventsEmitter.notifyListeners { it.onRefresh() }
                }

                MeetingType.LIVESTREAM -> {
                    // Livestream order: join the socket room, write ON_STAGE without emitting,
                    // enable stage media, emit by hand if the status changed, then load and add
                    // the room's peers.
                    selfController.joinSocketRoomExt()
                    val oldStatus = selfStage.stageStatus
                    setSelfStage(StageStatus.ON_STAGE, force = false, shouldEmit = false)
                    roomNodeController.enableStage()
                    val newStatus = selfStage.stageStatus
                    if (oldStatus != newStatus) {
                        notifyListeners { it.onStatusChanged(oldStatus, newStatus) }
                        selfController.notifyListeners {
                            it.applyStageChange(selfController.getSelfParticipant())
                        }
                        participantController.notifyPeersChanged()
                    }
                    // fetchStagePeers returns an empty list on a null or undecodable reply, so
                    // addExistingPeers is then given nothing to add.
                    val peers = fetchStagePeers()
                    participantController.addExistingPeers(peers)
                }

                else -> {
                    // do nothing
                }
            }
        } catch (e: Exception) {
            MeetingLogger.error("StageController.join::socket request failed ${e.message}")
        }
    }

    /**
     * Hosts only; an empty id list sends nothing.
     */
    override suspend fun denyAccess(participants: List<String>) {
        MeetingLogger.info("StageController.denyAccess")
        if (canManageStage().not()) {
            MeetingLogger.error("StageController.unauthorized_rejectRequest")
            return
        }
        if (participants.isEmpty()) {
            return
        }
        try {
            val payload = DenyStageRequest(participants)
            socketService.send(SocketEventName.DENY_STAGE_REQUEST.id, payload.encode())
        } catch (e: Exception) {
            MeetingLogger.error("StageController.denyAccess::socket request failed ${e.message}")
        }
    }

    override suspend fun requestAccess() {
        MeetingLogger.info("StageController.requestAccess")
        // With ALLOWED permission no socket message is sent, and the status jumps straight to
        // ACCEPTED_TO_JOIN_STAGE on this device.
        if (selfStage.permissions.miscellaneous.stageAccessPermission == PermissionState.ALLOWED) {
            // Directly allow
            setSelfStage(StageStatus.ACCEPTED_TO_JOIN_STAGE, force = false, shouldEmit = true)
            return
        }
        try {
            socketService.send(SocketEventName.REQUEST_STAGE_ACCESS.id, null)
            // Any other permission state sends the request and waits in REQUESTED_TO_JOIN_STAGE
            // until a grant or deny event arrives.
            setSelfStage(StageStatus.REQUESTED_TO_JOIN_STAGE, force = false, shouldEmit = true)
        } catch (e: Exception) {
            MeetingLogger.error("StageController.requestAccess::socket request failed ${e.message}")
        }
    }

    /**
     * Hosts only; an empty list sends nothing, and one GRANT_STAGE_REQUEST carries all the ids.
     */
    override suspend fun grantAccess(participants: List<String>) {
        MeetingLogger.info("StageController.grantAccess")
        if (canManageStage().not()) {
            MeetingLogger.error("RealtimeKitStage::unauthorized_acceptRequest")
            return
        }
        if (participants.isEmpty()) {
            return
        }
        try {
            val payload = GrantStageRequest(participants)
            socketService.send(SocketEventName.GRANT_STAGE_REQUEST.id, payload.encode())
        } catch (e: Exception) {
            MeetingLogger.error("StageController.grantAccess::socket request failed ${e.message}")
        }
    }

    private suspend fun fetchStagePeers(): List<SocketPeer> {
        val response = socketService.request(SocketEventName.GET_ROOM_PEERS_INFO.id, null)
        if (response == null) {
            MeetingLogger.warn("StageController.getStagePeers::socket response is null")
            return listOf()
        }
        val data: RoomPeersInfoResponse = try {
            // The cast sits inside the try, so a reply that is not a ByteArray is caught like a
            // decode failure and gives an empty list.
            RoomPeersInfoResponse.ADAPTER.decode(response as ByteArray)
        } catch (e: Exception) {
            MeetingLogger.warn("StageController.getStagePeers::decode RoomPeersInfoResponse failed")
            return listOf()
        }
        return data.peers
    }

    /**
     * Handles stage updates for self that come from the socket; isSameStage is taken before the
     * webinar write, because afterwards it would always be true.
     */
    private fun handleStageChange(stageStatus: StageStatus) {
        val isSameStage = selfStage.stageStatus == stageStatus
        when (meetingType) {
            MeetingType.WEBINAR -> {
                // Only webinars take the new status here; in a livestream only OFF_STAGE changes
                // self, in the branch below, and ON_STAGE only refreshes the grid.
                setSelfStage(stageStatus, false, true)
            }

            else -> {
                // do nothing
            }
        }

        when (stageStatus) {
            StageStatus.ON_STAGE -> {
                // runBlocking blocks the calling thread until the refresh ends, because this
                // method is not suspend.
                runBlocking {
                    fetchParticipantsIfEmpty()
                }
            }

            StageStatus.OFF_STAGE -> {
                when (meetingType) {
                    MeetingType.WEBINAR -> {
                        // Example: self was ON_STAGE and OFF_STAGE arrives, so isSameStage is
                        // false; media stops, the grid refreshes and onStageEnabled fires. A
                        // repeated OFF_STAGE only refreshes the grid.
                        if (isSameStage.not()) {
                            stopStageMedia()
                        }
                        runBlocking {
                            fetchParticipantsIfEmpty()
                        }
                        if (isSameStage.not()) {
                            notifyListeners { it.onStageEnabled() }
                        }
                    }

                    MeetingType.LIVESTREAM -> {
                        if (isSameStage.not()) {
                            val oldStatus = selfStage.stageStatus
                            // Same deferred-emission pattern as leave: write silently, tell the
                            // media controller, then notify by hand if the status changed.
                            setSelfStage(StageStatus.OFF_STAGE, false, false)
                            runBlocking {
                                roomNodeController.notifyEvent("stageLeft")
                            }
                            val newStatus = selfStage.stageStatus

                            if (oldStatus != newStatus) {
                                notifyListeners { it.onStatusChanged(oldStatus, newStatus) }
                                selfController.notifyListeners {
                                    it.applyStageChange(selfController.getSelfParticipant())
                                }
                                participantController.notifyPeersChanged()
                            }
                            notifyListeners { it.onStageEnabled() }
                        }
                    }

                    else -> {
                        // do nothing
                    }
                }
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * Routes stage socket events by id; data may be null, and each case decodes it itself.
     */
    private fun handleStageSocketEvent(id: Int, data: ByteArray?) {
        when (id) {
            SocketEventName.PEER_STAGE_STATUS_UPDATE.id -> {
                MeetingLogger.info("StageController.handleStageSocketEvent::peer stage status update")
                if (data != null) {
                    val decodedData: PeerStatusUpdate = try {
                        PeerStatusUpdate.ADAPTER.decode(data)
                    } catch (e: Exception) {
                        MeetingLogger.warn("StageController.handle PEER_STAGE_STATUS_UPDATE socket event::failed to decode PeerStatusUpdate")
                        return
                    }
                    val stageType = decodedData.stageType
                    // convertFoundationToInternal never returns null, so the warning below fires
                    // only when the event carries no stageType.
                    val stageStatus = stageType?.let { convertFoundationToInternal(it) }
                    if (stageStatus == null) {
                        MeetingLogger.warn("StageController.handle PEER_STAGE_STATUS_UPDATE socket event::stage status received is null")
                    } else {
                        // Self is matched on id, while stage requests and leave payloads use
                        // userId.
                        if (decodedData.peerId == selfStage.id) {
                            handleStageChange(stageStatus)
                        } else {
                            val peerResult =
                                participantController.updatePeerStage(decodedData.peerId, stageStatus)
                            // A null result from updatePeerStage skips every notification for that
                            // peer.
                            if (peerResult != null) {
                                val oldStatus = peerResult.oldStageStatus
                                notifyListeners {
                                    it.onParticipantStatusChanged(
                                        peerResult.updatedPeer,
                                        oldStatus,
                                        stageStatus
                                    )
                                }
                                when (stageStatus) {
                                    StageStatus.ON_STAGE -> {
                                        runBlocking {
                                            fetchParticipantsIfEmpty()
                                        }
                                    }

                                    StageStatus.OFF_STAGE -> {
                                        // The grid refreshes only when the peer leaves the stage;
                                        // e.g. REQUESTED_TO_JOIN_STAGE to OFF_STAGE does not
                                        // refresh.
                                        if (oldStatus == StageStatus.ON_STAGE) {
                                            runBlocking {
                                                fetchParticipantsIfEmpty()
                                            }
                                        }
                                    }

                                    StageStatus.REQUESTED_TO_JOIN_STAGE -> {
                                        // Hosts get onParticipantJoined only when the peer goes
                                        // from OFF_STAGE to REQUESTED_TO_JOIN_STAGE, not from any
                                        // other prior status.
                                        if (oldStatus == StageStatus.OFF_STAGE && selfStage.permissions.host.canManageStage()) {
                                            notifyListeners { it.onParticipantJoined(peerResult.updatedPeer) }
                                        }
                                    }

                                    else -> {
                                        // do nothing
                                    }
                                }
                            }
                        }
                    }
                }
            }

            SocketEventName.GET_STAGE_REQUESTS.id -> {
                if (selfStage.permissions.host.canManageStage()) {
                    MeetingLogger.info("StageController.handleStageSocketEvent::stage requests updated")
                    val decodedData = if (data != null) {
                        try {
                            GetStageRequestsResponse.ADAPTER.decode(data)
                        } catch (e: Exception) {
                            MeetingLogger.warn("StageController.handle GET_STAGE_REQUESTS socket event::failed to decode GetStageRequestsResponse")
                            GetStageRequestsResponse(emptyList())
                        }
                    } else {
                        GetStageRequestsResponse(emptyList())
                    }
                    updateStageRequests(decodedData.requests)
                    // Unlike onJoinRoom, this notifies even when the rebuilt list is empty, so
                    // hosts also hear that requests have cleared.
                    notifyListeners { it.onAccessRequested(stageRequests) }
                }
            }

            SocketEventName.GRANT_STAGE_REQUEST.id -> {
                // Skipped when self has ALLOWED permission, since requestAccess already set
                // ACCEPTED_TO_JOIN_STAGE locally in that case.
                if (selfStage.permissions.miscellaneous.stageAccessPermission != PermissionState.ALLOWED) {
                    setSelfStage(StageStatus.ACCEPTED_TO_JOIN_STAGE, false, true)
                    notifyListeners { it.onAccessRequestsUpdated() }
                }
            }

            SocketEventName.DENY_STAGE_REQUEST.id -> {
                if (selfStage.permissions.miscellaneous.stageAccessPermission != PermissionState.ALLOWED) {
                    // A deny puts self back to OFF_STAGE and then tells listeners the stage is
                    // disabled.
                    setSelfStage(StageStatus.OFF_STAGE, false, true)
                    notifyListeners { it.onStageDisabled() }
                }
            }

            else -> {
                //do nothing
            }
        }
    }

    /**
     * Requests whose userId matches no joined participant's id are dropped, and duplicate requests
     * add the participant twice.
     */
    private fun updateStageRequests(requests: List<StageRequest>) {
        stageRequestList.clear()
        for (request in requests) {
            val participant = participantController.joinedParticipants.find { it.id == request.userId }
                ?: continue
            stageRequestList.add(participant)
        }
    }

    private class SocketListener(
        private val scope: CoroutineScope,
        private val stageController: StageController,
    ) : EventListener {
        /**
         * Each event is handled in its own launched coroutine, off the thread that delivered it;
         * name is not used.
         */
        override fun onEvent(id: Int, name: String?, data: ByteArray?) {
            scope.launch {
                stageController.handleStageSocketEvent(id, data)
            }
        }
    }

    /* ------------------------------ Internal APIs ------------------------------ */
    private fun setSelfStage(
        stageStatus: StageStatus,
        force: Boolean,
        shouldEmit: Boolean,
    ) {
        val oldStatus = selfStage.stageStatus
        // Example: OFF_STAGE to OFF_STAGE with force false does nothing; with force true it
        // rewrites the status and, if shouldEmit, emits onStatusChanged(OFF_STAGE, OFF_STAGE).
        if (oldStatus != stageStatus || force) {
            selfStage.stageStatus = stageStatus
            if (shouldEmit) {
                // Emission order is fixed: stage listeners, then self listeners, then the
                // peer-list change.
                notifyListeners {
                    it.onStatusChanged(
                        oldStatus, stageStatus,
                    )
                }
                selfController.notifyListeners { it.applyStageChange(selfController.getSelfParticipant()) }
                participantController.notifyPeersChanged()
            }
        }
    }

    private fun stopStageMedia() {
        // The callbacks are empty, so nothing here waits for the mic and camera to turn off before
        // audio and video are stopped.
        selfStage.disableAudio {}
        selfStage.disableVideo {}
        selfStage.disableScreenshare()
        // After the participant-level disables, mediaUtils stops the underlying audio and video.
        mediaUtils.stopAudio()
        mediaUtils.stopVideo()
    }

    private suspend fun fetchParticipantsIfEmpty() {
        // Refreshes only while the first page (0) is shown; any other page is left as it is.
        val isCurrentPageFirst = participantController.getPage() == 0
        if (isCurrentPageFirst) {
            participantController.refreshGridParticipants()
        }
    }

    /**
     * Reads the live host permission on each call, so a permission change takes effect on the next
     * check.
     */
    private fun canManageStage(): Boolean {
        return selfStage.permissions.host.canManageStage()
    }

    companion object {
        /**
         * Any stage type besides the three listed, unknown ones included, maps to OFF_STAGE, so
         * the nullable return is never null.
         */
        private fun convertFoundationToInternal(stageType: StageType): StageStatus? {
            return when (stageType) {
                StageType.STAGE_TYPE_APPROVED_STAGE -> StageStatus.ACCEPTED_TO_JOIN_STAGE
                StageType.STAGE_TYPE_ON_STAGE -> StageStatus.ON_STAGE
                StageType.STAGE_TYPE_REQUESTED_STAGE -> StageStatus.REQUESTED_TO_JOIN_STAGE
                else -> StageStatus.OFF_STAGE
            }
        }
    }
}
