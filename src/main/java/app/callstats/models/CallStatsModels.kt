/*
 * Declares the data types for call statistics: per-stream inbound and outbound stats,
 * remote-inbound and transport stats, and the bookkeeping that ties stat ids to producers and
 * consumers. Nearly every metric is a nullable Double or String, so a report that lacks a metric
 * leaves it null. StatsReport gathers one report's entries by string id. StreamMaps pairs a
 * transport's statistics with the ProducerStats and ConsumerStatistics lists built from those
 * entries.
 */
package app.callstats.models

import consumer.ConsumerId
import kotlinx.serialization.Serializable
import producer.ProducerId

// What the call-stats collector reads from a peer connection's stats report, and what it reports.

@Serializable
class AudioInboundStats(
    val audioLevel: Double?,
    val concealedSamples: Double?,
    val concealmentEvents: Double?,
    val jitterBufferDelay: Double?,
    val jitterBufferEmittedCount: Double?,
    val totalAudioEnergy: Double?,
    val totalSamplesDuration: Double?,
    val totalSamplesReceived: Double?,
    val bytesReceived: Double?,
    val packetsReceived: Double?,
    val packetsLost: Double?,
    val jitter: Double?,
    val nackCount: Double?,
)

/**
 * Counters such as framesDecoded are Doubles like every other metric, so a count of 30 is held as
 * 30.0.
 */
@Serializable
class VideoInboundStats(
    val framesDecoded: Double?,
    val keyFramesDecoded: Double?,
    val framesReceived: Double?,
    val decoderImplementation: String?,
    val frameHeight: Double?,
    val frameWidth: Double?,
    val droppedFrames: Double?,
    val frameRateMean: Double?,
    val framesDropped: Double?,
    val framesPerSecond: Double?,
    val firCount: Double?,
    val bytesReceived: Double?,
    val packetsReceived: Double?,
    val packetsLost: Double?,
    val jitter: Double?,
    val nackCount: Double?,
)

/**
 * localId refers to an outbound stream's stat id. The outbound classes keep remoteInbound as a
 * var, so a matching RemoteInboundStats can be attached after they are built.
 */
@Serializable
class RemoteInboundStats(
    val jitter: Double?,
    val fractionLost: Double?,
    val roundTripTime: Double?,
    val roundTripTimeMeasurements: Double?,
    val totalRoundTripTime: Double?,
    val packetsLost: Double?,
    val localId: String?,
)

/**
 * Besides volume and frame counts, this records encoder details and qualityLimitationReason, which
 * is a string rather than a number.
 */
@Serializable
class VideoOutboundStats(
    val hugeFramesSent: Double?,
    val pliCount: Double?,
    val qpSum: Double?,
    val framesEncoded: Double?,
    val framesSent: Double?,
    val keyFramesEncoded: Double?,
    val encoderImplementation: String?,
    val qualityLimitationReason: String?,
    val qualityLimitationResolutionChanges: Double?,
    val totalEncodeTime: Double?,
    val totalPacketSendDelay: Double?,
    val frameHeight: Double?,
    val frameWidth: Double?,
    val droppedFrames: Double?,
    val frameRateMean: Double?,
    val framesDropped: Double?,
    val framesPerSecond: Double?,
    val firCount: Double?,
    val bytesSent: Double?,
    val packetsSent: Double?,
    val retransmittedBytesSent: Double?,
    val retransmittedPacketsSent: Double?,
    var remoteInbound: RemoteInboundStats?,
    val nackCount: Double?,
)

@Serializable
class AudioOutboundStats(
    val bytesSent: Double?,
    val packetsSent: Double?,
    val retransmittedBytesSent: Double?,
    val retransmittedPacketsSent: Double?,
    var remoteInbound: RemoteInboundStats?,
    val nackCount: Double?,
)

/**
 * roundTripTime, totalRoundTripTime and availableOutgoingBitrate are vars. CandidatePairStats has
 * fields for the same measures, so these values can be filled in after construction.
 */
