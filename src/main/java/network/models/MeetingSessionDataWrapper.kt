/*
 * Envelope for a session response that carries a success flag and session data; decoding fails if
 * either key is missing.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.network.models.MeetingSessionDataWrapper")
data class MeetingSessionDataWrapper(
    val success: Boolean,
    val data: MeetingSessionData,
)
