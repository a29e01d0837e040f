/*
 * Deserializes a named participant preset, nesting its permission, UI and config objects under
 * their JSON keys.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParticipantPreset(
    @SerialName("id") val id: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updateAt: String,
    @SerialName("name") val name: String,
    @SerialName("permissions") val permissions: ParticipantPresetPermission,
    @SerialName("ui") val ui: UserPresetUI,
    @SerialName("config") val config: ParticipantPresetConfig
)
