/*
 * Holds a participant's plugin permissions plus per-plugin settings, mapping snake_case JSON keys
 * to properties.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParticipantPluginPreset(
    @SerialName("can_close") val canClose: Boolean,
    @SerialName("can_start") val canStart: Boolean,
    @SerialName("config") val config: Map<String, PluginConfig>
)
