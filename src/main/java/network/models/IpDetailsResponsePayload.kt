/*
 * Serializable IP lookup payload whose fields all default to empty strings, so absent JSON keys
 * still decode.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key loc is read into and written from location.
 */
@Serializable
public data class IpDetailsResponsePayload(
    public val city: String = "",
    public val country: String = "",
    public val region: String = "",
    @SerialName("loc") public val location: String = "",
    public val timezone: String = "",
    public val ip: String = "",
    public val postal: String = ""
)
