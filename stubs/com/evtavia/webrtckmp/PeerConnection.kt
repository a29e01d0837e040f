// Stand-in for the vendored WebRTC wrapper's peer connection (com.evtavia.webrtckmp over the
// relocated libwebrtc; a media engine that is not rebuilt here). It negotiates for real: offers and
// answers are SDP text built from the transceivers and tracks it holds, a remote description that
// sends a track gives a receiving transceiver and a track event, and one that stops sending ends
// that track. No media flows: ICE reports connected as soon as both descriptions are set, and a
// data channel has no far end, so it never opens.
package com.evtavia.webrtckmp

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.UUID

enum class BundlePolicy { Balanced, MaxBundle, MaxCompat }

enum class RtcpMuxPolicy { Negotiate, Require }

enum class IceTransportPolicy { None, Relay, NoHost, All }

enum class IceConnectionState { New, Checking, Connected, Completed, Failed, Disconnected, Closed, Count }

enum class IceGatheringState { New, Gathering, Complete }

class IceServer(val urls: List<String>, val username: String = "", val password: String = "")

class RtcConfiguration(
    val bundlePolicy: BundlePolicy = BundlePolicy.Balanced,
    val iceServers: List<IceServer> = emptyList(),
    val iceTransportPolicy: IceTransportPolicy = IceTransportPolicy.All,
    val rtcpMuxPolicy: RtcpMuxPolicy = RtcpMuxPolicy.Require,
)

class IceCandidate(val sdpMid: String, val sdpMLineIndex: Int, val candidate: String)

enum class SessionDescriptionType { Offer, Pranswer, Answer, Rollback }

class SessionDescription(val type: SessionDescriptionType, val sdp: String)

class OfferAnswerOptions(val iceRestart: Boolean = false)

enum class RtpTransceiverDirection(val sdp: String) {
    /**
     * Stopped is written as inactive here, whereas WebRTC rejects a stopped transceiver's section
     * with port 0.
     */
    SendRecv("sendrecv"), SendOnly("sendonly"), RecvOnly("recvonly"), Inactive("inactive"), Stopped("inactive")
}

class RtpTransceiverInit(
    val direction: RtpTransceiverDirection = RtpTransceiverDirection.SendRecv,
    val streams: List<MediaStream> = emptyList(),
    val sendEncodings: List<Any?> = emptyList(),
)

/** The codecs a section carries. */
class RtpParameters(val codecs: List<String>)

class RtpSender(track: MediaStreamTrack?) {
    var track: MediaStreamTrack? = track
        private set

    suspend fun replaceTrack(track: MediaStreamTrack?) {
        this.track = track
    }
}

class RtpReceiver(val track: MediaStreamTrack, val parameters: RtpParameters)

class RtpTransceiver(val mid: String, val kind: MediaStreamTrackKind, direction: RtpTransceiverDirection, val sender: RtpSender, val receiver: RtpReceiver?, internal val streamIds: List<String>) {
    var direction: RtpTransceiverDirection = direction
        private set

    fun setDirection(direction: RtpTransceiverDirection) {
        this.direction = direction
    }
}

/** A remote track that a remote description started sending. */
class TrackEvent(val receiver: RtpReceiver, val streams: List<MediaStream>, val track: MediaStreamTrack?, val transceiver: RtpTransceiver)

class DataChannel(val label: String) {
    val onOpen: Flow<Unit> = MutableSharedFlow()
    val onClose: Flow<Unit> = MutableSharedFlow()
    val onError: Flow<Throwable> = MutableSharedFlow()
    val onMessage: Flow<ByteArray> = MutableSharedFlow()

    /** False: the channel has no far end to carry the bytes to. */
    fun send(data: ByteArray): Boolean = false

    /**
     * Does nothing, and onClose never emits, whereas a WebRTC channel moves to closed and fires
     * its close event.
     */
    fun close() {}
}

/** What getStats reports: one entry for each transceiver, by its mid, and one for the transport. */
class RtcStatsReport(val timestampUs: Long, val stats: Map<String, RtcStats>)

