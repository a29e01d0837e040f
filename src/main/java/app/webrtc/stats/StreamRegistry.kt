/*
 * Declares what the call-stats side needs from whatever tracks streams: hooks as producers and
 * consumers are added and closed, per-stream stats collection, transport stats maps, and one
 * report built from raw WebRTC stats filtered by type and media id.
 */
package app.webrtc.stats

import app.callstats.models.ConsumerStatistics
import app.callstats.models.IpDetails
import app.callstats.models.ProducerStats
import app.callstats.models.StatsReport
import app.callstats.models.StreamMaps
import app.media.Transport
import com.evtavia.webrtckmp.RtcStatsReport
import consumer.MediaConsumer
import producer.Producer

/** The producers and consumers whose streams the call stats follow, and the reports made of their stats. */
internal interface StreamRegistry {
    /**
     * A null result means no IP details are available.
     */
    suspend fun fetchStats(): IpDetails?

    fun buildStatsReport(statsList: List<RtcStatsReport>, statsTypeFilter: List<String>, mediaId: String?): StatsReport

    suspend fun collectProducerStats(producers: List<Producer>): List<ProducerStats>

    suspend fun collectConsumerStats(consumers: List<MediaConsumer>): List<ConsumerStatistics>

    suspend fun onTransportStatsRequested(transport: Transport, restarted: Boolean, announced: Boolean): StreamMaps

    suspend fun onProducerAdded(producer: Producer)

    fun onProducerClosed(producer: Producer)

    suspend fun onConsumerAdded(consumer: MediaConsumer)

    fun onConsumerClosed(consumer: MediaConsumer)
}
