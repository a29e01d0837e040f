/*
 * Holds only the quality metrics, leaving out address, location, TURN and network type, and each
 * metric may be null.
 */
package app.callstats.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The RTT and backendRTT keys match those of NetworkInformation.
 */
@Serializable
@SerialName("com.mireto.realtimekit.internal.callstats.models.NetworkQualityInformation")
data class NetworkQualityInformation(
    val connectivity: Connectivity?,
    val throughput: Long?,
    val fractionLoss: Long?,
    @SerialName("RTT") val rtt: Long?,
    val jitter: Long?,
    @SerialName("backendRTT") val backendRtt: Long?,
)
