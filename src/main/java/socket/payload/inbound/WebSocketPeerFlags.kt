package socket.payload.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What a peer's preset lets it do, as the room socket sends it with the peer; absent flags are false. */
@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.Flags")
data class Flags(
    val canScreenShare: Boolean = false,
    val canPresent: Boolean = false,
    val canRecord: Boolean = false
)
