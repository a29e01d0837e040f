/*
 * Join request kinds in socket payloads; each entry is encoded as its constant name, so renaming
 * one changes the wire format.
 */
package socket.payload.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.WebSocketRequestToJoinType")
enum class WebSocketRequestToJoinType {
    REQUEST_TO_PRESENT,
    REQUEST_TO_ASK
}
