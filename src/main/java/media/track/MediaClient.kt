package media.track

import com.evtavia.webrtckmp.MediaStreamTrack
import com.evtavia.webrtckmp.PeerConnection
import com.evtavia.webrtckmp.RtcStatsReport
import com.evtavia.webrtckmp.RtpReceiver
import com.evtavia.webrtckmp.RtpTransceiver
import media.TrackHandler

/** What a transport factory makes for each transport: a signaling handler, known by its protocol. */
interface MediaHandler {
    val handlerName: String
}

/** The stats of a consumer's receiver, by the consumer's local id. */
interface ConsumerHandler {
    suspend fun getConsumerStats(localId: String): RtcStatsReport?
}

/**
 * One transport's signaling over its peer connection. The transceivers that send are kept by their
 * mid, the receivers by their track. A producer and a consumer reach it through [TrackHandler] and
 * [ConsumerHandler].
 */
internal abstract class MediaClient : MediaHandler, TrackHandler, ConsumerHandler {
    val transceivers = mutableMapOf<String, RtpTransceiver>()
    val receivers = mutableMapOf<String, RtpReceiver>()

    override val handlerName: String get() = getProtocolName()

    abstract fun getProtocolName(): String

    abstract suspend fun getReceiverStats(trackId: String): Any?

    abstract suspend fun getSenderStats(trackId: String): Any?

    abstract override suspend fun replaceTrack(localId: String, track: MediaStreamTrack?)

    abstract suspend fun stopSending(localId: String): OfferRequest

    abstract suspend fun init(config: TransceiverConfig)

    abstract suspend fun addSender(): OfferRequest

    abstract suspend fun sendMedia(binding: TrackBinding): MidOfferRequest

    abstract fun close()

    abstract fun getPeerConnection(): PeerConnection

    abstract suspend fun getStats(): Any?

    suspend fun initialize(config: TransceiverConfig) = init(config)

    /** The transport's first offer, which the node answers to connect it. */
    suspend fun connect(): OfferRequest = addSender()

    override suspend fun requestOffer(localId: String): OfferRequest = stopSending(localId)

    override suspend fun fetchStats(localId: String): RtcStatsReport? = getSenderStats(localId) as? RtcStatsReport

    override suspend fun getConsumerStats(localId: String): RtcStatsReport? = getReceiverStats(localId) as? RtcStatsReport
}