class RtcStats(val id: String, val type: String, val timestampUs: Long, val stats: Map<String, Any?>)

class PeerConnection(val configuration: RtcConfiguration) {
    private val transceivers = mutableListOf<RtpTransceiver>()
    private val dataChannels = mutableListOf<DataChannel>()
    private var connected = false
    private val sessionId = (System.nanoTime() and 0xffffffffL).toString()

    var localDescription: SessionDescription? = null
        private set
    var remoteDescription: SessionDescription? = null
        private set

    internal val trackEvents = MutableSharedFlow<TrackEvent>(extraBufferCapacity = 64)
    internal val iceConnectionStates = MutableSharedFlow<IceConnectionState>(extraBufferCapacity = 64)
    internal val iceGatheringStates = MutableSharedFlow<IceGatheringState>(extraBufferCapacity = 64)
    internal val iceCandidates = MutableSharedFlow<IceCandidate>(extraBufferCapacity = 64)
    internal val negotiationsNeeded = MutableSharedFlow<Unit>(extraBufferCapacity = 64)
    internal val remoteDataChannels = MutableSharedFlow<DataChannel>(extraBufferCapacity = 64)

    fun addTransceiver(track: MediaStreamTrack?, kind: MediaStreamTrackKind, init: RtpTransceiverInit): RtpTransceiver {
        val transceiver = RtpTransceiver(nextMid(), kind, init.direction, RtpSender(track), null, init.streams.map { it.id })
        transceivers.add(transceiver)
        return transceiver
    }

    fun createDataChannel(label: String): DataChannel = DataChannel(label).also { dataChannels.add(it) }

    fun removeTrack(sender: RtpSender) {
        // Only the direction changes, to Inactive whatever it was, and the sender keeps its track;
        // WebRTC's removeTrack clears the sender's track and turns sendrecv into recvonly and
        // sendonly into inactive.
        transceivers.firstOrNull { it.sender === sender }?.setDirection(RtpTransceiverDirection.Inactive)
    }

    /** One media section for each transceiver, in the order they were added, and one for the data channels. */
    suspend fun createOffer(options: OfferAnswerOptions): SessionDescription {
        // The options are ignored, so an ICE restart changes nothing, and no ice-ufrag, ice-pwd or
        // fingerprint lines are written, as a WebRTC offer would have.
        val sections = transceivers.map { section(it.mid, it.kind, it.direction, it.sender.track, it.streamIds.firstOrNull()) } +
            (if (dataChannels.isEmpty()) emptyList() else listOf("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\na=mid:data\r\n"))
        return SessionDescription(SessionDescriptionType.Offer, header() + sections.joinToString(""))
    }

    /** Answers each section of the remote offer: what it sends is received, what it receives is sent from the local tracks. */
    suspend fun createAnswer(options: OfferAnswerOptions): SessionDescription {
        val offer = remoteDescription ?: error("No remote offer")
        val sections = sections(offer.sdp).joinToString("") { remote ->
            val kind = remote.kind ?: return@joinToString remote.lines.first() + "\r\n" + remote.lines.filter { it.startsWith("a=mid:") }.joinToString("") { "$it\r\n" }
            val local = transceivers.firstOrNull { it.mid == remote.mid }
            val direction = when (remote.direction) {
                "sendonly" -> RtpTransceiverDirection.RecvOnly
                "recvonly" -> if (local?.sender?.track != null) RtpTransceiverDirection.SendOnly else RtpTransceiverDirection.Inactive
                "sendrecv" -> if (local?.sender?.track != null) RtpTransceiverDirection.SendRecv else RtpTransceiverDirection.RecvOnly
                else -> RtpTransceiverDirection.Inactive
            }
            section(remote.mid, kind, direction, local?.sender?.track?.takeIf { direction == RtpTransceiverDirection.SendOnly }, local?.streamIds?.firstOrNull(), remote.codecLines)
        }
        return SessionDescription(SessionDescriptionType.Answer, header() + sections)
    }

