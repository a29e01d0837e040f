/*
 * Holds livestream JSON, mapping snake_case keys to properties; only url and status are required,
 * and the others take their defaults when absent.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.network.models.LivestreamData")
data class LivestreamData(
    @SerialName("playback_url")
    val url: String,
    val status: String,
    @SerialName("stream_key")
    val streamKey: String? = null,
    @SerialName("ingest_server")
    val ingestionServer: String? = null,
    val id: String = "",
)
