/*
 * Carries one snapshot of network measurements with address, location and TURN reachability for
 * kotlinx serialization; every field may be null.
 */
package app.callstats.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial names keep the wire type name and the RTT keys stable even if the Kotlin names
 * change.
 */
@Serializable
@SerialName("com.mireto.realtimekit.internal.callstats.models.NetworkInformation")
data class NetworkInformation(
    val ipDetails: IpDetails?,
    val location: GeoLocation?,
    val turnConnectivity: Boolean?,
    val effectiveNetworkType: String?,
    val connectivity: Connectivity?,
    val throughput: Long?,
    val fractionLoss: Long?,
    @SerialName("RTT") val rtt: Long?,
    val jitter: Long?,
    @SerialName("backendRTT") val backendRtt: Long?,
)