    suspend fun setLocalDescription(description: SessionDescription) {
        localDescription = description
        // Gathering completes at once and nothing here emits on iceCandidates, unlike WebRTC,
        // which reports each gathered candidate.
        iceGatheringStates.tryEmit(IceGatheringState.Gathering)
        iceGatheringStates.tryEmit(IceGatheringState.Complete)
        connectWhenNegotiated()
    }

    /** Starts a track for each section that the remote side began sending, and ends the track of each that it stopped. */
    suspend fun setRemoteDescription(description: SessionDescription) {
        // The type is not read, so a Rollback is stored like an offer or answer instead of undoing
        // the pending description as WebRTC does.
        remoteDescription = description
        for (remote in sections(description.sdp)) {
            val kind = remote.kind ?: continue
            val sending = remote.direction == "sendonly" || remote.direction == "sendrecv"
            val existing = transceivers.firstOrNull { it.mid == remote.mid }
            if (existing != null) {
                if (!sending) existing.receiver?.track?.stop()
                continue
            }
            if (!sending || remote.trackId == null) continue
            val track: MediaStreamTrack = if (kind == MediaStreamTrackKind.Video) VideoStreamTrack(null, remote.trackId) else AudioStreamTrack(remote.trackId)
            val receiver = RtpReceiver(track, RtpParameters(remote.codecLines))
            val transceiver = RtpTransceiver(remote.mid, kind, RtpTransceiverDirection.RecvOnly, RtpSender(null), receiver, listOfNotNull(remote.streamId))
            transceivers.add(transceiver)
            trackEvents.emit(TrackEvent(receiver, listOf(MediaStream(emptyList(), emptyList(), remote.streamId ?: "-")), track, transceiver))
        }
        connectWhenNegotiated()
    }

    fun getTransceivers(): List<RtpTransceiver> = transceivers.toList()

    /** One entry for each transceiver: what it sends or receives, and for how long. */
    suspend fun getStats(): RtcStatsReport {
        val now = System.currentTimeMillis() * 1000
        val stats = transceivers.associate { transceiver ->
            val sending = transceiver.sender.track != null
            transceiver.mid to RtcStats(
                transceiver.mid, if (sending) "outbound-rtp" else "inbound-rtp", now,
                mapOf(
                    "mediaType" to transceiver.kind.name.lowercase(),
                    "trackIdentifier" to (transceiver.sender.track ?: transceiver.receiver?.track)?.id,
                    "bytesSent" to 0, "packetsSent" to 0, "bytesReceived" to 0, "packetsReceived" to 0,
                ),
            )
        }
        val transport = RtcStats("transport", "transport", now, mapOf(
            "dtlsState" to if (connected) "connected" else "new", "iceRole" to "controlling", "bytesSent" to 0, "bytesReceived" to 0,
        ))
        return RtcStatsReport(now, stats + ("transport" to transport))
    }

    suspend fun getSenderStats(sender: RtpSender): RtcStatsReport = filteredStats { it.sender === sender }

    suspend fun getReceiverStats(receiver: RtpReceiver): RtcStatsReport = filteredStats { it.receiver === receiver }

    private suspend fun filteredStats(of: (RtpTransceiver) -> Boolean): RtcStatsReport {
        val mids = transceivers.filter(of).map { it.mid }
        val report = getStats()
        return RtcStatsReport(report.timestampUs, report.stats.filterKeys { it in mids })
    }

    fun close() {
        // Data channels and both stored descriptions are left as they are; WebRTC's close also
        // closes each data channel.
        transceivers.forEach { it.receiver?.track?.stop() }
        iceConnectionStates.tryEmit(IceConnectionState.Closed)
    }

    private fun connectWhenNegotiated() {
        if (connected || localDescription == null || remoteDescription == null) return
        connected = true
        iceConnectionStates.tryEmit(IceConnectionState.Checking)
        iceConnectionStates.tryEmit(IceConnectionState.Connected)
    }

