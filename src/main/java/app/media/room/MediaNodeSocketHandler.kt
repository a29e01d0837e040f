/*
 * Joins a media room over a socket, finishes the join, broadcasts payloads and registers callbacks
 * for room broadcast events. Outgoing messages are encoded with each message type's ADAPTER and
 * either sent with request, which awaits a reply, or with emit, which does not. Most event ids
 * come from the injected EventIdProvider, while the two broadcast-message events use fixed
 * SocketEventName ids. Each method that sends catches any exception and logs it instead of
 * rethrowing, so callers see failure only as a null from completeJoinRoom.
 */
package app.media.room

import app.context.ContextProvider
import app.media.edge.GeoLocation
import app.media.edge.JoinRoomRequest
import app.media.edge.PeerJoinCompleteRequest
import app.media.edge.PeerJoinCompleteResponse
import app.media.events.EventPayload
import app.media.events.PayloadCodec
import app.meeting3.JsonConverter
import app.meeting5.MetaController
import rtc.ApiService
import observability.MeetingLogger
import socket.BroadcastMessage
import socket.BroadcastType
import socket2.EventIdProvider
import socket2.EventListener
import socket2.SocketEventId
import socket2.SocketEventName
import socket2.SocketService

class MediaNodeSocketHandler(
    private val socketService: SocketService,
    private val mediaSocketEventIdProvider: EventIdProvider,
    private val json: JsonConverter,
    private val metaController: MetaController,
    private val apiClient: ApiService
) : MediaSocketHandler {

    override suspend fun joinRoom(peerId: String, roomUuid: String, hidden: Boolean) {
        val ipDetails = apiClient.fetchLocation(metaController.peerId)
        // The location string must split into exactly two comma-separated parts, latitude first:
        // "12.5,77.6" gives GeoLocation(12.5f, 77.6f), while "12.5" or "1,2,3" gives null. A
        // missing response or location also gives null.
        val location = ipDetails?.location?.split(",")
        // A non-numeric part also sends no geolocation.
        val geoLocation = if (location != null && location.size == 2) {
            val latitude = location[0].toFloatOrNull()
            val longitude = location[1].toFloatOrNull()
            if (latitude != null && longitude != null) {
                GeoLocation(
                    latitude = latitude,
                    longitude = longitude
                )
            } else {
                null
            }
        } else {
            null
        }
        // A null geoLocation is still sent, so a room join never waits on or fails because of the
        // location lookup.
        val request = JoinRoomRequest(
            room_uuid = roomUuid,
            hidden = hidden,
            peer_id = peerId,
            geoLocation = geoLocation
        )
        // The reply to the join request is ignored, and a failure is only logged, so this method
        // returns normally either way.
        try {
            socketService.request(
                mediaSocketEventIdProvider.getEventId(SocketEventId.JOIN_ROOM),
                JoinRoomRequest.ADAPTER.encode(request)
            )
            MeetingLogger.info("MediaNodeSocketHandler: joined to socket room")
        } catch (e: Exception) {
            MeetingLogger.error("MediaNodeSocketHandler: Error on join room: ${e.message}")
        }
    }

    /**
     * Sends the payload to the whole room with no reply awaited, tagged with the current session
     * id as context. Receivers get it through the listener registered on the same
     * BROADCAST_MESSAGE id.
     */
    suspend fun broadcastMessage(roomUuid: String, payload: EventPayload) {
        try {
            val broadcastMessage = BroadcastMessage(
                room_uuid = roomUuid,
                data = PayloadCodec.encode(json, payload),
                context = ContextProvider.getContext().getSessionId()
            )
            socketService.emit(
                SocketEventName.BROADCAST_MESSAGE.id,
                BroadcastMessage.ADAPTER.encode(broadcastMessage)
            )
        } catch (e: Exception) {
            MeetingLogger.error("MediaNodeSocketHandler: Error on broadcast message: ${e.message}")
        }
    }

    /**
     * Like broadcastMessage, but it sets peer_ids and BROADCAST_TYPE_PEERS and emits on the
     * separate BROADCAST_TO_PEERS id, so only the listed peers are targeted.
     */
    suspend fun broadcastMessageToPeers(
        roomUuid: String,
        peerIds: List<String>,
        payload: EventPayload
    ) {
        try {
            val broadcastMessage = BroadcastMessage(
                room_uuid = roomUuid,
                data = PayloadCodec.encode(json, payload),
                context = ContextProvider.getContext().getSessionId(),
                peer_ids = peerIds,
                broadcast_type = BroadcastType.BROADCAST_TYPE_PEERS
            )
            socketService.emit(
                SocketEventName.BROADCAST_TO_PEERS.id,
                BroadcastMessage.ADAPTER.encode(broadcastMessage)
            )
        } catch (e: Exception) {
            MeetingLogger.error("MediaNodeSocketHandler: Error on broadcast message to peers: ${e.message}")
        }
    }

    /**
     * Returns the decoded reply, or null on any failure. This covers a thrown request, a null
     * reply (through !!), a reply that is not a ByteArray (through the cast), and a decode error.
     */
    suspend fun completeJoinRoom(): PeerJoinCompleteResponse? {
        return try {
            PeerJoinCompleteResponse.ADAPTER.decode(
                socketService.request(
                    mediaSocketEventIdProvider.getEventId(SocketEventId.SELF_JOIN_COMPLETE),
                    PeerJoinCompleteRequest.ADAPTER.encode(PeerJoinCompleteRequest())
                )!! as ByteArray
            )
        } catch (e: Exception) {
            MeetingLogger.error("MediaNodeSocketHandler: Error on complete join room: ${e.message}")
            null
        }
    }

    /**
     * Binds each callback to its event id, ten in all. The callbacks are only passed on to
     * socketService and are never called here.
     */
    fun registerBroadcastListeners(
        onPeerJoinedBroadcast: EventListener,
        onPeerProducerCreateBroadcast: EventListener,
        onPeerProducerToggleBroadcast: EventListener,
        onSelectedPeer: EventListener,
        onSelectedPeerDiff: EventListener,
        onPeerLeaveBroadcast: EventListener,
        onPeerProducerCloseBroadcast: EventListener,
        onGlobalPeerPinBroadcast: EventListener,
        onBroadcastMessage: EventListener,
        onMediaRoomTerminationBroadcast: EventListener
    ) {
        socketService.addListener(
            mediaSocketEventIdProvider.getEventId(SocketEventId.PEER_JOINED_BROADCAST),
            onPeerJoinedBroadcast
        )
        socketService.addListener(
            mediaSocketEventIdProvider.getEventId(SocketEventId.PEER_PRODUCER_CREATE_BROADCAST),
            onPeerProducerCreateBroadcast
        )
        socketService.addListener(
            mediaSocketEventIdProvider.getEventId(SocketEventId.PEER_PRODUCER_TOGGLE_BROADCAST),
            onPeerProducerToggleBroadcast
        )
        socketService.addListener(
            mediaSocketEventIdProvider.getEventId(SocketEventId.SELECTED_PEER),
            onSelectedPeer
        )
        socketService.addListener(
            mediaSocketEventIdProvider.getEventId(SocketEventId.SELECTED_PEER_DIFF),
            onSelectedPeerDiff
        )
        socketService.addListener(
            mediaSocketEventIdProvider.getEventId(SocketEventId.PEER_LEAVE_BROADCAST),
            onPeerLeaveBroadcast
        )
        socketService.addListener(
            mediaSocketEventIdProvider.getEventId(SocketEventId.PEER_PRODUCER_CLOSE_BROADCAST),
            onPeerProducerCloseBroadcast
        )
        socketService.addListener(
            mediaSocketEventIdProvider.getEventId(SocketEventId.GLOBAL_PEER_PIN_BROADCAST),
            onGlobalPeerPinBroadcast
        )
        // This uses the fixed BROADCAST_MESSAGE id that broadcastMessage emits on, not an id from
        // the provider.
        socketService.addListener(
            SocketEventName.BROADCAST_MESSAGE.id,
            onBroadcastMessage
        )
        socketService.addListener(
            mediaSocketEventIdProvider.getEventId(SocketEventId.MEDIA_ROOM_TERMINATION_BROADCAST),
            onMediaRoomTerminationBroadcast
        )
    }
}
