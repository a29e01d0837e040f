/*
 * Internal serializable reply; data falls back to null when the key is absent.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StopLivestreamResponse(
    val data: StopLivestreamData? = null
)
