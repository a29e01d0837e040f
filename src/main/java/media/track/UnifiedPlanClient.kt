/*
 * Wraps one WebRTC peer connection as a handler that either sends or receives, with the direction
 * fixed by init. init must run first. It builds the connection from the config and starts
 * collectors that turn ICE, candidate, negotiation, gathering and data-channel callbacks into
 * UpdateEvent values on the events flow. Each sending method changes transceivers, creates an
 * offer and sets it as the local description. It then returns a request whose callback applies the
 * remote answer and updates the transceiver map. sendMedia also rewrites the offered SDP so that
 * each media section of the track's kind carries a single allowed codec.
 */
package media.track

import events.ConnectionState
import events.NodeType
import events.StateUpdate
import events.UpdateEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.Logger
import sdp.SdpFmtp as Fmtp
import sdp.SdpDocument
import com.evtavia.webrtckmp.BundlePolicy
import com.evtavia.webrtckmp.DataChannel
import com.evtavia.webrtckmp.IceConnectionState
import com.evtavia.webrtckmp.IceGatheringState
import com.evtavia.webrtckmp.IceServer
import com.evtavia.webrtckmp.IceTransportPolicy
import com.evtavia.webrtckmp.SessionDescription
import com.evtavia.webrtckmp.MediaStreamTrackKind as MediaKind
import com.evtavia.webrtckmp.MediaStreamTrack as MediaTrack
import com.evtavia.webrtckmp.OfferAnswerOptions as OfferOptions
import com.evtavia.webrtckmp.PeerConnection
import com.evtavia.webrtckmp.RtcConfiguration
import com.evtavia.webrtckmp.RtcpMuxPolicy
import com.evtavia.webrtckmp.RtpTransceiverInit as TransceiverInit
import com.evtavia.webrtckmp.RtpTransceiverDirection as TransportDirection
import com.evtavia.webrtckmp.onDataChannel
import com.evtavia.webrtckmp.onIceCandidate
import com.evtavia.webrtckmp.onIceConnectionStateChange
import com.evtavia.webrtckmp.onIceGatheringState
import com.evtavia.webrtckmp.onNegotiationNeeded
import com.evtavia.webrtckmp.onTrack

/**
 * The sfu node type decides in addSender whether the first offer carries a data channel or a bare
 * send-only video transceiver. Every flow collector started here is launched into coroutineScope.
 */
internal class UnifiedPlanClient(private val coroutineScope: CoroutineScope, private val logger: Logger, private val sfu : NodeType) : MediaClient() {

    /**
     * Assigned only in init. Every member except close reads it without a check, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var _pc : PeerConnection
    /**
     * Set once in init from the config and read by the two direction checks, so one instance stays
     * either send-only or receive-only.
     */
    private lateinit var _direction: TransportDirection
    /**
     * With no replay or buffer, emit suspends until every current collector has taken the value. A
     * value emitted while nothing collects is dropped.
     */
    val events = MutableSharedFlow<UpdateEvent>()

