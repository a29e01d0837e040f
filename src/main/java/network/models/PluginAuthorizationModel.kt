/*
 * Serializable request body pairing a meeting id with a peer id; the meeting id is encoded under
 * roomName, not meetingId.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.network.models.PluginAuthorizationModel")
data class PluginAuthorizationModel(
    @SerialName("roomName") // serialized under the name 'roomName'
    val meetingId: String,
    val peerId: String
)
