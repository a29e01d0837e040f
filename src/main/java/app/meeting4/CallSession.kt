package app.meeting4

import app.media.edge.PeerJoinBroadcastResponse
import app.media.edge.PinPeerRequest
import app.media.room.MediaNodeSocketHandler
import app.media2.MediaHandler
import app.meeting2.MeetingListener
import consumer.MediaConsumer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import media.MediaKind
import media.ProducerState as NodeProducerState
import socket2.EventListener
import observability.MeetingLogger
import producer.ProducerId
import producer.ProducerState
import socket.payload.inbound.Flags
import socket.payload.inbound.ParticipantMetadata
import socket.payload.inbound.WebSocketMeetingPeerUser

/**
 * Manages media and participant interactions for a call session.
 *
 * @property roomSession Gives access to the participant and self controllers.
 * @property mediaHandler Handles the media tracks and peers of the session.
 * @property peerId The id of the local peer.
 * @property asyncScope Coroutine scope for asynchronous operations.
 */
class CallSession internal constructor(
    val roomSession: RoomSession,
    private val mediaHandler: MediaHandler,
    private val peerId: String,
    private val asyncScope: CoroutineScope,
) {
    private val tag = "CallSession"

    /**
     * Whether the session is running; peer joins are only processed while it is.
     */
    internal val running = AtomicBoolean(false)

    /**
     * Filled only from peer-join broadcasts and never cleared here; reconnect resends every entry.
     */
    private val producers = mutableListOf<ProducerState>()

    private val emptyCallListener = object : MeetingListener {}

    @Suppress("TooGenericExceptionCaught")
    private fun peerJoinedHandler(bytes: ByteArray?) {
        // The coroutine starts undispatched, on the socket's thread, so the peer is known before the
        // room's next event about it (its stage request, its media) is handled; failures appear only in the log.
        asyncScope.launch(start = CoroutineStart.UNDISPATCHED) {
            MeetingLogger.info("$tag: Peer Joined Broadcast")
            // Joins that arrive while running is false are dropped, not queued.
            if (!shouldProcessPeerJoins()) {
                return@launch
            }
            try {
                // A null bytes throws from the non-null assertion; the catch below logs it.
                val peerJoined = PeerJoinBroadcastResponse.ADAPTER.decode(bytes!!)
                // A broadcast without a participant is ignored.
                val participant = peerJoined.participant ?: return@launch
                MeetingLogger.info("$tag: Got peer joined with Id: ${participant.id}")
                // We don't want to dispatch events emitted by ourselves
                if (peerId == participant.id) return@launch

                // Fields the broadcast does not carry get defaults: not host, audio muted, video
                // off, empty metadata.
                val wsPeerInfo = WebSocketMeetingPeerUser(
                    id = participant.id,
                    userId = participant.picture.orEmpty(),
                    name = participant.name,
                    isHost = false,
                    flags = Flags(),
                    audioMuted = true,
                    participantMetadata = ParticipantMetadata(videoContentType = "", name = ""),
                    videoEnabled = false
                )

                // Producers are recorded before the join is dispatched; kind becomes "audio" for
                // MediaKind.AUDIO and "video" for every other kind.
                for (producer in participant.media) {
                    addProducer(producerState(participant.id, producer))
                }

                // The join is dispatched first, then the grid is refreshed.
                roomSession.participantController().onPeerJoined(wsPeerInfo)
                roomSession.participantController().refreshGridParticipants()
            } catch (e: Exception) {
                // Any failure is logged at info level and the join is skipped, but producers added
                // before the failure stay in the list.
                MeetingLogger.info("$tag: Error in peer joined broadcast $e")
            }
        }
    }

    /**
     * Closing runs asynchronously; the caller does not wait for it.
     */
    private fun peerLeftHandler(peerId: String) {
        asyncScope.launch {
            mediaHandler.closePeer(peerId)
        }
    }

    /**
     * A null peerId launches a coroutine that does nothing.
     */
    private fun removePeerCoroutine(peerId: String?) {
        asyncScope.launch {
            peerId?.let {
                mediaHandler.removePeer(it, null)
            }
        }
    }

    private fun sendTrackCoroutine(producer: ProducerState) {
        asyncScope.launch {
            mediaHandler.addTracks(listOf(producer))
        }
    }

    private fun setTrackCoroutine(consumer: MediaConsumer, producer: NodeProducerState) {
        asyncScope.launch {
            mediaHandler.setTrack(consumer, producer.paused)
        }
    }

    private fun disableAudioCoroutine() {
        asyncScope.launch {
            roomSession.selfController().disableAudio()
        }
    }

    private fun disableVideoCoroutine() {
        asyncScope.launch {
            roomSession.selfController().disableVideo()
        }
    }

    private fun addTracksCoroutine(producers: List<ProducerState>) {
        asyncScope.launch {
            mediaHandler.addTracks(producers)
        }
    }

    private fun reconnectCoroutine() {
        asyncScope.launch {
            reconnect()
        }
    }

    private suspend fun reconnect() {
        // toList hands addTracks a copy, so producers added by later joins do not alter the list
        // being sent.
        mediaHandler.addTracks(producers.toList())
    }

    private fun addProducer(producer: ProducerState) {
        producers.add(producer)
    }

    /**
     * Checks whether peer joins should be processed
     *
     * @return true if the session is running
     */
    private fun shouldProcessPeerJoins(): Boolean {
        return running.get()
    }

    /**
     * Starts the session on the media node's broadcasts: the peers that join or leave, the producers
     * they add and pause, the room's pin; another peer's closed producer goes to [onProducerClosed],
     * and this peer's own, closed by a host, turns its mic or camera off.
     */
    internal fun start(nodeHandler: MediaNodeSocketHandler, onProducerClosed: EventListener) {
        running.set(true)
        val ignored = listener { }
        nodeHandler.registerBroadcastListeners(
            onPeerJoinedBroadcast = listener { peerJoinedHandler(it) },
            onPeerProducerCreateBroadcast = listener { bytes ->
                val producer = NodeProducerState.ADAPTER.decode(bytes ?: return@listener)
                if (producer.peerId != peerId) sendTrackCoroutine(producerState(producer.peerId, producer))
            },
            onPeerProducerToggleBroadcast = listener { bytes ->
                val producer = NodeProducerState.ADAPTER.decode(bytes ?: return@listener)
                mediaHandler.consumerOf(producer.producerId)?.let { setTrackCoroutine(it, producer) }
            },
            onSelectedPeer = ignored,
            onSelectedPeerDiff = ignored,
            onPeerLeaveBroadcast = listener { bytes ->
                PeerJoinBroadcastResponse.ADAPTER.decode(bytes ?: return@listener).participant?.let { peerLeftHandler(it.id) }
            },
            onPeerProducerCloseBroadcast = object : EventListener {
                override fun onEvent(event: Int, messageId: String?, payload: ByteArray?) {
                    val producer = NodeProducerState.ADAPTER.decode(payload ?: return)
                    // This peer's own mic or camera closed by a host: it turns it off here, which closes it on the node.
                    if (producer.peerId != peerId) onProducerClosed.onEvent(event, messageId, payload)
                    else if (producer.kind == MediaKind.AUDIO) disableAudioCoroutine() else disableVideoCoroutine()
                }
            },
            onGlobalPeerPinBroadcast = listener { bytes ->
                roomSession.participantController().onPeerPinned(PinPeerRequest.ADAPTER.decode(bytes ?: return@listener).peerId)
            },
            onBroadcastMessage = ignored,
            onMediaRoomTerminationBroadcast = ignored,
        )
    }

    private fun listener(handle: (ByteArray?) -> Unit) = object : EventListener {
        override fun onEvent(event: Int, messageId: String?, payload: ByteArray?) = handle(payload)
    }

    internal companion object {
        /** A producer of the media node as the media room consumes it; kind is "audio" for [MediaKind.AUDIO] and "video" for every other kind. */
        fun producerState(peerId: String, producer: NodeProducerState) = ProducerState(
            producerId = ProducerId(producer.producerId),
            producingPeerId = peerId,
            producingTransportId = producer.transportId.orEmpty(),
            kind = if (producer.kind == MediaKind.AUDIO) "audio" else "video",
            paused = producer.paused,
            isScreenShare = producer.isScreenShare,
            mimeType = producer.mimeType.orEmpty(),
        )
    }
}
