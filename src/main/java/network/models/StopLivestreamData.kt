package network.models

import kotlinx.serialization.Serializable

/**
 * Represents the data returned when stopping the livestream.
 *
 * @property message An optional message from the server about the operation.
 */
@Serializable
internal data class StopLivestreamData(
    val message: String? = null
)
