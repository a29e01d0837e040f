/*
 * Turns raw WebRTC stats reports into an aggregated StatsReport and into per-producer and
 * per-consumer statistics, and detects when a consumer's audio or video stops advancing. Producer
 * and consumer fetches record which outbound-rtp or inbound-rtp stat ids belong to which producer
 * or consumer, and buildStatsReport needs those mappings to attribute stats, so an earlier fetch
 * must record a stream's ids before its stats appear. Each inbound build feeds the freeze checks,
 * which compare counters with the values kept from the previous build and send pause or resume to
 * callStatsObserver. Transport-level figures combine the transport entry, the nominated candidate
 * pair and the largest remote-inbound round-trip time.
 */
package app.webrtc.stats

import listeners.CallStatsObserver
import app.callstats.models.AudioInboundStats
import app.callstats.models.AudioOutboundStats
import app.callstats.models.CandidatePairStats
import app.callstats.models.ConsumerPeerIdValue
import app.callstats.models.ConsumerStatistics
import app.callstats.models.FrozenStreamIds
import app.callstats.models.OverallConsumerStats
import app.callstats.models.ProducerStats
import app.callstats.models.ProducerStreamIds
import app.callstats.models.RemoteInboundStats
import app.callstats.models.StatsReport
import app.callstats.models.StreamMaps
import app.callstats.models.VideoInboundStats
import app.callstats.models.VideoOutboundStats
import app.callstats.models.WebRtcTransportStats
import logging.Logger2
import app.media.Transport
import app.callstats.models.IpDetails as LocationData
import app.network.LocationFetcher
import com.evtavia.webrtckmp.IceServer
import com.evtavia.webrtckmp.RtcStatsReport
import callstats.events.TransportStatistics
import consumer.ConsumerId
import consumer.MediaConsumer
import kotlinx.coroutines.CoroutineScope
import producer.Producer
import producer.ProducerId

/**
 * Implements StreamRegistry by passing lifecycle callbacks to the add and remove helpers and stats
 * requests to buildStatsReport; callStatsObserver receives freeze transitions and logger receives
 * warnings and errors.
 */
