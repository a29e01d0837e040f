/*
 * A serializable latitude and longitude pair; either coordinate may be null.
 */
package app.callstats.models

import kotlinx.serialization.Serializable

@Serializable
data class GeoLocation(
    val latitude: Double? = null,
    val longitude: Double? = null,
)
