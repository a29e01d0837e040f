package socket.payload.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.payload.SocketPayload

/** A peer's consumer was paused: the peer's id. */
@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.WebSocketConsumerPausedModel")
data class WebSocketConsumerPausedModel(
    val id: String,
) : SocketPayload()