internal class WebRtcStatsCollector(
    private val callStatsObserver: CallStatsObserver,

    private val coroutineScope: CoroutineScope,

    private val logger: Logger2
) : StreamRegistry {
    /** Producer ID mapping */
    private val producers = mutableMapOf<String, ProducerId>()

    /** Consumer ID mapping */
    private val consumers = mutableMapOf<String, ConsumerId>()

    /** Consumer metadata mapping */
    private val consumerMetadata = mutableMapOf<ConsumerId, ConsumerPeerIdValue>()

    /** Overall consumer stats for freeze detection */
    private val consumerOverallStats = mutableMapOf<ConsumerId, OverallConsumerStats>()

    /** Video frozen consumers set */
    private val videoFrozenConsumers = mutableSetOf<ConsumerId>()

    /** Audio frozen consumers set */
    private val audioFrozenConsumers = mutableSetOf<ConsumerId>()

    /**
     * Two TURN server entries, one over TCP and one over UDP, with the same username and
     * credential.
     */
    private val iceServers: List<IceServer> =
        listOf(
            IceServer(listOf("turn:turn.example:443?transport=tcp"), "<TURN_USERNAME>", "<TURN_CREDENTIAL>"),
            IceServer(listOf("turn:turn.example:3478?transport=udp"), "<TURN_USERNAME>", "<TURN_CREDENTIAL>")
        )

    /**
     * Reads untyped stat values leniently: a String goes through parseBoolean, so "TRUE" gives
     * true and "yes" gives false; an Int is true only when it equals 1; any other type, including
     * a Double 1.0, gives false.
     */
    private fun Any?.toBoolean(): Boolean =
        when (this) {
            is Boolean -> this
            is String -> java.lang.Boolean.parseBoolean(this)
            is Int -> this == 1
            else -> false
        }

    /**
     * Removes this producer's outbound stat-id mappings, so later builds without a mediaId no
     * longer attribute those stats to it.
     */
    override fun onProducerClosed(producer: Producer) = removeProducer(producer)

    /**
     * Fetches stats once so the consumer's inbound-rtp ids get mapped, then stores its peer and
     * producer metadata.
     */
    override suspend fun onConsumerAdded(consumer: MediaConsumer) = addConsumer(consumer)

    /**
     * Returns location data from a new LocationFetcher on each call; no RTC stats are read here.
     */
    override suspend fun fetchStats(): LocationData? {
        val locationFetcher = LocationFetcher()
        return locationFetcher.fetchLocation()
    }

    /**
     * Builds aggregated statistics report from raw stats.
     */
    override fun buildStatsReport(
        statsList: List<RtcStatsReport>,
        statsTypeFilter: List<String>,
        mediaId: String?
    ): StatsReport {
        // A new report is built on each call; only the stat-id maps, the metadata and the
        // freeze-tracking state carry over between calls.
        val statsReport = StatsReport()
        // Stats from every supplied report are merged into one sequence, so stat ids from
        // different reports share the same keys in the result maps.
        val allStats = statsList.flatMap { it.stats.values }

        // Process each stat entry
        allStats.forEach { stat ->

            val type = stat.type
            // data is the stat's untyped key/value map; every field below is read by key, so an
            // absent key gives null.
            val data = stat.stats

            // Types outside the filter are skipped completely, which is how callers limit a build
            // to, for example, inbound-rtp only.
            if (type !in statsTypeFilter) return@forEach

            when (type) {
                /********************************************************
                 * INBOUND RTP (CONSUMER)
                 ********************************************************/
                "inbound-rtp" -> {
                    // currentId is the inbound-rtp stat's own id, the key used in consumers and in
                    // videoInbound and audioInbound.
                    val currentId = stat.id

                    // ---- Resolve consumer id ----
                    val resolvedConsumerId: String? =
                        if (mediaId != null) {
                            // An explicit mediaId takes precedence over the mapping, so a
                            // per-consumer fetch attributes every inbound stream in that
                            // consumer's report to it.
                            ConsumerId(mediaId).value // explicit id
                        } else {
                            consumers[currentId]?.value // mapped from earlier stats
                        }

                    // With no mediaId and no mapping the stat is dropped here, before the
                    // missing-mapping check, so consumerMissing can only be set when a mediaId is
                    // given.
                    val consumerId = resolvedConsumerId ?: return@forEach
                    val key = ConsumerId(consumerId)

                    // ---- Ensure overall stats exist ----
                    consumerOverallStats.getOrPut(key) {
                        // Both counters start at 0.0, so a stream whose first report already shows
                        // 0 decoded frames or 0 concealed samples counts as frozen on that first
                        // build.
                        OverallConsumerStats(
                            video = 0.0,
                            audio = 0.0
                        )
                    }

                    // The entry was ensured just above, so this lookup is non-null.
                    val overall = consumerOverallStats[key]!!

                    val mediaType = data["mediaType"]
                    // Only a mediaType of exactly "video" or "audio" continues; any other value,
                    // or none, drops the stat.
                    val trackName = listOf("video", "audio").firstOrNull { it == mediaType }
                    if (trackName == null) return@forEach

                    // ---- Enforce mapping ----
                    if (consumers[currentId] == null) {
                        // Even with an explicit mediaId, the stat id must already be in consumers;
                        // fetchConsumerStats writes that mapping only after building its report,
                        // so a stream's first fetch ends here and yields no statistics.
                        statsReport.consumerMissing = true
                        return@forEach
                    }

                    // ---- Ensure stream registration ----
                    if (!statsReport.consumerStreams.containsKey(key)) {

                        // Only the first audio or video inbound stat seen for a consumer in one
                        // build is recorded; later ones for the same consumer fail the containsKey
                        // check and are ignored.
                        statsReport.consumerStreams[key] =
                            FrozenStreamIds(
                                videoStreamIds = mutableListOf(),
                                audioStreamIds = mutableListOf()
                            )

                        when (mediaType) {
                            "video" -> {
                                // A video stat whose decoder is reported as "unknown" leaves the
                                // consumer with empty stream lists and skips the freeze check for
                                // this build.
                                if (data["decoderImplementation"] == "unknown") return@forEach

                                val video =
                                    VideoInboundStats(
                                        framesDecoded = data["framesDecoded"].toString().toDoubleOrNull(),
                                        keyFramesDecoded = data["keyFramesDecoded"].toString().toDoubleOrNull(),
                                        framesReceived = data["framesReceived"].toString().toDoubleOrNull(),
                                        decoderImplementation =
                                            data["decoderImplementation"] as String?,
                                        frameHeight = data["frameHeight"].toString().toDoubleOrNull(),
                                        frameWidth = data["frameWidth"].toString().toDoubleOrNull(),
                                        droppedFrames = data["droppedFrames"].toString().toDoubleOrNull(),
                                        frameRateMean = data["frameRateMean"].toString().toDoubleOrNull(),
                                        framesDropped = data["framesDropped"].toString().toDoubleOrNull(),
                                        framesPerSecond = data["framesPerSecond"].toString().toDoubleOrNull(),
                                        firCount = data["firCount"].toString().toDoubleOrNull(),
                                        bytesReceived = data["bytesReceived"].toString().toDoubleOrNull(),
                                        packetsReceived = data["packetsReceived"].toString().toDoubleOrNull(),
                                        packetsLost = data["packetsLost"].toString().toDoubleOrNull(),
                                        jitter = data["jitter"].toString().toDoubleOrNull(),
                                        nackCount = data["nackCount"].toString().toDoubleOrNull()
                                    )

                                // The stats entry and its stream id are written together, which is
                                // what lets getConsumerStatsFromReport dereference every listed
                                // id.
                                statsReport.videoInbound[currentId] = video
                                statsReport.consumerStreams[key]?.videoStreamIds?.add(currentId)

                                // Video freeze detection runs once per consumer per build and uses
                                // framesDecoded as its progress counter.
                                updateVideoFrozenState(consumerId, overall, video)
                            }

                            "audio" -> {
                                val audio =
                                    AudioInboundStats(
                                        audioLevel = data["audioLevel"].toString().toDoubleOrNull(),
                                        concealedSamples = data["concealedSamples"].toString().toDoubleOrNull(),
                                        concealmentEvents = data["concealmentEvents"].toString().toDoubleOrNull(),
                                        jitterBufferDelay = data["jitterBufferDelay"].toString().toDoubleOrNull(),
                                        jitterBufferEmittedCount =
                                            data["jitterBufferEmittedCount"].toString().toDoubleOrNull(),
                                        totalAudioEnergy = data["totalAudioEnergy"].toString().toDoubleOrNull(),
                                        totalSamplesDuration =
                                            data["totalSamplesDuration"].toString().toDoubleOrNull(),
                                        totalSamplesReceived =
                                            data["totalSamplesReceived"].toString().toDoubleOrNull(),
                                        bytesReceived = data["bytesReceived"].toString().toDoubleOrNull(),
                                        packetsReceived = data["packetsReceived"].toString().toDoubleOrNull(),
                                        packetsLost = data["packetsLost"].toString().toDoubleOrNull(),
                                        jitter = data["jitter"].toString().toDoubleOrNull(),
                                        nackCount = data["nackCount"].toString().toDoubleOrNull()
                                    )

                                // As with video, the entry and its stream id are written together.
                                statsReport.audioInbound[currentId] = audio
                                statsReport.consumerStreams[key]?.audioStreamIds?.add(currentId)

                                // Audio freeze detection uses concealedSamples as its progress
                                // counter.
                                updateAudioFrozenState(consumerId, overall, audio)
                            }
                        }
                    }
                }
                /********************************************************
                 * OUTBOUND RTP (PRODUCER)
                 ********************************************************/
                "outbound-rtp" -> {
                    val currentId = stat.id

                    // ---- Resolve producer id ----
                    val resolvedProducerId: String? =
                        if (mediaId != null) {
                            // As for consumers, an explicit mediaId attributes every outbound
                            // stream in the report to that producer.
                            ProducerId(mediaId).value
                        } else {
                            producers[currentId]?.value
                        }

                    // Unmapped stats without a mediaId stop here, so producerMissing is only
                    // raised in builds with an explicit id.
                    val producerIdValue = resolvedProducerId ?: return@forEach

                    val mediaType = data["mediaType"]
                    val trackName = listOf("video", "audio").firstOrNull { it == mediaType }
                    if (trackName == null) return@forEach

                    // ---- Enforce mapping ----
                    if (producers[currentId] == null) {
                        // fetchProducerStats records the mapping after its build, so a producer's
                        // first fetch sets this flag and returns no stats.
                        statsReport.producerMissing = true
                        return@forEach
                    }

                    val producerId = ProducerId(producerIdValue)

                    // Only the first outbound audio or video stat per producer in one build is
                    // kept.
                    if (!statsReport.producerStreams.containsKey(producerId)) {

                        statsReport.producerStreams[producerId] =
                            ProducerStreamIds(
                                videoStreamIds = mutableListOf(),
                                audioStreamIds = mutableListOf()
                            )

                        when (mediaType) {
                            "video" -> {
                                // This check reads decoderImplementation from an outbound stat;
                                // when that key holds "unknown" the producer keeps empty stream
                                // lists.
                                if (data["decoderImplementation"] == "unknown") return@forEach

                                // Built from the outbound stat's own fields; after the loop it is
                                // replaced by the remote-inbound entry keyed to this stat id, or
                                // by null when there is none.
                                val rinbound =
                                    RemoteInboundStats(
                                        jitter = data["jitter"].toString().toDoubleOrNull(),
                                        fractionLost = data["fractionLost"].toString().toDoubleOrNull(),
                                        roundTripTime = data["roundTripTime"].toString().toDoubleOrNull(),
                                        roundTripTimeMeasurements =
                                            data["roundTripTimeMeasurements"].toString().toDoubleOrNull(),
                                        totalRoundTripTime = data["totalRoundTripTime"].toString().toDoubleOrNull(),
                                        packetsLost = data["packetsLost"].toString().toDoubleOrNull(),
                                        localId = data["localId"] as String?
                                    )

                                val video =
                                    VideoOutboundStats(
                                        hugeFramesSent = data["hugeFramesSent"].toString().toDoubleOrNull(),
                                        pliCount = data["pliCount"].toString().toDoubleOrNull(),
                                        qpSum = data["qpSum"].toString().toDoubleOrNull(),
                                        framesEncoded = data["framesEncoded"].toString().toDoubleOrNull(),
                                        framesSent = data["framesSent"].toString().toDoubleOrNull(),
                                        keyFramesEncoded = data["keyFramesEncoded"].toString().toDoubleOrNull(),
                                        encoderImplementation = data["encoderImplementation"] as String?,
                                        qualityLimitationReason =
                                            data["qualityLimitationReason"] as String?,
                                        qualityLimitationResolutionChanges =
                                            data["qualityLimitationResolutionChanges"].toString().toDoubleOrNull(),
                                        totalEncodeTime = data["totalEncodeTime"].toString().toDoubleOrNull(),
                                        totalPacketSendDelay =
                                            data["totalPacketSendDelay"].toString().toDoubleOrNull(),
                                        frameHeight = data["frameHeight"].toString().toDoubleOrNull(),
                                        frameWidth = data["frameWidth"].toString().toDoubleOrNull(),
                                        droppedFrames = data["droppedFrames"].toString().toDoubleOrNull(),
                                        frameRateMean = data["frameRateMean"].toString().toDoubleOrNull(),
                                        framesDropped = data["framesDropped"].toString().toDoubleOrNull(),
                                        framesPerSecond = data["framesPerSecond"].toString().toDoubleOrNull(),
                                        firCount = data["firCount"].toString().toDoubleOrNull(),
                                        bytesSent = data["bytesSent"].toString().toDoubleOrNull(),
                                        packetsSent = data["packetsSent"].toString().toDoubleOrNull(),
                                        retransmittedBytesSent =
                                            data["retransmittedBytesSent"].toString().toDoubleOrNull(),
                                        retransmittedPacketsSent =
                                            data["retransmittedPacketsSent"].toString().toDoubleOrNull(),
                                        remoteInbound = rinbound,
                                        nackCount = data["nackCount"].toString().toDoubleOrNull()
                                    )

                                // Entry and stream id are written together, matching the non-null
                                // lookups in getProducerStatsFromReport.
                                statsReport.videoOutbound[currentId] = video

                                statsReport.producerStreams[producerId]?.videoStreamIds?.add(currentId)
                            }

                            "audio" -> {
                                // remoteInbound starts as null and is only filled by the
                                // cross-mapping after the loop.
                                val audio =
                                    AudioOutboundStats(
                                        bytesSent = data["bytesSent"].toString().toDoubleOrNull(),
                                        packetsSent = data["packetsSent"].toString().toDoubleOrNull(),
                                        retransmittedBytesSent =
                                            data["retransmittedBytesSent"].toString().toDoubleOrNull(),
                                        retransmittedPacketsSent =
                                            data["retransmittedPacketsSent"].toString().toDoubleOrNull(),
                                        remoteInbound = null,
                                        nackCount = data["nackCount"].toString().toDoubleOrNull()
                                    )

                                statsReport.audioOutbound[currentId] = audio
                                statsReport.producerStreams[producerId]?.audioStreamIds?.add(currentId)
                            }
                        }
                    }
                }
                /********************************************************
                 * REMOTE INBOUND
                 ********************************************************/
                "remote-inbound-rtp" -> {
                    // Remote-inbound entries are kept whenever the filter includes them; they are
                    // later attached to outbound stats and used for the round-trip override.
                    val remote =
                        RemoteInboundStats(
                            jitter = data["jitter"].toString().toDoubleOrNull(),
                            fractionLost = data["fractionLost"].toString().toDoubleOrNull(),
                            roundTripTime = data["roundTripTime"].toString().toDoubleOrNull(),
                            roundTripTimeMeasurements =
                                data["roundTripTimeMeasurements"].toString().toDoubleOrNull(),
                            totalRoundTripTime = data["totalRoundTripTime"].toString().toDoubleOrNull(),
                            packetsLost = data["packetsLost"].toString().toDoubleOrNull(),
                            localId = data["localId"] as String?
                        )
                    // Keyed by localId, which must equal the outbound stat's id to be attached
                    // later; an entry without localId is discarded, and a later entry with the
                    // same localId replaces an earlier one.
                    remote.localId?.let { statsReport.remoteInbound[it] = remote }
                }

                /********************************************************
                 * TRANSPORT
                 ********************************************************/
                "transport" -> {
                    // An unexpected dtlsState or iceRole only logs a warning and the value is
                    // still stored; a missing value is null, which is in neither list, so it warns
                    // too.
                    val dtlsState = data["dtlsState"] as String?
                    if (listOf("closed", "connected", "connecting", "failed", "new").none {
                        it == dtlsState
                        }
                    ) {
                        logger.warn("dtlsState not in identified state of list")
                    }

                    val iceRole = data["iceRole"] as String?
                    if (listOf("controlled", "controlling", "unknown").none { it == iceRole }) {
                        logger.warn("iceRole not in identified state of list")
                    }

                    // Each transport stat overwrites the previous one, so with several of them the
                    // last one in iteration order wins.
                    statsReport.transportStats =
                        WebRtcTransportStats(
                            bytesReceived = data["bytesReceived"].toString().toDoubleOrNull(),
                            bytesSent = data["bytesSent"].toString().toDoubleOrNull(),
                            roundTripTime = data["roundTripTime"].toString().toDoubleOrNull(),
                            totalRoundTripTime = data["totalRoundTripTime"].toString().toDoubleOrNull(),
                            availableOutgoingBitrate =
                                data["availableOutgoingBitrate"].toString().toDoubleOrNull(),
                            availableIncomingBitrate =
                                data["availableIncomingBitrate"].toString().toDoubleOrNull(),
                            dtlsCipher = data["dtlsCipher"] as String?,
                            dtlsState = dtlsState,
                            iceRole = iceRole,
                            packetsReceived = data["packetsReceived"].toString().toDoubleOrNull(),
                            packetsSent = data["packetsSent"].toString().toDoubleOrNull()
                        )
                }

                /********************************************************
                 * CANDIDATE PAIR
                 ********************************************************/
                "candidate-pair" -> {
                    val nominated = data["nominated"]
                    // Only a nominated pair is kept; a missing nominated value, or one toBoolean
                    // reads as false, leaves candidatePair unchanged, and a later nominated pair
                    // replaces an earlier one.
                    if (nominated != null && nominated.toBoolean()) {
                        statsReport.candidatePair =
                            CandidatePairStats(
                                bytesReceived = data["bytesReceived"].toString().toDoubleOrNull(),
                                bytesSent = data["bytesSent"].toString().toDoubleOrNull(),
                                currentRoundTripTime = data["currentRoundTripTime"].toString().toDoubleOrNull(),
                                totalRoundTripTime = data["totalRoundTripTime"].toString().toDoubleOrNull(),
                                availableOutgoingBitrate =
                                    data["availableOutgoingBitrate"].toString().toDoubleOrNull(),
                                availableIncomingBitrate =
                                    data["availableIncomingBitrate"].toString().toDoubleOrNull()
                            )
                    }
                }
                else -> {}
            }
        }

        // Cross-map remote inbound to outbound
        statsReport.videoOutbound.forEach { (id, outbound) ->
            outbound.remoteInbound = statsReport.remoteInbound[id]
        }
        // Audio outbound entries start with remoteInbound null, so these lookups are what fill it;
        // an outbound stat with id "OT01" receives the remote-inbound entry whose localId is
        // "OT01", or null.
        statsReport.audioOutbound.forEach { (id, outbound) ->
            outbound.remoteInbound = statsReport.remoteInbound[id]
        }

        // Update transport stats from candidate pair
        statsReport.candidatePair?.let { candidate ->
            if (statsReport.transportStats != null) {
                // The candidate pair's total RTT, outgoing bitrate and current RTT take precedence
                // over the transport entry; byte counts and incoming bitrate stay as the transport
                // entry gave them.
                statsReport.transportStats!!.totalRoundTripTime = candidate.totalRoundTripTime
                statsReport.transportStats!!.availableOutgoingBitrate =
                    candidate.availableOutgoingBitrate
                statsReport.transportStats!!.roundTripTime = candidate.currentRoundTripTime
            } else {
                // With no transport stat, the candidate pair alone supplies the transport fields
                // and the DTLS, ICE and packet fields stay null.
                statsReport.transportStats =
                    WebRtcTransportStats(
                        bytesReceived = candidate.bytesReceived,
                        bytesSent = candidate.bytesSent,
                        roundTripTime = candidate.currentRoundTripTime,
                        totalRoundTripTime = candidate.totalRoundTripTime,
                        availableOutgoingBitrate = candidate.availableOutgoingBitrate,
                        availableIncomingBitrate = candidate.availableIncomingBitrate,
                        dtlsCipher = null,
                        dtlsState = null,
                        iceRole = null,
                        packetsReceived = null,
                        packetsSent = null
                    )
            }
        }

        // Override with remote inbound stats
        if (statsReport.transportStats?.roundTripTime != null) {
            // When a round-trip time exists it is replaced by the largest remote-inbound
            // roundTripTime and that entry's total; for example RTTs of 0.04 and 0.11 give 0.11
            // and the second entry's total, while no entries, or only zero or null RTTs, give 0.0
            // for both.
            var maxRtt = 0.0
            var maxTotalRtt = 0.0
            statsReport.remoteInbound.values.forEach { remote ->
                if ((remote.roundTripTime ?: 0.0) > maxRtt) {
                    maxRtt = remote.roundTripTime ?: 0.0
                    // The total is read only from an entry whose RTT beat the running maximum; a
                    // null total on that entry throws NullPointerException here.
                    maxTotalRtt = remote.totalRoundTripTime!!
                }
            }
            statsReport.transportStats!!.roundTripTime = maxRtt
            statsReport.transportStats!!.totalRoundTripTime = maxTotalRtt
        }

        return statsReport
    }

    /**
     * Collects producer statistics from the given producers.
     *
     * @param producers List of connected producers
     * @return List of producer statistics
     */
    override suspend fun collectProducerStats(producers: List<Producer>): List<ProducerStats> {
        // Producers are fetched one after another; a producer whose getStats returns null, or
        // whose report yields no entry, is left out, so the result can be shorter than the input.
        val results = mutableListOf<ProducerStats>()

        for (producer in producers) {
            // Each fetch also records stat-id mappings, so a repeat call can return stats that the
            // first call could not.
            val stat = fetchProducerStats(producer, true)

            if (stat != null) {
                results.add(stat)
            }
        }

        return results
    }

    /**
     * Raw stats for a transport are the reports returned by its restartIce() call.
     */
    suspend fun fetchRawStats(transport: Transport): List<RtcStatsReport> =
        transport.restartIce().toList()

    override suspend fun onProducerAdded(producer: Producer) = addProducer(producer)

    /**
     * Delegates to buildTransportStats, passing both flags unchanged into TransportStatistics.
     */
    override suspend fun onTransportStatsRequested(
        transport: Transport,
        restarted: Boolean,
        announced: Boolean
    ): StreamMaps = buildTransportStats(transport, restarted, announced)

    /**
     * Collects consumer statistics from the given consumers.
     *
     * @param consumers List of connected consumers
     * @return List of consumer statistics
     */
    override suspend fun collectConsumerStats(consumers: List<MediaConsumer>): List<ConsumerStatistics> {
        // Same order and filtering as collectProducerStats: sequential fetches, with null results
        // dropped.
        val results = mutableListOf<ConsumerStatistics>()

        for (consumer in consumers) {
            val stat = fetchConsumerStats(consumer, true)

            if (stat != null) {
                results.add(stat)
            }
        }

        return results
    }

    override fun onConsumerClosed(consumer: MediaConsumer) = removeConsumer(consumer)

    /**
     * Drops every stat-id mapping and the metadata for this consumer; its entry in
     * consumerOverallStats and any membership in the frozen sets are kept.
     */
    fun removeConsumer(consumer: MediaConsumer) {
        // Remove from consumers map
        consumers.entries.removeIf { it.value.value == consumer.id }

        // Remove from metadata
        consumerMetadata.entries.removeIf { it.key.value == consumer.id }
    }

    /**
     * Removes every outbound stat id mapped to this producer.
     */
    fun removeProducer(producer: Producer) {
        producers.entries.removeIf { it.value == producer.id }
    }

    /**
     * With consumerStats false the report is not built and null is returned, but the stat-id
     * mappings are still recorded.
     */
    suspend fun fetchConsumerStats(
        consumer: MediaConsumer,
        consumerStats: Boolean
    ): ConsumerStatistics? {
        val rawStats = consumer.getStats() ?: return null

        val consumerId = consumer.id
        val stats =
            if (consumerStats) {
                // Builds from inbound-rtp only with the consumer id as mediaId, so the report
                // holds at most this one consumer and firstOrNull takes it.
                getConsumerStatsFromReport(buildStatsReport(listOf(rawStats), listOf("inbound-rtp"), consumerId)).firstOrNull()
            } else {
                null
            }

        // The mapping is written after the build above, so this call's stats depend on mappings
        // from earlier calls; the first call for a stream returns null.
        rawStats.stats.forEach { _, stat ->
            if (stat.type == "inbound-rtp") {
                consumers[stat.id] = ConsumerId(consumerId)
            }
        }

        return stats
    }

    suspend fun fetchProducerStats(producer: Producer, producerStats: Boolean): ProducerStats? {
        val rawStats = producer.getStats() ?: return null
        val id = producer.id.value

        val stats =
            if (producerStats) {
                // The filter includes remote-inbound-rtp so the producer's entries can pick up
                // remote round-trip data.
                getProducerStatsFromReport(
                    buildStatsReport(listOf(rawStats), listOf("outbound-rtp", "remote-inbound-rtp"), id)
                ).firstOrNull()
            } else {
                null
            }

        // Same ordering as for consumers: outbound stat ids are mapped only after the build, so
        // they take effect from the next call.
        rawStats.stats.forEach { _, stat ->
            if (stat.type == "outbound-rtp") {
                producers[stat.id] = ProducerId(id)
            }
        }

        return stats
    }

    /**
     * Converts StatsReport consumer data to ConsumerStatistics.
     */
    fun getConsumerStatsFromReport(statsReport: StatsReport): List<ConsumerStatistics> {
        val consumers = mutableListOf<ConsumerStatistics>()
        try {
            // Each stream list is resolved against the report's inbound maps; buildStatsReport
            // adds an id to a list only together with its stats entry.
            statsReport.consumerStreams.forEach { (consumerId, streamIds) ->
                val consumerIdValue = consumerId.value
                // peerId and producerId stay null until addConsumer has stored metadata for this
                // consumer, which happens after its own fetch.
                val bundle = consumerMetadata[ConsumerId(consumerIdValue)]
                val peerId = bundle?.peerId
                val producerId =  consumerMetadata[ConsumerId(consumerIdValue)]?.producerId

                val videoStatsData =
                    streamIds.videoStreamIds.map { id -> statsReport.videoInbound[id]!! }
                val audioStatsData =
                    streamIds.audioStreamIds.map { id -> statsReport.audioInbound[id]!! }

                consumers.add(
                    ConsumerStatistics(
                        consumerId = consumerIdValue,
                        peerId = peerId,
                        producerId = producerId,
                        videoStatsData = videoStatsData,
                        audioStatsData = audioStatsData
                    )
                )
            }
        } catch (err: Error) {
            // Only Error subclasses are caught; after logging, the list built so far is returned.
            logger.error("getConsumerStatsFromReport:  $err, $statsReport")
        }
        return consumers
    }

    suspend fun buildTransportStats(
        webRtcTransport: Transport,
        restarted: Boolean,
        announced: Boolean
    ): StreamMaps {
        val rawStats = fetchRawStats(webRtcTransport)

        // mediaId is null, so inbound and outbound stats are attributed only through mappings
        // recorded by earlier producer and consumer fetches.
        val statsReport =
            buildStatsReport(
                rawStats,
                listOf(
                    "transport",
                    "candidate-pair",
                    "inbound-rtp",
                    "outbound-rtp",
                    "remote-inbound-rtp"
                ),
                null
            )

        val transportStats = statsReport.transportStats

        val transport =
            TransportStatistics(
                webRtcTransport.getSessionId(),
                restarted,
                announced,
                transportStats
            )

        // A set missing flag gives null rather than an empty list; with a null mediaId the flags
        // stay false, so both lists are built.
        val producer =
            if (statsReport.producerMissing) null else getProducerStatsFromReport(statsReport)
        val consumer =
            if (statsReport.consumerMissing) null else getConsumerStatsFromReport(statsReport)

        return StreamMaps(transport, producer, consumer)
    }

    /**
     * Converts StatsReport producer data to ProducerStats.
     */
    fun getProducerStatsFromReport(statsReport: StatsReport): List<ProducerStats> {
        val producers = mutableListOf<ProducerStats>()
        try {
            statsReport.producerStreams.forEach { (producerId, streamIds) ->
                val producerIdValue = producerId.value

                val videoStatsData =
                    streamIds.videoStreamIds.map { id -> statsReport.videoOutbound[id]!! }
                val audioStatsData =
                    streamIds.audioStreamIds.map { id -> statsReport.audioOutbound[id]!! }

                producers.add(
                    ProducerStats(
                        producerId = producerIdValue,
                        videoStatsData = videoStatsData,
                        audioStatsData = audioStatsData
                    )
                )
            }
        } catch (err: Error) {
            logger.error("getProducersStatsFromReport:  $err, $statsReport")
        }

        return producers
    }

    /**
     * Sends pause on every build in which concealedSamples equals the stored value, not only the
     * first, and updates the stored value only when it changes; for example stored 0.0 and
     * readings 500, 500, 800 give no event, then pause, then resume. A null reading is stored, and
     * two null readings in a row count as frozen.
     */
    fun updateAudioFrozenState(
        consumerId: String,
        overallConsumerStatsValue: OverallConsumerStats,
        streamStatsData: AudioInboundStats
    ) {
        if (overallConsumerStatsValue.audio == streamStatsData.concealedSamples) {
            audioFrozenConsumers.add(ConsumerId(consumerId))
            logger.info("audio frozen for consumer id: ${ConsumerId(consumerId)}")
            callStatsObserver.audioStateChanged("pause", ConsumerId(consumerId))
        } else {
            overallConsumerStatsValue.audio = streamStatsData.concealedSamples
            if (audioFrozenConsumers.contains(ConsumerId(consumerId))) {
                logger.info("audio working fine for consumer id: ${ConsumerId(consumerId)}")
                audioFrozenConsumers.remove(ConsumerId(consumerId))
                callStatsObserver.audioStateChanged("resume", ConsumerId(consumerId))
            }
        }
    }

    /**
     * Same rules as the audio check, driven by framesDecoded; stored 0.0 and readings 300, 300,
     * 360 give no event, then pause, then resume, and resume is sent only if the consumer was in
     * videoFrozenConsumers.
     */
    fun updateVideoFrozenState(
        consumerId: String,
        overallConsumerStatsValue: OverallConsumerStats,
        streamStatsData: VideoInboundStats
    ) {
        if (overallConsumerStatsValue.video == streamStatsData.framesDecoded) {
            videoFrozenConsumers.add(ConsumerId(consumerId))
            logger.info("video frozen for consumer id: ${ConsumerId(consumerId)}")
            callStatsObserver.videoStateChanged("pause", ConsumerId(consumerId))
        } else {
            overallConsumerStatsValue.video = streamStatsData.framesDecoded
            if (videoFrozenConsumers.contains(ConsumerId(consumerId))) {
                logger.info("video working fine for consumer id: ${ConsumerId(consumerId)}")
                videoFrozenConsumers.remove(ConsumerId(consumerId))
                callStatsObserver.videoStateChanged("resume", ConsumerId(consumerId))
            }
        }
    }

    /**
     * The fetch runs first to map the consumer's inbound stat ids and metadata is stored
     * afterwards, so the metadata is absent during this fetch.
     */
    suspend fun addConsumer(consumer: MediaConsumer) {
        fetchConsumerStats(consumer, true)
        consumerMetadata[ConsumerId(consumer.id)] = ConsumerPeerIdValue(
            producerId = consumer.producerId,
            peerId = consumer.peerId
        )
    }

    /**
     * The fetch is run only to record the producer's outbound stat ids; its result is discarded.
     */
    suspend fun addProducer(producer: Producer) {
        fetchProducerStats(producer, true)
    }
}