    private fun nextMid(): String = (transceivers.mapNotNull { it.mid.toIntOrNull() }.maxOrNull()?.plus(1) ?: 0).toString()

    private fun header() = "v=0\r\no=- $sessionId 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"

    private fun section(mid: String, kind: MediaStreamTrackKind, direction: RtpTransceiverDirection, track: MediaStreamTrack?, streamId: String?, codecLines: List<String>? = null): String {
        val codecs = codecLines ?: if (kind == MediaStreamTrackKind.Audio) {
            listOf("a=rtpmap:111 opus/48000/2", "a=fmtp:111 minptime=10;useinbandfec=1")
        } else {
            listOf("a=rtpmap:96 VP8/90000", "a=rtcp-fb:96 nack")
        }
        val payloads = codecs.filter { it.startsWith("a=rtpmap:") }.joinToString(" ") { it.removePrefix("a=rtpmap:").substringBefore(' ') }
        val lines = mutableListOf("m=${kind.name.lowercase()} 9 UDP/TLS/RTP/SAVPF $payloads", "c=IN IP4 0.0.0.0", "a=mid:$mid", "a=${direction.sdp}")
        lines += codecs
        if (track != null && (direction == RtpTransceiverDirection.SendOnly || direction == RtpTransceiverDirection.SendRecv)) {
            val stream = streamId ?: "-"
            lines += "a=msid:$stream ${track.id}"
            lines += "a=ssrc:${(track.id.hashCode().toLong() and 0x7fffffffL)} msid:$stream ${track.id}"
        }
        return lines.joinToString("") { "$it\r\n" }
    }

    /** A media section of SDP text, as much of it as negotiation reads. */
    private class Section(val lines: List<String>) {
        val kind = when (lines.first().removePrefix("m=").substringBefore(' ')) {
            "audio" -> MediaStreamTrackKind.Audio
            "video" -> MediaStreamTrackKind.Video
            else -> null
        }
        val mid = lines.firstOrNull { it.startsWith("a=mid:") }?.removePrefix("a=mid:") ?: UUID.randomUUID().toString()
        val direction = lines.firstOrNull { it in DIRECTIONS } ?.removePrefix("a=") ?: "sendrecv"
        private val msid = lines.firstOrNull { it.startsWith("a=msid:") }?.removePrefix("a=msid:")?.split(' ')
        val streamId = msid?.getOrNull(0)
        val trackId = msid?.getOrNull(1)
        val codecLines = lines.filter { it.startsWith("a=rtpmap:") || it.startsWith("a=fmtp:") || it.startsWith("a=rtcp-fb:") }
    }

    private fun sections(sdp: String): List<Section> {
        val result = mutableListOf<MutableList<String>>()
        for (line in sdp.split("\r\n", "\n").filter { it.isNotBlank() }) {
            if (line.startsWith("m=")) result.add(mutableListOf(line)) else result.lastOrNull()?.add(line)
        }
        return result.map { Section(it) }
    }

    private companion object {
        val DIRECTIONS = setOf("a=sendrecv", "a=sendonly", "a=recvonly", "a=inactive")
    }
}

val PeerConnection.onTrack: Flow<TrackEvent> get() = trackEvents
val PeerConnection.onIceConnectionStateChange: Flow<IceConnectionState> get() = iceConnectionStates
val PeerConnection.onIceGatheringState: Flow<IceGatheringState> get() = iceGatheringStates
val PeerConnection.onIceCandidate: Flow<IceCandidate> get() = iceCandidates
/**
 * Nothing in this stub emits here, not even addTransceiver or createDataChannel, which raise
 * negotiation-needed in WebRTC.
 */
val PeerConnection.onNegotiationNeeded: Flow<Unit> get() = negotiationsNeeded
/**
 * Nothing in this stub emits here, so a channel the far side opens is never reported.
 */
val PeerConnection.onDataChannel: Flow<DataChannel> get() = remoteDataChannels
