package network.models

import kotlinx.serialization.Serializable

/**
 * Response from the server when starting a livestream.
 *
 * @property data The livestream data, if available.
 */
@Serializable
internal data class StartLivestreamResponse(
    val data: LivestreamData? = null
)
