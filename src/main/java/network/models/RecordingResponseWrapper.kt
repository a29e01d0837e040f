package network.models

import kotlinx.serialization.Serializable

/**
 * Wrapper to handle the `data` property returned by the server.
 *
 * @property data Contains the [RecordingData] with the recording ID.
 */
@Serializable
internal data class RecordingResponseWrapper(
    val data: RecordingData
)
