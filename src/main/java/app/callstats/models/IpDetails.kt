package app.callstats.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The location service's answer for this device's public IP (empty when the lookup fails). */
@Serializable
data class IpDetails(
    val ip: String? = null,
    val city: String? = null,
    val region: String? = null,
    val country: String? = null,
    @SerialName("loc") val location: String? = null,
    val postal: String? = null,
    val timezone: String? = null,
)
