/*
 * Connects the spotlight state to the room socket: it listens for broadcast messages and, for
 * authorised users, peer-joined events. Incoming spotlight messages are decoded from protobuf,
 * their JSON payload parsed and handed to the base class, which updates the shared active tab.
 * When a peer joins, a spotlight this user set is re-sent only to that peer. Outgoing assertions
 * go through the room media controller as "spotlight" events, either broadcast or targeted.
 * onStart must run before any events are received.
 */
package media.spotlight

import app.media.edge.PeerJoinBroadcastResponse
import app.meeting3.JsonConverter
import app.media2.RoomMediaController
import controller.RoomClient
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import observability.MeetingLogger
import kotlinx.coroutines.CoroutineScope
import socket.SpotlightMessage
import socket2.EventIdProvider
import socket2.EventListener
import socket2.SocketEventId
import socket2.SocketEventName

class SpotlightController(
    private val mediaSocketEventIdProvider: EventIdProvider,
    controllerContainer: RoomClient,
    scope: CoroutineScope
) : SpotlightBase(controllerContainer, scope) {

    /**
     * Unknown keys in incoming payloads are ignored rather than failing the decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * One listener instance serves every subscribed event id; onBroadcastEvent tells them apart.
     */
    private val broadcastListener = BroadcastListener(scope, this)

    override fun onStart() {
        super.onStart()
        // Authorisation is checked once here; it decides whether the peer-joined listener is
        // registered at all.
        subscribeToEvents(isAuthorised())
    }

    private fun subscribeToEvents(peerJoined: Boolean) {
        controllerContainer.getSocket().addListener(SocketEventName.BROADCAST_MESSAGE.id, broadcastListener)
        controllerContainer.getSocket().addListener(SocketEventName.BROADCAST_TO_PEERS.id, broadcastListener)
        if (peerJoined) {
            val event2 = mediaSocketEventIdProvider.getEventId(SocketEventId.PEER_JOINED_BROADCAST)
            controllerContainer.getSocket().addListener(event2, broadcastListener)
        }
    }

    private class BroadcastListener(
        private val scope: CoroutineScope,
        private val spotlight: SpotlightController,
    ) : EventListener {
        override fun onEvent(eventId: Int, eventName: String?, data: ByteArray?) {
            // Each event is handled in its own coroutine on the given scope, so onEvent returns
            // without waiting; events with null data are dropped.
            scope.launch {
            data ?: return@launch
            spotlight.onBroadcastEvent(eventId, data)
            }
        }
    }

    private suspend fun onBroadcastEvent(eventId: Int, data: ByteArray) {
        when (eventId) {
            SocketEventName.BROADCAST_MESSAGE.id,
            SocketEventName.BROADCAST_TO_PEERS.id -> handleSpotlightMessage(data)

            // This id comes from the provider at each dispatch, matching the id registered in
            // subscribeToEvents.
            mediaSocketEventIdProvider.getEventId(SocketEventId.PEER_JOINED_BROADCAST) -> handlePeerJoined(data)
        }
    }

    // Shares the spotlight set by this user with a peer that joined later
    private suspend fun handlePeerJoined(data: ByteArray) {
        // A payload that fails to decode, or one without a participant, ends handling without
        // logging.
        val participant = try {
            PeerJoinBroadcastResponse.ADAPTER.decode(data).participant
        } catch (e: Exception) {
            return
        } ?: return
        val localTabState = activeTabState.value ?: return
        // Skips the local participant's own join, and shares only a spotlight whose userId is this
        // user's; e.g. stored userId "u1", local userId "u1", joiner "p2" vs local id "p1" sends
        // to "p2".
        val isPeerIdDiff = participant.id != localParticipant.id
        val isSameUserId = localTabState.userId == localParticipant.userId
        if (isPeerIdDiff && isSameUserId) {
            spotlightActiveTabToPeer(participant.id, localTabState.id, localTabState.type)
        }
    }

    /**
     * Undecodable protobuf is ignored silently, while an undecodable JSON payload is logged with
     * the message.
     */
    private fun handleSpotlightMessage(data: ByteArray) {
        val roomMessage = try {
            SpotlightMessage.ADAPTER.decode(data)
        } catch (e: Exception) {
            return
        }
        // Other room message types share these socket events and are ignored here.
        if (roomMessage.type == "spotlight") {
            val assertion = try {
                with(JsonConverter) { json.decodeFromByteString(roomMessage.payload) }.jsonObject
            } catch (e: Exception) {
                MeetingLogger.warn(
                    "SpotlightController::invalid spotlight assertion received::${e.message}",
                    mapOf("room_message" to roomMessage.toString())
                )
                return
            }
            handleSpotlightAssertion(assertion)
        }
    }

    /**
     * The cast throws if the media controller is another type; spotlightActiveTab catches and logs
     * that.
     */
    override suspend fun sendActiveTab(id: String, type: TagType) {
        val assertionData = buildJsonObject {
            put("userId", localParticipant.userId)
            put("currentTab", buildActiveTabAssertion(id, type))
        }
        (controllerContainer.getMediaRoomController() as RoomMediaController).sendEvent(
            eventName = "spotlight",
            payload = assertionData,
        )
    }

    /**
     * Same payload as sendActiveTab, delivered only to the one listed peer.
     */
    override suspend fun sendActiveTabToPeer(peerid: String, id: String, type: TagType) {
        val assertionData = buildJsonObject {
            put("userId", localParticipant.userId)
            put("currentTab", buildActiveTabAssertion(id, type))
        }
        (controllerContainer.getMediaRoomController() as RoomMediaController).sendEventToPeers(
            eventName = "spotlight",
            targetPeerIds = listOf(peerid),
            payload = assertionData,
        )
    }
}
