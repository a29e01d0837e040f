/*
 * Carries media-room signalling over a socket: each method encodes a message with its generated
 * ADAPTER or encode(), tags it with an event id and hands it to SocketService. Calls that expect a
 * reply use request(), force the reply to a ByteArray and decode it into the matching response
 * type; one-way calls use send() and return nothing. Most event ids come from the injected
 * EventIdProvider keyed by SocketEventId, while the two kick calls use fixed SocketEventName ids.
 * Apart from the kick calls, failures are logged through MeetingLogger and swallowed, so callers
 * see null or nothing rather than an exception.
 */
package app.media.room

import app.media.edge.CloseProducerRequest
import app.media.edge.CloseProducerResponse
import app.media.edge.ConsumePeerRequest
import app.media.edge.ConsumePeerResponse
import app.media.edge.ConsumePeersRequest
import app.media.edge.ConsumerCloseRequest
import app.media.edge.ConsumerToggleRequest
import app.media.edge.KickAllPeersRequest
import app.media.edge.KickPeerRequest
import app.media.edge.LeaveRoomRequest
import app.media.edge.LeaveRoomResponse
import app.media.edge.ProduceRequest
import app.media.edge.ProduceResponse
import app.media.edge.ToggleProducerRequest
import media.AudioActivityRequest
import media.CreateTransportRequest
import media.CreateTransportResponse
import media.RenegotiateRequest
import observability.MeetingLogger
import socket2.EventIdProvider
import socket2.SocketEventId
import socket2.SocketEventName
import socket2.SocketService

/**
 * Holds no state of its own beyond the socket and the provider that translates SocketEventId
 * values into the ids sent on the wire.
 */
