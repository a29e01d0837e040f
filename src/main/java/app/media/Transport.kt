/*
 * Runs one peer connection, through UnifiedPlanClient, as either a sending or a receiving
 * transport for a HIVE, ROOM_NODE or CF node. Requests go out as CommandEvents on events, and the
 * replies come back on streams (handed out by getCommands), where each call picks its reply by
 * command type. joinRoom must run first: it sets up signaling with TrackHandler and starts the
 * collector that keeps connectionState and the data channels, and produce and consume refuse to
 * run until the state is Connected. Remote tracks and consume requests meet by a "streamId:kind"
 * key, and whichever comes first waits in pendingTracks or trackHandlers for the other.
 */
package app.media

import com.evtavia.webrtckmp.MediaStreamTrack
import com.evtavia.webrtckmp.MediaStreamTrackState
import com.evtavia.webrtckmp.TrackEvent
import com.evtavia.webrtckmp.MediaStreamTrackKind
import com.evtavia.webrtckmp.OfferAnswerOptions
import com.evtavia.webrtckmp.RtpTransceiverDirection
import com.evtavia.webrtckmp.SessionDescription

import events.Command
import events.CommandEvent
import events.ConnectionState
import events.NodeType

import logging.Logger

import media.track.TrackBinding
import media.track.TransceiverConfig
import media.track.UnifiedPlanClient
import media.track.MidOfferRequest

import consumer.ConsumerCreationException
import consumer.ConsumerCreationTaskOptions
import consumer.ConsumerId
import consumer.ConsumerState
import consumer.ConsumerStateObject
import consumer.ConsumerTransceiver
import consumer.MediaConsumer

import producer.Producer
import producer.ProducerId
import producer.ProducerOptions
import producer.ProducerSendParams
import producer.ProducerState

import app.rpc.DCMessage
import app.rpc.RpcDataChannel

import sdp.SdpDocument
import sdp.SdpRtcpfb

