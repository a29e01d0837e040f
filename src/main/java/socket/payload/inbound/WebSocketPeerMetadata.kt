package socket.payload.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The "metadata" block the room socket sends with a peer; it names the peer's preset. */
@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.ParticipantMetadata")
data class ParticipantMetadata(val presetName: String? = null, val videoContentType: String? = null, val name: String? = null)
