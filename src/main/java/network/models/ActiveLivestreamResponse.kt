/*
 * Serializable model whose required data field holds a LivestreamData payload.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
data class ActiveLivestreamResponse(
    val data: LivestreamData
)
