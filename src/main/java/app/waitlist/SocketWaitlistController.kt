/*
 * Keeps the host's waiting room in step with the room socket. Socket events for a waiting request
 * or a departed waiter add or remove that peer through the base controller, peers already waiting
 * arrive with the join-room model, and admits and rejections go back as encoded waiting-room
 * requests. Each send reports failure as a Result rather than throwing.
 */
package app.waitlist

import app.host.ParticipantController
import app.host.RoomHostSession
import app.meeting3.Result
import app.participant2.LocalParticipant
import app.realtime.host.HostController
import kotlinx.coroutines.CoroutineScope
import socket.WaitingRoomRequest
import socket.model.WebSocketJoinRoomModel
import socket2.EventListener
import socket2.SocketEventName
import socket2.SocketService

/**
 * The waiting room over the room socket: the host hears each participant who waits, and admits or
 * turns them away one request at a time.
 */
internal class SocketWaitlistController(
    selfParticipant: LocalParticipant,
    scope: CoroutineScope,
    participantController: ParticipantController,
    hostController: HostController,
    private val socket: SocketService,
) : WaitlistController(selfParticipant, scope, participantController, hostController) {

    init {
        socket.addListener(SocketEventName.WAITING_ROOM_REQUEST.id, object : EventListener {
            override fun onEvent(event: Int, messageId: String?, payload: ByteArray?) {
                // An event with no payload is ignored; a payload is decoded as a
                // WaitingRoomRequest.
                val request = WaitingRoomRequest.ADAPTER.decode(payload ?: return)
                addParticipant(request.peerId, request.userId, request.displayName, request.customParticipantId, request.presetName, null)
            }
        })
        socket.addListener(SocketEventName.WAITING_ROOM_PEER_LEFT.id, object : EventListener {
            override fun onEvent(event: Int, messageId: String?, payload: ByteArray?) {
                removePeer(WaitingRoomRequest.ADAPTER.decode(payload ?: return).peerId)
            }
        })
    }

    /** Those already waiting when the host joins. */
    override fun onJoinRoom(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
        // Peers from the join-room model carry only a peer id and a name, so the user id is empty
        // and a missing name becomes an empty string.
        webSocketJoinRoomModel.waitlistedPeers.forEach { addParticipant(it.peerId, "", it.name.orEmpty(), null, null, null) }
    }

    /**
     * Each participant is sent on its own, in order; the result lists only those whose acceptance
     * succeeded, so three sent with one failing yields two, and it is Success even when none
     * succeed.
     */
    override suspend fun sendBatchAcceptance(participants: List<RoomHostSession>): Result =
        Result.Success(participants.filter { sendAcceptance(it) is Result.Success })

    override suspend fun sendAcceptance(participant: RoomHostSession): Result =
        send(SocketEventName.ACCEPT_WAITING_ROOM_REQUEST, participant)

    override suspend fun sendRejection(participant: RoomHostSession): Result =
        send(SocketEventName.REJECT_WAITING_ROOM_REQUEST, participant)

    private suspend fun send(event: SocketEventName, participant: RoomHostSession): Result = try {
        val request = WaitingRoomRequest(participant.id, participant.userId, participant.name, null, participant.customId, participant.presetName)
        Result.Success(socket.request(event.id, WaitingRoomRequest.ADAPTER.encode(request)))
    } catch (e: Exception) {
        Result.Failure(e.message)
    }
}
