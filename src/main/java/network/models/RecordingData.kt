package network.models

import kotlinx.serialization.Serializable

/**
 * Represents the recording data returned by the server.
 *
 * @property id The recording ID.
 */
@Serializable
internal data class RecordingData(
    val id: String
)
