package app.media2

import app.host.RoomHostSession
import app.media.Transport
import app.media.TransportParams
import app.media.edge.CloseProducerRequest
import app.media.edge.ConsumePeerRequest
import app.media.edge.ConsumerCloseRequest
import app.media.edge.ConsumerToggleRequest
import app.media.edge.LeaveRoomRequest
import app.media.edge.ProduceRequest
import app.media.room.MediaNodeSocketHandler
import app.media.room.SfuSocketHandler
import app.media.events.EventPayload
import app.meeting3.JsonConverter
import app.meeting4.CallSession
import app.meeting4.MediaUtils
import app.meeting4.RoomSession
import app.voice.CalibratedEnergyCalculator
import app.voice.ProducerVadMonitor
import app.webrtc.stats.CallStatsSession
import app.callstats.models.Environment
import app.callstats.models.Environment2
import models.AuthPayload
import observability.NoOpEventListener
import app.voice.VadDetector
import com.evtavia.webrtckmp.MediaStream
import com.evtavia.webrtckmp.MediaStreamTrack
import com.evtavia.webrtckmp.MediaStreamTrackKind
import com.evtavia.webrtckmp.RtpTransceiverDirection
import com.evtavia.webrtckmp.SessionDescription
import com.evtavia.webrtckmp.SessionDescriptionType
import consumer.ConsumerStateObject
import consumer.MediaConsumer
import controller.Controller
import events.Command
import events.CommandEvent
import events.NodeType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import media.CreateTransportRequest
import media.Description
import media.LocalTrack
import media.MediaKind
import media.RenegotiateRequest
import media.track.UnifiedPlanClient
import media.transport.DeviceOptions
import media.transport.MediaTransportFactory
import observability.MeetingLogger
import producer.Producer
import producer.ProducerSendParams
import producer.ProducerState
import socket2.EventListener
import socket2.EventIdProvider
import java.util.concurrent.ConcurrentHashMap

/**
 * The local participant's media room on the media node: one send transport for its mic, camera and
 * screen share, one receiving transport for what the other peers produce. Transports, producers and
 * consumers are signalled over the room socket ([SfuSocketHandler]); the room's broadcasts reach the
 * [CallSession] through [MediaNodeSocketHandler]. Camera and mic wait for the room join when asked
 * for before it.
 */
class RoomMediaController internal constructor(private val controller: Controller) {
    internal val socketHandler by lazy { SfuSocketHandler(controller.getSocket(), EventIdProvider()) }
    private val nodeHandler by lazy {
        MediaNodeSocketHandler(controller.getSocket(), EventIdProvider(), JsonConverter, controller.metaController, controller.getApiService())
    }
    private val logger = LoggerAdapter()
    private var nodeType = NodeType.CF
    private val transportFactory by lazy {
        MediaTransportFactory(nodeType, DeviceOptions(handlerFactory = UnifiedPlanClient.factory(logger, nodeType)), controller.scope, logger)
    }
    private val mutex = Mutex()
    private var sendTransport: Transport? = null
    private var recvTransport: Transport? = null
    private var joined = false
    private var micWanted = false
    private var cameraWanted = false

    /** The local producers by what they send: "audio", "video" or "screenShare". */
    private val producers = ConcurrentHashMap<String, Producer>()

    /** The consumers of the other peers' producers, by producer id. */
    internal val consumers = ConcurrentHashMap<String, MediaConsumer>()

    internal var micHandler: ProducerVadMonitor? = null

    /** The call stats of the media room, reported while it is joined. */
    private var callStats: CallStatsSession? = null

    /** The other participants of the room. */
    internal val hostSessions: List<RoomHostSession> get() = controller.participantController.joinedParticipants

    internal fun getControllerContainer(): Controller = controller

    private val mediaUtils get() = controller.platformUtilsProvider.mediaUtils as MediaUtils

    /** Joins the media room once the room socket has joined: hears the room's broadcasts, consumes what the peers already produce, and produces the mic and camera asked for before. */
    internal suspend fun join(nodeType: NodeType) {
        this.nodeType = nodeType
        CallSession(roomSession, mediaHandler, controller.metaController.peerId, controller.scope).start(nodeHandler, object : EventListener {
            override fun onEvent(event: Int, messageId: String?, payload: ByteArray?) {
                val closed = media.ProducerState.ADAPTER.decode(payload ?: return)
                controller.scope.launch { closeConsumer(closed.producerId) }
            }
        })
        val meta = controller.metaController
        callStats = CallStatsSession(NoOpEventListener(), Environment2(Environment.PRODUCTION), logger, controller.scope).also {
            it.authenticate(AuthPayload(meta.peerId, meta.roomUuid, meta.meetingId))
            it.scheduleRegeneration(STATS_INTERVAL_MS)
        }
        nodeHandler.joinRoom(controller.metaController.peerId, controller.metaController.roomUuid, false)
        val present = nodeHandler.completeJoinRoom()?.participants.orEmpty()
        joined = true
        addTracks(present.filter { it.id != controller.metaController.peerId }.flatMap { peer -> peer.media.map { CallSession.producerState(peer.id, it) } })
        if (micWanted) enableAudio()
        if (cameraWanted) enable()
    }