@Serializable
class WebRtcTransportStats(
    val bytesReceived: Double?,
    val bytesSent: Double?,
    var roundTripTime: Double?,
    var totalRoundTripTime: Double?,
    var availableOutgoingBitrate: Double?,
    val availableIncomingBitrate: Double?,
    val dtlsCipher: String?,
    val dtlsState: String?,
    val iceRole: String?,
    val packetsReceived: Double?,
    val packetsSent: Double?,
)

class CandidatePairStats(
    val bytesReceived: Double?,
    val bytesSent: Double?,
    val currentRoundTripTime: Double?,
    val totalRoundTripTime: Double?,
    val availableOutgoingBitrate: Double?,
    val availableIncomingBitrate: Double?,
)

/** The last frames decoded and audio samples concealed of a consumer, to tell a frozen stream. */
class OverallConsumerStats(var video: Double?, var audio: Double?)

/** The stat ids of a consumer's or a producer's video and audio streams. */
class FrozenStreamIds(val videoStreamIds: MutableList<String>, val audioStreamIds: MutableList<String>)

/**
 * Same shape as FrozenStreamIds, but held per ProducerId in StatsReport.producerStreams.
 */
class ProducerStreamIds(val videoStreamIds: MutableList<String>, val audioStreamIds: MutableList<String>)

/** Whose producer a consumer receives. */
class ConsumerPeerIdValue(val producerId: String, val peerId: String)

/**
 * peerId and producerId are nullable, so a consumer can be reported without knowing whose producer
 * it receives. Either stats list may be empty.
 */
@Serializable
class ConsumerStatistics(
    val consumerId: String,
    val peerId: String?,
    val producerId: String?,
    val videoStatsData: List<VideoInboundStats>,
    val audioStatsData: List<AudioInboundStats>,
)

/**
 * Each producer carries its own video and audio outbound lists. Those lists may be empty.
 */
@Serializable
class ProducerStats(
    val producerId: String,
    val videoStatsData: List<VideoOutboundStats>,
    val audioStatsData: List<AudioOutboundStats>,
)

/** One stats report of a transport, sorted by stream. */
internal class StatsReport {
    var consumerMissing = false
    var producerMissing = false
    // consumerStreams and producerStreams list stat ids by video and audio for each consumer or
    // producer. The five maps below hold the parsed stats, keyed by string id.
    val consumerStreams = mutableMapOf<ConsumerId, FrozenStreamIds>()
    val producerStreams = mutableMapOf<ProducerId, ProducerStreamIds>()
    val videoInbound = mutableMapOf<String, VideoInboundStats>()
    val audioInbound = mutableMapOf<String, AudioInboundStats>()
    val videoOutbound = mutableMapOf<String, VideoOutboundStats>()
    val audioOutbound = mutableMapOf<String, AudioOutboundStats>()
    val remoteInbound = mutableMapOf<String, RemoteInboundStats>()
    // Both fields stay null unless they are set.
    var transportStats: WebRtcTransportStats? = null
    var candidatePair: CandidatePairStats? = null
}

/** A transport's stats with the producers' and consumers' streams it carries; null where a stream had no mapping yet. */
class StreamMaps(
    private val transport: callstats.events.TransportStatistics,
    private var producers: List<ProducerStats>?,
    private var consumers: List<ConsumerStatistics>?,
) {
    /**
     * The getters return the fields as they are now, so producerStreams or consumerStreams returns
     * null until a list is passed in. The setters store the given list in place of the old one.
     */
    fun transportStats() = transport

    fun producerStreams() = producers

    fun consumerStreams() = consumers

    fun setProducerStreams(producers: List<ProducerStats>) {
        this.producers = producers
    }

    fun setConsumerStreams(consumers: List<ConsumerStatistics>) {
        this.consumers = consumers
    }
}
