/*
 * Recorder kinds read from socket payloads; the entries have no serial names of their own, so wire
 * strings must equal the constant names.
 */
package socket.payload.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.WebSocketRecorderType")
enum class WebSocketRecorderType {
    NONE,
    RECORDER,
    LIVESTREAMER
}
