/*
 * Describes a meeting session read from JSON; every field has a default, so an empty object still
 * decodes.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
@SerialName("com.mireto.realtimekit.network.models.MeetingSessionData")
data class MeetingSessionData(
    val title: String? = null,
    @JsonNames("room_node_link", "roomNodeLink") val roomNodeLink: String? = null,
    @SerialName("use_hive_media")
    val useHive: Boolean? = false,
    val sfu: Int = 1,
)