class SfuSocketHandler(
    private val socketService: SocketService,
    private val mediaSocketEventIdProvider: EventIdProvider
) {

    /**
     * One-way send with no reply awaited; any exception from id lookup, encoding or sending is
     * logged and dropped.
     */
    suspend fun closeConsumer(request: ConsumerCloseRequest) {
        try {
            socketService.send(
                mediaSocketEventIdProvider.getEventId(SocketEventId.CLOSE_CONSUMER),
                ConsumerCloseRequest.ADAPTER.encode(request)
            )
        } catch (e: Exception) {
            MeetingLogger.error("SfuSocketHandler: Error on close consumer: ${e.message}")
        }
    }

    /**
     * A null reply trips the !! and a reply that is not a ByteArray fails the cast; both
     * exceptions, like decode errors, land in the catch and come back as null.
     */
    suspend fun closeProducer(request: CloseProducerRequest): CloseProducerResponse? {
        try {
            return CloseProducerResponse.ADAPTER.decode(
                socketService.request(
                    mediaSocketEventIdProvider.getEventId(SocketEventId.CLOSE_PRODUCER),
                    CloseProducerRequest.ADAPTER.encode(request)
                )!! as ByteArray
            )
        } catch (e: Exception) {
            MeetingLogger.error("SfuSocketHandler: Error on close producer: ${e.message}")
            return null
        }
    }

    /**
     * Batches every consumer request with the client media id into a single ConsumePeersRequest,
     * so one socket round trip covers the whole list and yields one ConsumePeerResponse; an empty
     * list is still sent.
     */
    suspend fun consume(consumers: List<ConsumePeerRequest>, clientMediaId: String): ConsumePeerResponse? {
        val consumerPeersRequest = ConsumePeersRequest(consumers, clientMediaId)
        try {
            return ConsumePeerResponse.ADAPTER.decode(
                socketService.request(
                    mediaSocketEventIdProvider.getEventId(SocketEventId.CONSUME),
                    ConsumePeersRequest.ADAPTER.encode(consumerPeersRequest)
                )!! as ByteArray
            )
        } catch (e: Exception) {
            MeetingLogger.error("SfuSocketHandler: Error on consume: ${e.message}")
            return null
        }
    }

    /**
     * Same request-and-decode path as closeProducer: returns the decoded transport description, or
     * null after logging if the request, reply or decode fails.
     */
    suspend fun createWebrtcTransport(createTransportRequest: CreateTransportRequest): CreateTransportResponse? {
        try {
            return CreateTransportResponse.ADAPTER.decode(
                socketService.request(
                    mediaSocketEventIdProvider.getEventId(SocketEventId.CREATE_WEBRTC_TRANSPORT),
                    CreateTransportRequest.ADAPTER.encode(createTransportRequest)
                )!! as ByteArray
            )
        } catch (e: Exception) {
            MeetingLogger.error("SfuSocketHandler: Error on create transport: ${e.message}")
            return null
        }
    }

    /**
     * Unlike the other calls there is no try/catch here, so any exception from request() reaches
     * the caller; the reply is ignored.
     */
    suspend fun kickAll() {
        MeetingLogger.info("SfuSocketHandler::kickAll")
        socketService.request(SocketEventName.KICK_ALL.id, KickAllPeersRequest().encode())
    }

    /**
     * Logs the peer id before sending; like kickAll, failures propagate and the reply is
     * discarded.
     */
    suspend fun kickPeer(peerId: String) {
        MeetingLogger.info("SfuSocketHandler::kickPeer $peerId")
        socketService.request(SocketEventName.KICK.id, KickPeerRequest(peerId).encode())
    }

    /**
     * Returns null on any failure, so a caller cannot tell a failed leave from a missing or
     * undecodable reply.
     */
    suspend fun leaveRoom(request: LeaveRoomRequest): LeaveRoomResponse? {
        try {
            return LeaveRoomResponse.ADAPTER.decode(
                socketService.request(
                    mediaSocketEventIdProvider.getEventId(SocketEventId.LEAVE_ROOM),
                    LeaveRoomRequest.ADAPTER.encode(request)
                )!! as ByteArray
            )
        } catch (e: Exception) {
            MeetingLogger.error("SfuSocketHandler: Error on leave room: ${e.message}")
            return null
        }
    }

    /**
     * Null means the produce call failed in sending, in the reply or in decoding; the error text
     * is only in the log.
     */
    suspend fun produce(produceRequest: ProduceRequest): ProduceResponse? {
        try {
            return ProduceResponse.ADAPTER.decode(
                socketService.request(
                    mediaSocketEventIdProvider.getEventId(SocketEventId.PRODUCE),
                    ProduceRequest.ADAPTER.encode(produceRequest)
                )!! as ByteArray
            )
        } catch (e: Exception) {
            MeetingLogger.error("SfuSocketHandler: Error on produce: ${e.message}")
            return null
        }
    }

    /**
     * Uses request() rather than send(), so the call suspends until request() returns, but the
     * reply is discarded and errors are only logged.
     */
    suspend fun renegotiateSessionDescription(renegotiateRequest: RenegotiateRequest) {
        try {
            socketService.request(
                mediaSocketEventIdProvider.getEventId(SocketEventId.RENEGOTIATE_SESSION_DESCRIPTION),
                RenegotiateRequest.ADAPTER.encode(renegotiateRequest)
            )
        } catch (e: Exception) {
            MeetingLogger.error("SfuSocketHandler: Error on renegotiate session description: ${e.message}")
        }
    }

    /**
     * Sent with send(), so no acknowledgement is awaited for each audio activity update.
     */
    suspend fun sendAudioActivity(audioActivityRequest: AudioActivityRequest) {
        try {
            socketService.send(
                mediaSocketEventIdProvider.getEventId(SocketEventId.AUDIO_ACTIVITY),
                AudioActivityRequest.ADAPTER.encode(audioActivityRequest)
            )
        } catch (e: Exception) {
            MeetingLogger.error("SfuSocketHandler: Error on sending audio activity: ${e.message}")
        }
    }

    /**
     * One-way like closeConsumer; a failed toggle leaves only a log entry.
     */
    suspend fun toggleConsumer(request: ConsumerToggleRequest) {
        try {
            socketService.send(
                mediaSocketEventIdProvider.getEventId(SocketEventId.TOGGLE_CONSUMER),
                ConsumerToggleRequest.ADAPTER.encode(request)
            )
        } catch (e: Exception) {
            MeetingLogger.error("SfuSocketHandler: Error on toggle consumer: ${e.message}")
        }
    }

    /**
     * One-way toggle of a producer; errors are logged and not rethrown.
     */
    suspend fun toggleProducer(request: ToggleProducerRequest) {
        try {
            socketService.send(
                mediaSocketEventIdProvider.getEventId(SocketEventId.TOGGLE_PRODUCER),
                ToggleProducerRequest.ADAPTER.encode(request)
            )
        } catch (e: Exception) {
            MeetingLogger.error("SfuSocketHandler: Error on toggle producer: ${e.message}")
        }
    }

    companion object
}
