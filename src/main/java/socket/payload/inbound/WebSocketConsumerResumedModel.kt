/*
 * Inbound socket payload that carries only the id of a resumed consumer, matched by
 * kotlinx.serialization through its serial name.
 */
package socket.payload.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.payload.SocketPayload

@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.WebSocketConsumerResumedModel")
data class WebSocketConsumerResumedModel(
    val id: String,
) : SocketPayload()
