/*
 * Inbound socket payload that carries the id of a peer that left, matched by kotlinx.serialization
 * through its serial name.
 */
package socket.payload.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.payload.SocketPayload

@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.WebSocketPeerLeftModel")
data class WebSocketPeerLeftModel(
    val id: String
) : SocketPayload()