    /** Starts the screen share once the capture is granted. */
    suspend fun start(): Boolean {
        val track = mediaUtils.getScreenshareStream()?.first ?: return false
        return produce("screenShare", track, mapOf("screenShare" to true)) != null
    }

    /** Turns the camera on: produces its track and shows it on the local tile. */
    suspend fun enable(): Boolean {
        cameraWanted = true
        if (!joined) return true
        if (producers.containsKey("video")) return true
        val track = mediaUtils.getVideoTrack() ?: return false
        produce("video", track, emptyMap()) ?: return false
        controller.selfController().getSelfParticipant().videoTrack = LocalTrack(track.native)
        return true
    }

    suspend fun enableAudio(): Boolean {
        micWanted = true
        if (!joined) return true
        if (producers.containsKey("audio")) return true
        val track = mediaUtils.createAudioTrack() ?: return false
        val producer = produce("audio", track, emptyMap()) ?: return false
        micHandler = ProducerVadMonitor(
            producer.id.value, socketHandler, CalibratedEnergyCalculator(),
            controller.platformUtilsProvider.platformUtils.createTrackHandle(track), VadDetector(), scope = controller.scope,
        ).also { it.start() }
        setSelfAudio(true)
        return true
    }

    suspend fun disableMic(): Boolean {
        micWanted = false
        micHandler?.stop()
        micHandler = null
        closeProducer("audio", "mic turned off")
        if (joined) setSelfAudio(false)
        return true
    }

    suspend fun disableCam(): Boolean {
        cameraWanted = false
        closeProducer("video", "camera turned off")
        return true
    }

    /** Stops the screen share; true when a producer was closed and the node was told. */
    suspend fun stopScreenShare(reason: String): Boolean = closeProducer("screenShare", reason)

    suspend fun disableScreenShare() {
        stopScreenShare("screen share turned off")
    }

    /** Drops every consumed peer from the local media room. */
    suspend fun kickAllPeers() {
        consumers.keys.toList().forEach { closeConsumer(it) }
    }

    /** Drops the consumers of a peer that leaves or is removed. */
    internal suspend fun removePeer(peerId: String, reason: String?) {
        consumers.filterValues { it.peerId == peerId }.keys.forEach { closeConsumer(it) }
    }

    suspend fun removePeer(peerId: String) = removePeer(peerId, null)

    /** A peer left the media room: its consumers close and it leaves the participants. */
    internal suspend fun closePeer(peerId: String) {
        removePeer(peerId, "peer left")
        controller.participantController.onPeerLeft(peerId)
    }

    /** Tells the room node of a local event such as "stageLeft"; leaving the stage stops the mic and camera. */
    suspend fun notifyEvent(name: String) {
        if (name == "stageLeft") {
            micHandler?.stop()
            micHandler = null
            closeProducer("audio", name)
            closeProducer("video", name)
        }
        sendEvent(name, JsonObject(emptyMap()))
    }

    /** Going on stage: produces the mic and camera that are on. */
    suspend fun enableStage() {
        if (micWanted) enableAudio()
        if (cameraWanted) enable()
    }

    suspend fun sendEvent(eventName: String, payload: JsonObject) {
        nodeHandler.broadcastMessage(controller.metaController.roomUuid, EventPayload(eventName, payload))
    }

    suspend fun sendEventToPeers(eventName: String, targetPeerIds: List<String>, payload: JsonObject) {
        nodeHandler.broadcastMessageToPeers(controller.metaController.roomUuid, targetPeerIds, EventPayload(eventName, payload))
    }

    /** Consumes the producers that other peers produce; each consumer that gets its track reaches the participant. */
    internal suspend fun addTracks(producers: List<ProducerState>) {
        val wanted = producers.filter { !consumers.containsKey(it.producerId.value) }
        if (wanted.isEmpty()) return
        val transport = transport(RtpTransceiverDirection.RecvOnly)
        transport.consume(wanted).forEach { task ->
            @Suppress("UNCHECKED_CAST")
            TrackCleanupAction(task as CompletableDeferred<Any>, this).invoke(controller.scope)
        }
    }

    /** Pauses or resumes a consumer as its producer was. */
    internal suspend fun setTrack(consumer: MediaConsumer, paused: Boolean) {
        ToggleMediaAction(paused, consumer).invoke(controller.scope)
        SendAction(this, ConsumerToggleRequest(consumer.id, paused)).invoke(controller.scope)
    }

