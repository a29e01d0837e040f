/*
 * Holds a put and a get location as plain strings.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
data class PresignedUrlData(
    val putLocation: String,
    val getLocation: String
)