    /**
     * Each subscription is launched into coroutineScope and runs until that scope ends. close only
     * closes the connection and leaves these collectors running.
     */
    private fun observePeerConnection() {
        _pc.onIceConnectionStateChange.onEach {
            logger.v("RtkMediaClient: MediaUnifiedPlan: IceConnectionStateChange: ${it.name}")

            // Connected and Completed both map to Connected, and Checking maps to Connecting. Any
            // other state, such as New, is only logged.
            when (it) {
                IceConnectionState.Checking -> events.emit(UpdateEvent(StateUpdate.StateChanged(ConnectionState.Connecting)))
                IceConnectionState.Connected -> events.emit(UpdateEvent(StateUpdate.StateChanged(ConnectionState.Connected)))
                IceConnectionState.Completed -> events.emit(UpdateEvent(StateUpdate.StateChanged(ConnectionState.Connected)))
                IceConnectionState.Failed -> events.emit(UpdateEvent(StateUpdate.StateChanged(ConnectionState.Failed)))
                IceConnectionState.Disconnected -> events.emit(UpdateEvent(StateUpdate.StateChanged(ConnectionState.Disconnected)))
                IceConnectionState.Closed -> events.emit(UpdateEvent(StateUpdate.StateChanged(ConnectionState.Closed)))
                else -> logger.v("Unknown IceConnectionState")
            }

        }.launchIn(coroutineScope)

        _pc.onIceCandidate.onEach {
            logger.v("RtkMediaClient: MediaUnifiedPlan: IceCandidate: ${it.candidate}")

            events.emit(UpdateEvent(StateUpdate.CandidateAdded(it)))
        }.launchIn(coroutineScope)

        _pc.onNegotiationNeeded.onEach {
            logger.v("RtkMediaClient: MediaUnifiedPlan: NegotiationNeeded")

            // No offer is built here; the event only asks the collector side to reset.
            events.emit(UpdateEvent(StateUpdate.Clear))
        }.launchIn(coroutineScope)

        _pc.onIceGatheringState.onEach {
            logger.v("RtkMediaClient: MediaUnifiedPlan: IceGatheringState: ${it.name}")

            // Only Gathering and Complete are forwarded; any other gathering state is ignored.
            when(it) {
                IceGatheringState.Gathering -> events.emit(UpdateEvent(StateUpdate.TransportUpdated(IceGatheringState.Gathering)))
                IceGatheringState.Complete -> events.emit(UpdateEvent(StateUpdate.TransportUpdated(IceGatheringState.Complete)))
                else -> {}
            }
        }.launchIn(coroutineScope)

        // Four collectors are launched for every channel the remote side opens, and they live as
        // long as coroutineScope.
        _pc.onDataChannel.onEach { dc ->
            dc.onOpen.onEach {
                logger.v("RtkMediaClient: MediaUnifiedPlan: Data channel open: ${dc.label}")
            }.launchIn(coroutineScope)

            dc.onClose.onEach {
                logger.v("RtkMediaClient: MediaUnifiedPlan: Data channel closed")
            }.launchIn(coroutineScope)

            dc.onError.onEach {
                logger.v("RtkMediaClient: MediaUnifiedPlan: Data channel error: ${it} for ${dc.label}")
            }.launchIn(coroutineScope)

            dc.onMessage.onEach {
                val label = dc.label
                logger.v("RtkMediaClient: MediaUnifiedPlan: Data channel message: ${it} for $label")

                // The message bytes are decoded as UTF-8 text. The channel object travels with
                // them under the key "channel", so the receiver can reply on it.
                events.emit(UpdateEvent(StateUpdate.MapUpdated(mapOf("channel" to dc, "message" to it.decodeToString()))))
            }.launchIn(coroutineScope)
        }.launchIn(coroutineScope)
    }

    /**
     * init must have set the direction first; on a send-only handler this throws before any stats
     * lookup.
     */
    private fun checkRecvDirection() {
        if (_direction != TransportDirection.RecvOnly) throw Exception("Method can just be called for handlers with recv direction");
    }

    private fun checkSendDirection() {
        if (_direction != TransportDirection.SendOnly) throw Exception("Method can just be called for handlers with send direction")
    }

    // Stats

    override fun getProtocolName(): String {
        return "UnifiedPlan"
    }

    /**
     * Looks the receiver up by track id, and throws when no receiver is registered under that id.
     */
    override suspend fun getReceiverStats(trackId: String): Any? {
        checkRecvDirection()

        val receiver = receivers[trackId] ?: throw Exception("Associated RtpReceiver not found")
        return _pc.getReceiverStats(receiver)
    }

    override suspend fun getSenderStats(trackId: String): Any? {
        checkSendDirection()

        val sender = transceivers[trackId] ?: throw Exception("Associated RtpTransceiver not found")
        return _pc.getSenderStats(sender.sender)
    }

    // Senders

    override suspend fun replaceTrack(localId: String, track: MediaTrack?) {
        checkSendDirection()

        // A null track is only logged and the sender keeps its current track, unlike stopSending,
        // which detaches it.
        if (track != null) {
            logger.v("RtkMediaClient: MediaUnifiedPlan: replaceTrack() with localId=${localId}, trackId=${track.id}")

            val sender = transceivers[localId] ?: throw Exception("Associated RtpTransceiver not found")
            sender.sender.replaceTrack(track)
        } else {
            logger.v("RtkMediaClient: MediaUnifiedPlan: replaceTrack() localId=${localId} with no track")
        }
    }