    /** A consumer that got its track is kept by its producer until the producer closes. */
    internal fun startConsumer(consumer: MediaConsumer) {
        consumers[consumer.producerId] = consumer
        controller.scope.launch { callStats?.registerConsumer(consumer) }
    }

    /** Leaves the media room: the producers and both transports close. */
    internal suspend fun leave() {
        if (joined) socketHandler.leaveRoom(LeaveRoomRequest())
        joined = false
        stopCallStats()
        micHandler?.stop()
        micHandler = null
        producers.keys.toList().forEach { closeProducer(it, "transport closed") }
        sendTransport?.close()
        recvTransport?.close()
        sendTransport = null
        recvTransport = null
        consumers.clear()
    }

    /** Ends the call stats' reports: the room was left, or the meeting ended for this participant. */
    internal fun stopCallStats() {
        callStats?.let {
            it.sendClose()
            it.stopInterval()
        }
        callStats = null
    }

    private suspend fun setSelfAudio(on: Boolean) {
        val self = controller.selfController()
        self.getSelfParticipant().isSpeaking = on
        self.notifyListeners { it.onAudioUpdated(on) }
        controller.participantController.notifyAudioChanged(self.getSelfParticipant())
    }

    private suspend fun produce(name: String, track: MediaStreamTrack, appData: Map<String, Any?>): Producer? {
        producers[name]?.let { return it }
        return try {
            val transport = transport(RtpTransceiverDirection.SendOnly)
            val producer = transport.produce(ProducerSendParams(track, MediaStream(emptyList(), emptyList(), controller.metaController.peerId), null, null, null, null, null, appData))
            producers[name] = producer
            callStats?.registerProducer(producer)
            controller.scope.launch(start = CoroutineStart.UNDISPATCHED) { producer.observer.collect { onProducerEvent(producer, it) } }
            producer
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("RoomMediaController::produce::$name failed", e)
            null
        }
    }

    private suspend fun closeProducer(name: String, reason: String): Boolean {
        val producer = producers.remove(name) ?: return false
        callStats?.unregisterProducer(producer)
        if (reason == "transport closed") producer.close(reason) else CloseAction(producer).invoke(controller.scope)
        return true
    }

    /** A closing producer's offer stops its section; the node answers it and tells the other peers. */
    private suspend fun onProducerEvent(producer: Producer, event: CommandEvent) {
        val close = event.command as? Command.Close ?: return
        val response = socketHandler.closeProducer(
            CloseProducerRequest(producer.id.value, close.offer?.let { Description("offer", it.offerSdp.sdp) })
        )
        val answer = response?.description ?: return
        close.offer?.callback?.invoke(SessionDescription(SessionDescriptionType.Answer, answer.sdp))
    }

    private suspend fun closeConsumer(producerId: String) {
        val consumer = consumers.remove(producerId) ?: return
        callStats?.unregisterConsumer(consumer)
        consumer.close("producer closed")
        val transportId = recvTransport?.getTransportId()
        socketHandler.closeConsumer(ConsumerCloseRequest(listOf(consumer.id), null, transportId))
        val peer = hostSessions.firstOrNull { it.id == consumer.peerId } ?: return
        val screenShare = consumer.appData?.get("screenShare") == true
        when {
            screenShare -> {
                peer.screenShareTrack = null
                controller.participantController.onScreenShareUpdated(peer)
            }
            consumer.kind == MediaStreamTrackKind.Video -> {
                peer.videoTrack = null
                peer.cameraEnabled = false
                controller.participantController.notifyParticipantChanged(peer)
            }
            else -> {
                peer.micEnabled = false
                controller.participantController.notifyAudioChanged(peer)
            }
        }
    }

    /**
     * The transport of a direction, made and connected on first use. The work runs on the default
     * dispatcher, whichever thread asked: waiting for the connection must not hold the main thread.
     */
    private suspend fun transport(direction: RtpTransceiverDirection): Transport = withContext(Dispatchers.Default) { mutex.withLock {
        val existing = if (direction == RtpTransceiverDirection.SendOnly) sendTransport else recvTransport
        if (existing != null) return@withLock existing
        val params = TransportParams(emptyList())
        val transport = if (direction == RtpTransceiverDirection.SendOnly) transportFactory.createSendTransport(params) else transportFactory.createRecvTransport(params)
        transport.joinRoom()
        // The transport's events are heard from here on: connect's offer goes out on them at once, and an event nobody hears is lost.
        val events = controller.scope.launch(start = CoroutineStart.UNDISPATCHED) { transport.getEvents().collect { event -> controller.scope.launch { signal(transport, event.command) } } }
        transport.connect()
        // The transport reports its ICE connection on its own coroutine; producing or consuming waits for it.
        try {
            withTimeout(CONNECT_TIMEOUT_MS) { while (!transport.isConnected()) delay(10) }
        } catch (e: TimeoutCancellationException) {
            events.cancel()
            transport.close()
            throw e
        }
        if (direction == RtpTransceiverDirection.SendOnly) {
            sendTransport = transport
            callStats?.setProducerTransport(transport)
        } else {
            recvTransport = transport
            callStats?.setConsumerTransport(transport)
        }
        transport
    } }

