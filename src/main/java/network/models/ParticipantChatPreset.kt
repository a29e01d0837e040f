/*
 * Pairs a participant's public and private chat presets, which are read from the JSON keys
 * "public" and "private" instead of the property names.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.network.models.ParticipantChatPreset")
data class ParticipantChatPreset(
    @SerialName("public") val publicPreset: PublicChatPreset,
    @SerialName("private") val privatePreset: PrivateChatPreset,
)