import com.evtavia.webrtckmp.DataChannel
import com.evtavia.webrtckmp.RtcStatsReport
import events.StateUpdate
import events.UpdateEvent
import consumer.ConsumerOptions
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal class Transport(private val sfuType: NodeType, private val options: TransportOptions, private val scope: CoroutineScope, private val logger: Logger) {
 private val direction : RtpTransceiverDirection = options.direction
 /**
  * Owns the peer connection; every SDP step, stats read and receiver or transceiver map used below
  * goes through it.
  */
 private var signaling = UnifiedPlanClient(scope, logger, sfuType)
 private val metadata = options.metadata ?: mapOf<String, Any?>()
 /**
  * Replies from the owner (ProduceAnswer, ConnectAnswer, ConsumePeerAnswer, RenegotiateAnswer),
  * read here with first { } filtered by command type.
  */
 private val streams: MutableSharedFlow<CommandEvent> = MutableSharedFlow<CommandEvent>()
 /**
  * Requests and notices for the owner: Produce, ConsumePeer, Renegotiate, SetLocalDescription,
  * SetState, SetProducers, and Connect on close.
  */
 private val events: MutableSharedFlow<CommandEvent> = MutableSharedFlow<CommandEvent>()
 /**
  * Each mutex lets only one produce, or one consume, wait for its reply at a time, because a call
  * takes the first reply of its type on streams.
  */
 private val producerMutex : Mutex = Mutex()
 private val consumerMutex : Mutex = Mutex()
 private val producers : MutableMap<ProducerId, Producer> = mutableMapOf<ProducerId, Producer>()
 private val consumers : MutableMap<ConsumerId, MediaConsumer> = mutableMapOf<ConsumerId, MediaConsumer>()
 private val sessionId: String = options.sessionId
 private var transportId : String? = null
 /**
  * Consume requests still waiting for their track, keyed like handleTrack's key; an entry goes
  * when its handler runs or its 5 second timeout fires.
  */
 private val trackHandlers: MutableMap<String, ConsumerCreator> = mutableMapOf<String,ConsumerCreator>()
 /**
  * Keyed by the remote track's id wrapped as a ConsumerId, and consumeTrack looks it up by
  * options.consumerId, so a hit needs the two ids to be equal.
  */
 private val trackStates = mutableMapOf< ConsumerId?, ConsumerTransceiver>()
 /**
  * Track events that arrived before any consume request for their key, taken out by consumeTrack
  * or on track end.
  */
 private val pendingTracks: MutableMap<String, TrackEvent> = mutableMapOf<String, TrackEvent>()
 private var closed: Boolean = false
 private var connectionState: ConnectionState = ConnectionState.New
 private var retryCount: Int = 0
 private val dataChannelMutex = Mutex()
 /**
  * Both names refer to one map, keyed by channel label, written by TransportEventCollector and
  * read for "events" by createConsumersOverDataChannel, in both cases under dataChannelMutex.
  */
 private val dataChannelMap = mutableMapOf<String, RpcDataChannel>()
 private val dataChannels: MutableMap<String, RpcDataChannel> = dataChannelMap



 /**
  * Parses the current local SDP and returns the SSRC whose a=ssrc value lists the track id among
  * its space-separated words, searching only m-sections whose type equals the kind's lowercased
  * string form. If several lines match, the last one wins because the loop keeps overwriting; no
  * match, or a non-numeric id, gives null.
  */
 private fun findSsrc(track: MediaStreamTrack?): Long? {
    val sdp = signaling.getPeerConnection().localDescription?.sdp!!
    val sessionDescription = SdpDocument(sdp)
    var realSsrCId: Long? = null
    sessionDescription.mediaDescriptions.forEach { media ->
      val mediaType = media.mline?.type
      val trackKind = track?.kind.toString().lowercase()
      if (mediaType == trackKind) {
      val ssrcAttributes = media.ssrcs

        ssrcAttributes.forEach { attr ->
          val msid = attr.value?.split(" ")
          if (msid?.contains(track?.id) == true) {
            realSsrCId = attr.id.toLongOrNull()
          }
        }
      }
    }
    return realSsrCId
  }



/**
 * Starts a collector in scope on the consumer's observer; each event that passes
 * DataProducerFilter drops the consumer from consumers and its transceiver from
 * signaling.transceivers by localId.
 */
private fun removeConsumer(consumer: MediaConsumer, scope: CoroutineScope)
{
   consumer.observer
   .filter(DataProducerFilter())
   .onEach {
   consumers.remove(ConsumerId(consumer.id))
   signaling.transceivers.remove(consumer.localId)
   }.launchIn(scope)
}


  /**
   * HIVE and ROOM_NODE build the key from the first stream id, and CF builds it from the transceiver's mid.
   * The key must match consumeTrack's streamId:kind. A track nobody is waiting for is parked in
   * pendingTracks, and a handler is removed once it has run.
   */
  private suspend fun handleTrack(track: TrackEvent) {
  val trackKey = when (sfuType) {
      NodeType.HIVE, NodeType.ROOM_NODE -> track.streams[0].id + ":" + track.track?.kind
      NodeType.CF -> track.transceiver.mid + ":" + track.track?.kind
    }
  // The track's own id is the trackStates key, so a null track leaves this null.
  val consumerId = track.track?.id?.let { ConsumerId(it) }
    val endedFlow = track.track?.onEnded
    // The ended listener clears both the stored transceiver and any parked event under this key,
    // so a later consume cannot pick up a dead track.
    endedFlow?.onEach {
    trackStates.remove(consumerId)
    pendingTracks.remove(trackKey)
    }?.launchIn(scope)
    val transceiver = ConsumerTransceiver(track.transceiver.mid, track.receiver, track.track, track.receiver.parameters)
    // This throws when track.track is null, after the ended listener has already been attached.
    trackStates[consumerId!!] = transceiver
  val trackHandler = trackHandlers[trackKey]
    if (trackHandler === null) {
      logger.error("RtkMediaClient: Transport - ${sfuType.name}: Track event handler not found for key = ${trackKey}")
      pendingTracks[trackKey] = track
    } else {
      // Runs inline in the track callback and completes that request's consumer task.
      trackHandler.invokeTyped(transceiver)
      trackHandlers.remove(trackKey)
    }
}

    private suspend fun applyRemoteDescription(sdp: SessionDescription) {
    signaling.getPeerConnection().setRemoteDescription(sdp)
    }

 private suspend fun applyLocalDescription(sdp: SessionDescription) {
    signaling.getPeerConnection().setLocalDescription(sdp)
    }

  /**
   * Sets the remote offer, builds an answer, rewrites its audio sections and applies the rewritten
   * SDP as the local description, so the caller gets exactly what was set locally.
   */
  suspend fun answerRemoteOffer(offer: SessionDescription): SessionDescription {
    applyRemoteDescription(offer)
    val answer = signaling.getPeerConnection().createAnswer(OfferAnswerOptions())
    val sessionDescription = SdpDocument(answer.sdp)
    // Audio sections get a NACK rtcp-fb entry for their payload type unless one is present.
    val mediaDescriptions = sessionDescription.mediaDescriptions.map { media ->
      if (media.mline?.type == "audio") {
        // Each audio section's extra attributes are emptied before serializing; other sections
        // pass through unchanged.
        media.extraAttributes = ArrayList()
        val hasNack = media.rtcpFb.any { it.type == "nack" }
        // For CF, only the first payload type gets NACK, so "111 0" gives "111". HIVE and
        // ROOM_NODE also take the first payload type.
        val payloads = media.mline!!.payloads
        val payloadType = when (sfuType) {
          NodeType.HIVE, NodeType.ROOM_NODE -> payloads.split(" ").first()
          NodeType.CF -> payloads.split(" ").first()
        }
        // The payload type is parsed as base 10 and printed back, so "0111" becomes "111" and a
        // non-numeric value throws NumberFormatException.
        val nack = SdpRtcpfb(payloadType.toInt(10).toString(), "nack", null)
        if (!hasNack) {
          media.rtcpFb.add(nack)
        }
      }
      media
    }
    sessionDescription.mediaDescriptions = mediaDescriptions.toMutableList()
    val localAnswer = SessionDescription(answer.type, sessionDescription.serialize())
    applyLocalDescription(localAnswer)
    return localAnswer
  }


  fun getDirection(): RtpTransceiverDirection {
  return direction
  }

  fun getCommands(): MutableSharedFlow<CommandEvent> {
  return streams
  }

  fun getSignaling(): UnifiedPlanClient {
  return signaling
  }

  fun getSessionId(): String {
  return sessionId
  }

  fun getEvents(): MutableSharedFlow<CommandEvent> {
  return events
  }
/**
 * Throws once closed; otherwise returns the signaling stats as a one-element list, or an empty
 * list when getStats gives no RtcStatsReport.
 */
suspend fun restartIce(): List<RtcStatsReport> {
    if (closed) {
    throw IllegalStateException("closed")
    }
    return listOfNotNull(signaling.getStats() as? RtcStatsReport)
  }

/**
 * Sets up the peer connection with this transport's direction, ICE settings, attributes and
 * TrackHandler, then starts a coroutine in scope that collects signaling updates until the scope
 * ends. connectionState changes only through that collector.
 */
suspend fun joinRoom() {
    signaling.initialize(TransceiverConfig(options.direction, options.iceServers, options.iceTransportPolicy, options.attributes, options.extra, TrackHandler(this)))
    scope.launch { signaling.events.collect(TransportEventCollector(this@Transport))
    }
  }

  fun getTransportId(): String?{
  return transportId
  }

  fun setTransportId(id: String?) {
  transportId = id
  }

  fun getConnectionState(): ConnectionState {
  return connectionState
  }

fun isConnected(): Boolean {
      return connectionState == ConnectionState.Connected
  }

/**
 * Under producerMutex, checks in order for a missing track, a wrong direction, an ended track and
 * a lost connection. It then has signaling add the track and make an offer, emits Produce, waits
 * for the next ProduceAnswer and applies the server answer through the offer callback. Last it
 * builds the Producer and keeps it by id.
 */
suspend fun produce(params: ProducerSendParams): Producer {
    producerMutex.withLock {
      if (params.track == null) {
      throw Exception("TypeError: Missing Track")
      }

      if (direction !== RtpTransceiverDirection.SendOnly) {
      throw UnsupportedOperationException("Not a sending transport")
      }

      if (params.track.readyState is MediaStreamTrackState.Ended) {
      throw IllegalStateException("Track ended")
      }

      if (!isConnected()) {
      throw IllegalStateException("Transport not connected")
      }

      val mimeTypes = params.codecs ?: emptyList()
      val headerExtensions = params.headerExtensions
      var screenShare = false
    // Only a Boolean true under "screenShare" counts; the string "true" does not.
    if (params.appData?.get("screenShare") == true)
    {
      screenShare = true
    }
      val rtpTrack = TrackBinding(params.track, params.stream, screenShare, mimeTypes, headerExtensions = headerExtensions)
      val offer: MidOfferRequest =  signaling.sendMedia(rtpTrack)
      val offerAppdata = mutableMapOf<String, Any?>()
      // mid is put in first, so an appData entry named "mid" overwrites it.
      offerAppdata["mid"] = offer.mid
      params.appData?.let { offerAppdata.putAll(it) }

    events.emit(CommandEvent(Command.Produce(
        mapOf<String,Any?>(
        "offer" to offer.offerSdp,
        "kind" to params.track.kind,
        "paused" to (params.disableTrackOnPause?:false && !params.track.enabled),
        "appData" to offerAppdata
        ,"codecOptions" to headerExtensions,
        "producingTransportId" to transportId
    ))))

      val answer = streams.first { it.command is Command.ProduceAnswer }.command as Command.ProduceAnswer
      val serverSdp = answer.payload["answer"] as SessionDescription
      val producerIdValue = answer.payload["producerId"] as String
      val producerId =  ProducerId(producerIdValue)
      // The callback applies the server's answer; its result, cast to String, goes into
      // ProducerOptions.
      val answerResult = offer.callback(serverSdp) as String
      val producer = Producer(
       ProducerOptions(
      producerId,
      answerResult,
      params.track,
      params.stopTracks?:true,
      params.disableTrackOnPause?:true,
      params.zeroRtpOnPause?:false,
      signaling,params.appData?:emptyMap() ),
        scope = scope,
        logger = logger
      )
      logger.info("RtkMediaClient: Transport - ${sfuType.name}: ${producer.kind} producer created ${producer.id.toString()}")

      producers[producerId] = producer
      // The producer is in the map before SetProducers goes out.
      events.emit(CommandEvent(Command.SetProducers(listOf(producer))))
      return producer
    }
}


  /**
   * Starts one consume task per entry, in list order, from its options, without consumerMutex or
   * the closed and connection checks that consume makes.
   */
  suspend fun consumeTracks(list: List<ConsumerCreationException>): MutableList<CompletableDeferred<Any>> {
    val trackTasks = mutableListOf<CompletableDeferred<Any>>()
     list.forEach { consumerCreationDetails ->
      val task: CompletableDeferred<Any> = consumeTrack(consumerCreationDetails.options)
      trackTasks.add(task)
    }
    return trackTasks
  }

  /**
   * Under consumerMutex, checks closed, direction and connection, then gets consumer details from
   * the node and starts one consumeTrack task for each. HIVE and ROOM_NODE ask over the "events"
   * data channel; CF trades ConsumePeer and Renegotiate commands with the owner. The returned
   * deferreds complete later, when the tracks arrive or time out.
   */
  suspend fun consume(producers: List<ProducerState>): List<CompletableDeferred<Any>> {
    consumerMutex.withLock {
      logger.info("RtkMediaClient: Transport - ${sfuType.name}: consume() with producers = ${producers.toString()}")

      if (closed) {
      throw IllegalStateException("closed")
      }

      if (direction !== RtpTransceiverDirection.RecvOnly) {
      throw UnsupportedOperationException("Not a receiving transport")
      }

      if (!isConnected()) {
      throw IllegalStateException("Transport not connected")
      }

      val consumerTasks = mutableListOf<CompletableDeferred<Any>>()
      val producersMap = mutableMapOf<ProducerId, ProducerState>()
      when (sfuType) {
      NodeType.HIVE, NodeType.ROOM_NODE -> {
    // Later entries with the same producer id replace earlier ones.
    producers.forEach { producer -> producersMap[producer.producerId] = producer }
    val consumerStateMap = mutableMapOf<ProducerId, ConsumerStateObject>()
    val consumersStateResponse = createConsumersOverDataChannel(producers)
    if (consumersStateResponse == null) {
    throw Exception("Consumer creation over DC failed")
    }
    logger.info("RtkMediaClient: Transport - ${sfuType.name}: Consumers created over DC ${consumersStateResponse.toString()}")

    // Reply entries whose producer was not requested are dropped, and if two consumers name one
    // producer the later one replaces the earlier.
    consumersStateResponse.forEach { (consumerId, consumerMetaRet) ->
    val producer: ProducerState? = producersMap[consumerMetaRet.producerId]
    if (producer != null) {
    val producerId = consumerMetaRet.producerId
    consumerStateMap[producerId] = ConsumerStateObject(
      consumerId = consumerId.value,
      trackId = consumerMetaRet.trackId,
      streamId = consumerMetaRet.streamId,
      paused = producer.paused,
      screenShare = producer.isScreenShare,
      kind = if (producer.kind == "video") MediaStreamTrackKind.Video else MediaStreamTrackKind.Audio,
      producingTransportId = producer.producingTransportId,
      producingPeerId = producer.producingPeerId,
      mimeType = producer.mimeType
    )
    }
    }

    consumerStateMap.forEach { (producerIdFromConsumer, consumerStateObj) ->
    val producer = producersMap[producerIdFromConsumer]
    if (producer == null) {
    logger.warn("unknown entry in create consumer response, producerId: $producerIdFromConsumer")
    return ArrayList()
    }

    val consumerOptions = ConsumerCreationTaskOptions(
      consumerId = consumerStateObj.consumerId,
      trackId = consumerStateObj.trackId,
      streamId = consumerStateObj.streamId,
      screenShare = consumerStateObj.screenShare,
      paused = consumerStateObj.paused,
      kind = consumerStateObj.kind,
      producingPeerId = producer.producingPeerId,
      mimeType = consumerStateObj.mimeType,
      producingTransportId = consumerStateObj.producingTransportId,
      producerId = producerIdFromConsumer.value,
      appData = mutableMapOf("screenShare" to consumerStateObj.screenShare)
    )
    consumerTasks.add(consumeTrack(consumerOptions))
    }
    }
   NodeType.CF -> {
   // CF path: the owner's ConsumePeerAnswer supplies the consumer details and an SDP, which goes
   // back out as Renegotiate; the RenegotiateAnswer is only logged.
   events.emit(CommandEvent(Command.ConsumePeer(producers)))
   val consumePeerAnswer = streams.first { it.command is Command.ConsumePeerAnswer }.command as Command.ConsumePeerAnswer
   consumePeerAnswer.consumers.forEach { (producerIdFromConsumer, consumerStateObj) ->
    val consumerOptions = ConsumerCreationTaskOptions(
      consumerId = consumerStateObj.consumerId,
      trackId = consumerStateObj.trackId,
      streamId = consumerStateObj.streamId,
      screenShare = consumerStateObj.screenShare,
      paused = consumerStateObj.paused,
      kind = consumerStateObj.kind,
      producingPeerId = consumerStateObj.producingPeerId,
      mimeType = consumerStateObj.mimeType,
      producingTransportId = consumerStateObj.producingTransportId,
      producerId = producerIdFromConsumer,
      appData = mutableMapOf("screenShare" to consumerStateObj.screenShare)
    )
    // Tasks are registered before Renegotiate is emitted, so tracks raised by that renegotiation
    // find a waiting handler instead of being parked.
    consumerTasks.add(consumeTrack(consumerOptions))
   }
   events.emit(CommandEvent(Command.Renegotiate(consumePeerAnswer.sdp)))
   val renegotiateAnswer = streams.first { it.command is Command.RenegotiateAnswer }.command as Command.RenegotiateAnswer
   logger.info("RtkMediaClient: Transport - ${sfuType.name}: Renegotiate answer $renegotiateAnswer")
      }
   }
      return consumerTasks
    }
  }

  /**
   * A second call returns at once. Signaling closes first, then each producer and each consumer
   * from a copy of its map, so the loops don't depend on the maps staying unchanged while members
   * close. Track bookkeeping is cleared and Connect is emitted last.
   */
  suspend fun close() {
    if (closed) return
    logger.info("RtkMediaClient: Transport - ${sfuType.name}: close()")
    closed = true

    signaling.close()

    val producersCopy = ArrayList(producers.values)
    for (producer in producersCopy) {
    producer.close("transport closed")
    }
    producersCopy.clear()

  val consumersCopy = ArrayList(consumers.values)
    for (consumer in consumersCopy) {
    consumer.close("transport closed")
    }
    consumersCopy.clear()
    trackStates.clear()
    trackHandlers.clear()

    events.emit(CommandEvent(Command.Connect()))
  }



  /**
   * Gets an offer from signaling, emits it as SetLocalDescription, waits for ConnectAnswer and
   * hands its SDP to the offer callback. Any Exception is logged at info level and swallowed, so
   * the caller sees no failure.
   */
  suspend fun connect() {
    logger.info("RtkMediaClient: Connecting ${sfuType.name} transport: ${this}.id");
    try {
      val offer = signaling.connect()
      events.emit(CommandEvent(Command.SetLocalDescription(offer.offerSdp)))
      val answer = streams.first { it.command is Command.ConnectAnswer }.command as Command.ConnectAnswer
      offer.callback(answer.sdp)
    } catch (error: Exception) {
    logger.info("RtkMediaClient: Transport - ${sfuType.name}: Failed to connect - $error");
    }
  }

fun isClosedState(): Boolean = closed

   /**
    * Returns a deferred that completes with a MediaConsumer, or with a ConsumerCreationException
    * holding the options. The first path is a transceiver already in trackStates for this consumer
    * id, the second is an event parked in pendingTracks under the key, and failing both a
    * ConsumerCreator waits in trackHandlers.
    */
   private suspend fun consumeTrack(options: ConsumerCreationTaskOptions): CompletableDeferred<Any> {
    // For example streamId "s1" and a video kind give "s1:" plus the kind's string form, which
    // must equal the key that handleTrack built.
    val trackKey = options.streamId + ":" + options.kind;
   val consumerCreationException = ConsumerCreationException(options)
    val taskFromConsumeTrack: CompletableDeferred<Any> = CompletableDeferred()
    // Fails the task as retryable when no track arrives within 5 seconds.
    val timeoutJob = scope.launch {
    delay(5000)
     // ConsumerCreator cancels this job first, which interrupts delay, so the retryable failure
     // below happens only when no handler ran within 5 seconds.
     if (isActive) {
      trackHandlers.remove(trackKey)
      consumerCreationException.retryable = true
      taskFromConsumeTrack.complete(consumerCreationException)

     }
    };
    val handlerForAnyTracks = ConsumerCreator(timeoutJob, taskFromConsumeTrack, consumerCreationException, this, options)

    val trackState = trackStates[ConsumerId(options.consumerId)]
    if (trackState !== null) {
     // A known transceiver with no track or RTP parameters leaves the task pending, and the
     // timeout then fails it as retryable after 5 seconds.
     if (trackState.track === null || trackState.rtpParameters === null) {
     return taskFromConsumeTrack
    }
     handlerForAnyTracks.invokeTyped(trackState)
    } else {
     val pendingTrack = pendingTracks[trackKey]
      if (pendingTrack === null) {
       trackHandlers.put(trackKey, handlerForAnyTracks)
       return taskFromConsumeTrack
      } else {
      // Removed before use so one parked event feeds only one consumer.
      pendingTracks.remove(trackKey)
      val trackTransceiver =  ConsumerTransceiver(pendingTrack.transceiver.mid, pendingTrack.receiver, pendingTrack.track, pendingTrack.receiver.parameters);
        handlerForAnyTracks.invokeTyped(trackTransceiver)
      }
    }
    return taskFromConsumeTrack
   }

   /**
    * Sends one create_consumer request on the "events" data channel and maps the reply by consumer
    * id. It returns null when that channel is not registered yet, when producers is empty or when
    * the request throws, and consume then throws.
    */
   private suspend fun createConsumersOverDataChannel(producers: List<ProducerState>): Map<ConsumerId, ConsumerState>? {
    val eventsChannel = dataChannelMutex.withLock {
    dataChannels["events"]
    }

    if (eventsChannel == null) {
    logger.info("createConsumersOverDataChannel: events datachannel not ready");
    return null
    }

      if (producers.isEmpty()) {
      logger.info("createConsumersOverDataChannel: one of producer id or publisher id is required");
      return null
      }

    // For example one video producer gives
    // {"producers":[{"producerId":"p1","producingTransportId":"t1","preferredCodec":{"video":"<mimeType>"}}]}.
    val producersPayload = buildJsonObject {
       putJsonArray("producers") {
       producers.forEach { producer ->
       addJsonObject {
         put("producerId", producer.producerId.value)
         put("producingTransportId", producer.producingTransportId)
         putJsonObject("preferredCodec") {
           put(producer.kind, producer.mimeType)
         }
       }
       }
       }
    }
    logger.info("createConsumersOverDataChannel: producersPayload: ${producersPayload}");

    val req = DCMessage(type = "create_consumer", payload = producersPayload);
    logger.info("createConsumersOverDataChannel: sending create_consumer request: ${req.toString()}");

    val dcRes : DCMessage
    try {
    dcRes = eventsChannel.request(req);
    } catch (e: Exception) {
    logger.warn("Transport.createConsumersOverDataChannel::create_consumer request failed: " + e.message);
    return null
    }

    // Each reply key is a consumer id; a missing trackId, producerId or streamId becomes "", and a
    // value that is not a JSON object throws.
    val result = dcRes.payload.map { (key, value) ->
      val consumerId = ConsumerId(key)
   val jsonObj = value.jsonObject
      val trackId = (jsonObj["trackId"]?.jsonPrimitive?.content ?: "")
      val producerId = (jsonObj["producerId"]?.jsonPrimitive?.content ?: "")
      val checkProdId = ProducerId(producerId)
      val streamId = jsonObj["streamId"]?.jsonPrimitive?.content ?: ""

      consumerId to ConsumerState(
       producerId = checkProdId,
       consumerId = consumerId,
       trackId = trackId,
       streamId = streamId
      )
   }
    val groupedByConsumerId: Map<ConsumerId, ConsumerState> = result.toMap()
    return groupedByConsumerId
   }


  /** Hands each track event of the peer connection to [handleTrack]. */
  private class TrackHandler(private val transport: Transport) : suspend (TrackEvent) -> Unit {
    override suspend fun invoke(track: TrackEvent) = transport.handleTrack(track)
  }

  /** The signaling's updates as the transport keeps them: its connection state, told on as SetState, and the data channels the node opens. */
  private class TransportEventCollector(private val transport: Transport) : FlowCollector<UpdateEvent> {
    override suspend fun emit(value: UpdateEvent) {
      when (val update = value.event) {
        is StateUpdate.StateChanged -> {
          // State is stored before SetState goes out, so listeners that call getConnectionState or
          // isConnected see the new value.
          transport.connectionState = update.state
          transport.events.emit(CommandEvent(Command.SetState(update.state)))
        }
        is StateUpdate.MapUpdated -> {
          // Updates with no DataChannel under "channel" are ignored.
          val channel = update.map["channel"] as? DataChannel ?: return
          // getOrPut keeps the first wrapper for a label; a later channel with the same label is
          // not wrapped again.
          transport.dataChannelMutex.withLock { transport.dataChannels.getOrPut(channel.label) { RpcDataChannel(channel, transport.logger) } }
        }
        else -> {}
      }
    }
  }

  /** Makes the consumer of the track that arrived for [options], keeps it, and completes the consume task with it. */
  private class ConsumerCreator(
    private val timeoutJob: Job,
    private val task: CompletableDeferred<Any>,
    private val exception: ConsumerCreationException,
    private val transport: Transport,
    private val options: ConsumerCreationTaskOptions,
  ) {
    /**
     * Cancels the timeout first so it cannot also complete the task. A transceiver without a track
     * completes the task with the exception, leaving its retryable flag as it is.
     */
    suspend fun invokeTyped(transceiver: ConsumerTransceiver) {
      timeoutJob.cancel()
      val track = transceiver.track
      if (track == null) {
        task.complete(exception)
        return
      }
      val consumer = MediaConsumer(
        ConsumerOptions(options.consumerId, options.producerId, options.producingPeerId, options.producingTransportId, options.kind, options.paused,
          options.mimeType, options.appData, transceiver.mid, transport.signaling, track, false, null),
        transport.scope, transport.logger
      )
      // The consumer is stored, and its receiver is put in by mid, before the task completes, so
      // the caller gets a consumer that is already tracked; removeConsumer takes it out again on
      // its close event.
      transport.consumers[ConsumerId(consumer.id)] = consumer
      transport.signaling.receivers[transceiver.mid] = transceiver.receiver
      transport.removeConsumer(consumer, transport.scope)
      task.complete(consumer)
    }
  }

  /** A consumer's close. */
  private class DataProducerFilter : suspend (CommandEvent) -> Boolean {
    override suspend fun invoke(event: CommandEvent) = event.command is Command.Connect
  }
}