    /**
     * The steps run in this order: detach the track, remove it from the connection, mark the
     * transceiver Inactive, and only then build the offer, so the offer reflects the stopped
     * sender.
     */
    override suspend fun stopSending(localId: String): OfferRequest {
        checkSendDirection()
        logger.v("RtkMediaClient: MediaUnifiedPlan: stopSending for localId: $localId")

        val sender = transceivers[localId] ?: throw Exception("Associated RtpTransceiver not found")
        sender.sender.replaceTrack(null)
        _pc.removeTrack(sender.sender)
        sender.setDirection(TransportDirection.Inactive)
        val offer = _pc.createOffer(OfferOptions())
        _pc.setLocalDescription(offer)

        return OfferRequest(
            offer
        ) { answer ->
            _pc.setRemoteDescription(answer)

            // The entry is dropped only after the answer is applied. Until then the transceiver
            // stays registered, and getSenderStats still finds it.
            transceivers.remove(localId)
        }
    }

    // General

    override suspend fun init(config: TransceiverConfig) {
        logger.v("RtkMediaClient: MediaUnifiedPlan: init()")

        // Stored before the connection exists so that the direction checks hold for the handler's
        // whole life.
        _direction = config.direction

        // Attribute values take precedence when their type matches. If attributes holds
        // "iceServers" as a list, it wins over config.iceServers; otherwise config.iceServers is
        // used, and if that is null the list is empty.
        val iceServers = config.attributes?.get("iceServers").let {
            (it as? List<IceServer>) ?: config.iceServers ?: listOf()
        }
        val iceTransportPolicy = config.attributes?.get("iceTransportPolicy").let {
            (it as? IceTransportPolicy) ?: config.iceTransportPolicy ?: IceTransportPolicy.All
        }
        val bundlePolicy = config.attributes?.get("bundlePolicy").let {
            (it as? BundlePolicy) ?: BundlePolicy.MaxBundle
        }
        val rtcpMuxPolicy = config.attributes?.get("rtcpMuxPolicy").let {
            (it as? RtcpMuxPolicy) ?: RtcpMuxPolicy.Require
        }

        val rtcConfiguration = RtcConfiguration(
            bundlePolicy = bundlePolicy,
            iceServers = iceServers,
            iceTransportPolicy = iceTransportPolicy,
            rtcpMuxPolicy = rtcpMuxPolicy
        )

        _pc = PeerConnection(rtcConfiguration)

        // Subscribed right after construction, before the other observers, and every track event
        // is forwarded unchanged to the config's handler.
        _pc.onTrack.onEach {
            logger.v("RtkMediaClient: MediaUnifiedPlan: Received track event")

            config.onTrackHandler(it)
        }.launchIn(coroutineScope)

        observePeerConnection()
    }

    override suspend fun addSender() : OfferRequest {
        var dc : DataChannel? = null
        // HIVE and ROOM_NODE get a data channel so the offer has something to negotiate. CF
        // instead gets a send-only video transceiver with no track, and dc stays null.
        when(this.sfu) {
            NodeType.HIVE, NodeType.ROOM_NODE -> {
                dc = _pc.createDataChannel("dyte")
            }
            NodeType.CF -> {
                _pc.addTransceiver(null, MediaKind.Video, TransceiverInit(TransportDirection.SendOnly, listOf(), listOf()))
            }
        }

        val offer = _pc.createOffer(OfferOptions())
        _pc.setLocalDescription(offer)


        return OfferRequest(offer, {
            _pc.setRemoteDescription(it)
            // The channel only serves the first negotiation and is closed once the answer is
            // applied. In the CF case dc is null and nothing is closed.
            dc?.close()
        })
    }

