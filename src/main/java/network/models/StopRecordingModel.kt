/*
 * Serializable body with one required action string, free-form with no allowed-value check.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
data class StopRecordingModel(
    val action: String
)
