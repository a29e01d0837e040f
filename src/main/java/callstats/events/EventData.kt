package callstats.events

import app.callstats.models.ConsumerStatistics
import app.callstats.models.NetworkInformation
import app.callstats.models.NetworkQualityInformation
import app.callstats.models.ProducerStats
import kotlinx.serialization.SerialName

/**
 * Represents the data of a call stats event.
 *
 */
@kotlinx.serialization.Serializable
@SerialName("com.mireto.realtimekit.internal.callstats.events.EventData")
sealed interface EventData {

    /**
     * Represents the participant role of a participant.
     *
     * @property participantRole The participant role as a string.
     *
     */
    @kotlinx.serialization.Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventData.ParticipantRoleData")
    class ParticipantRoleData(
        val participantRole: String,
    ) : EventData

    /**
     * Represents the Peer Metadata of a participant.
     *
     * @property peerMetaData The Peer Metadata of a participant.
     *
     */
    @kotlinx.serialization.Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventData.CallJoinData")
    class CallJoinData(
        val peerMetaData: PeerMetaData,
    ) : EventData

    /**
     * Represents the results of network quality testing.
     *
     * @property regionData The per-region network quality test data.
     *
     */
    @kotlinx.serialization.Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventData.NetworkQualityTestData")
    class NetworkQualityTestData(
        val regionData: List<RegionalNetworkQualityTestData>,
    ) : EventData

    /**
     * Represents the regional data collected during network quality testing.
     *
     * @property networkResults The [NetworkQualityInformation] instance containing the network quality data.
     *
     */
    @kotlinx.serialization.Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventData.RegionalNetworkQualityTestData")
    class RegionalNetworkQualityTestData(
        val networkResults: NetworkQualityInformation,
    ) : EventData

    /**
     * Represents the data of pre-call network testing.
     *
     * @property connectionInfo The connection information.
     *
     */
    @kotlinx.serialization.Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventData.PreCallTestData")
    class PreCallTestData(
        val connectionInfo: NetworkInformation?,
    ) : EventData

    /**
     * Represents the stats of the ongoing ping communication.
     *
     * @property producingTransportStats The statistics of the producing transport.
     * @property consumingTransportStats The statistics of the consuming transport.
     * @property producerStats The list of producing stats.
     * @property consumerStats The list of consuming stats.
     *
     */
    @kotlinx.serialization.Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventData.PingStatsData")
    class PingStatsData(
        val producingTransportStats: TransportStatistics?,
        val consumingTransportStats: TransportStatistics?,
        val producerStats: List<ProducerStats>?,
        val consumerStats: List<ConsumerStatistics>?,
    ) : EventData

    /**
     * Represents an empty event data.
     *
     */
    @kotlinx.serialization.Serializable
    @SerialName("com.mireto.realtimekit.internal.callstats.events.EventData.EmptyData")
    object EmptyData : EventData
}