    override suspend fun sendMedia(binding: TrackBinding) : MidOfferRequest {
        logger.v("RtkMediaClient: MediaUnifiedPlan: Send for ${binding.track.kind}")

        checkSendDirection()

        // The track is added with its own stream and the binding's codec list, or an empty list
        // when that list is null.
        val sender = _pc.addTransceiver(
            binding.track,
            binding.track.kind,
            TransceiverInit(TransportDirection.SendOnly,   listOf(binding.stream),   binding.codecs?:listOf()))!!

        val offer = _pc.createOffer(OfferOptions())

        // The connection keeps the unmodified offer as its local description. Only the request
        // returned to the caller carries the rewritten SDP.
        _pc.setLocalDescription(offer)

        // Apply additional SDP munging if necessary
        val answerDescription = if (binding.headerExtensions?.any { it.name == "opus" } ?: false) {
            // When an extension is named opus, "minptime=10;useinbandfec=1" becomes
            // "minptime=10;useinbandfec=1;usedtx=1", and the line "a=rtcp-fb:111 nack" is appended
            // at the end of the SDP.
            SessionDescription(offer.type, offer.sdp
                .replace("minptime=10;useinbandfec=1", "minptime=10;useinbandfec=1;usedtx=1") + "a=rtcp-fb:111 nack\r\n")
        } else null

        val description = SdpDocument(answerDescription?.sdp ?: offer.sdp)

        // Negotiation callback: applies the answer and registers the transceiver under its mid
        val onAccepted: suspend (SessionDescription) -> String = { answer ->
            _pc.setRemoteDescription(answer)
            transceivers[sender.mid] = sender
            sender.mid
        }

        val mediaExtensions = binding.headerExtensions?.map { it.name }

        // When headerExtensions is null, no media section is narrowed and the SDP goes out as
        // parsed.
        if (mediaExtensions != null) {

            // The edits take effect by assigning fields on each media object, which
            // description.serialize() reads later.
            description.mediaDescriptions.map { media ->
                val mediaType = media.mline?.type

                // Check if the media type matches the expected type
                if (mediaType == binding.track.kind.toString().lowercase()) {
                    // Filter rtp to retain only those that match the allowed extensions
                    val validRtp = media.rtp.filter { it.codec in mediaExtensions }

                    // Narrow the media to each valid rtp entry in turn, with its rtcp and fmtp entries
                    for (rtp in validRtp) {
                        // Each pass overwrites rtp, rtcpFb and fmtp, so only the last
                        // allowed codec in SDP order remains. With VP8 then H264 both allowed, the
                        // section ends up holding only H264.
                        val rtcpList = media.rtcpFb.filter { rtcp ->
                            rtcp.payload == rtp.payload.toString()
                        }

                        val fmtpList: MutableList<Fmtp> = media.fmtp.filter { fmtp ->
                            fmtp.payload == rtp.payload
                        }.toMutableList()

                        // Gathers the values of all header extensions, not only those of the
                        // current codec, and offers each of them as an fmtp entry for this
                        // payload.
                        val configsList = binding.headerExtensions?.flatMap {
                            it.values ?: listOf()
                        }

                        if (configsList != null) {
                            for (config in configsList) {
                                // A value already present as an fmtp config is skipped; for
                                // example, values [a, b] with an existing fmtp for a add only b.
                                if (!fmtpList.any { fmtp -> fmtp.config == config }) {
                                    fmtpList.add(Fmtp(rtp.payload, config.toString()))
                                }
                            }
                        }

                        media.rtp = listOf(rtp).toMutableList()
                        media.rtcpFb = rtcpList.toMutableList()
                        // Set filtered fmtp entries to media
                        media.fmtp = fmtpList.toMutableList()
                        // The m-line's payload list is replaced by this one payload number, so it
                        // matches the single rtp entry kept above.
                        media.mline = media.mline!!.copy(payloads = rtp.payload.toString())
                    }
                }

                media // Return the modified media item
            }
        }

        // Built from the parsed document, so the munged text and the narrowed sections both reach
        // the remote side.
        val finalOfferDescription = SessionDescription(offer.type, description.serialize())

        // The mid comes from the transceiver after setLocalDescription, and the callback registers
        // the transceiver under that same mid.
        return MidOfferRequest(sender.mid, finalOfferDescription, onAccepted)
    }



    override fun close() {
        logger.v("RtkMediaClient: MediaUnifiedPlan: close()")

        // The guard lets close run before init without throwing. Errors from closing the
        // connection are logged and not rethrown.
        if (this::_pc.isInitialized) {
            try {
                _pc.close()
            } catch (e: Exception) {
                logger.v("RtkMediaClient: MediaUnifiedPlan: pc.close() ${e}")
            }
        }
    }

    override fun getPeerConnection(): PeerConnection {
        return _pc
    }

    override suspend fun getStats(): Any? {
        return _pc.getStats()
    }

    companion object {
        /**
         * Every call of the returned lambda builds a new client with its own scope on the Default
         * dispatcher, so instances share no collectors.
         */
        fun factory(logger: Logger, sfu: NodeType): () -> UnifiedPlanClient {
            return { UnifiedPlanClient(CoroutineScope(kotlinx.coroutines.Dispatchers.Default), logger, sfu) }
        }
    }
}
