/*
 * Serializable model that carries a single meeting ID.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key is meeting_id, not the Kotlin property name meetingId.
 */
@Serializable
internal data class StartRecordingModel(
    @SerialName("meeting_id") val meetingId: String
)