    /** Carries a transport's request to the node and hands the node's answer back to it. */
    private suspend fun signal(transport: Transport, command: Command) {
        val answer: Command = when (command) {
            is Command.SetLocalDescription -> {
                val request = CreateTransportRequest(consuming = transport.getDirection() == RtpTransceiverDirection.RecvOnly, description = Description("offer", command.sdp.sdp))
                val response = socketHandler.createWebrtcTransport(request) ?: return
                transport.setTransportId(response.transport_id)
                Command.ConnectAnswer(SessionDescription(SessionDescriptionType.Answer, response.description?.sdp.orEmpty()))
            }
            is Command.Produce -> {
                val payload = command.payload
                @Suppress("UNCHECKED_CAST")
                val appData = payload["appData"] as Map<String, Any?>
                val request = ProduceRequest(
                    transport.getTransportId().orEmpty(),
                    if (payload["kind"] == MediaStreamTrackKind.Video) MediaKind.VIDEO else MediaKind.AUDIO,
                    Description("offer", (payload["offer"] as SessionDescription).sdp),
                    payload["paused"] == true,
                    appData["screenShare"] == true,
                    appData["mid"] as String,
                )
                val response = socketHandler.produce(request) ?: return
                Command.ProduceAnswer(mapOf("answer" to SessionDescription(SessionDescriptionType.Answer, response.description?.sdp.orEmpty()), "producerId" to response.producerId))
            }
            is Command.ConsumePeer -> {
                val requests = command.producers.map {
                    ConsumePeerRequest(it.producingPeerId, it.paused, it.producerId.value, null, it.producingTransportId)
                }
                val response = socketHandler.consume(requests, transport.getTransportId().orEmpty()) ?: return
                val byProducer = command.producers.associateBy { it.producerId.value }
                val consumers = response.consumerIdsMap?.consumers.orEmpty().mapNotNull { (producerId, state) ->
                    val producer = byProducer[producerId] ?: return@mapNotNull null
                    val track = state.producer_track ?: return@mapNotNull null
                    producerId to ConsumerStateObject(
                        state.consumer_id, track.trackId, track.streamId, producer.isScreenShare, producer.paused,
                        if (producer.kind == "video") MediaStreamTrackKind.Video else MediaStreamTrackKind.Audio,
                        producer.producingTransportId, producer.producingPeerId, producer.mimeType,
                    )
                }.toMap()
                Command.ConsumePeerAnswer(consumers, SessionDescription(SessionDescriptionType.Offer, response.description?.sdp.orEmpty()))
            }
            is Command.Renegotiate -> {
                val local = transport.answerRemoteOffer(command.sdp)
                socketHandler.renegotiateSessionDescription(RenegotiateRequest(transport.getTransportId().orEmpty(), Description("answer", local.sdp)))
                Command.RenegotiateAnswer(local)
            }
            else -> return
        }
        reply(transport.getCommands(), CommandEvent(answer))
    }

    /** Answers go out once the transport waits for them, so none is lost. */
    private suspend fun reply(commands: MutableSharedFlow<CommandEvent>, answer: CommandEvent) {
        commands.subscriptionCount.first { it > 0 }
        commands.emit(answer)
    }

    /** The participants and the local participant as the call session updates them. */
    private val roomSession = object : RoomSession {
        override fun participantController() = controller.participantController

        override fun selfController() = controller.selfController()
    }

    /** The media room as the call session drives it. */
    private val mediaHandler = object : MediaHandler {
        override suspend fun addTracks(producers: List<ProducerState>) = this@RoomMediaController.addTracks(producers)

        override suspend fun closePeer(peerId: String) = this@RoomMediaController.closePeer(peerId)

        override suspend fun removePeer(peerId: String, reason: String?) = this@RoomMediaController.removePeer(peerId, reason)

        override suspend fun setTrack(consumer: MediaConsumer, paused: Boolean) = this@RoomMediaController.setTrack(consumer, paused)

        override fun consumerOf(producerId: String): MediaConsumer? = consumers[producerId]
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 10_000L

        /** How often the media room's stream stats are reported. */
        const val STATS_INTERVAL_MS = 3_000L
    }
}
