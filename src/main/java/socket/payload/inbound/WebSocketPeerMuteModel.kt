/*
 * Inbound socket payload that names the muted peer by peerId, matched by kotlinx.serialization
 * through its serial name.
 */
package socket.payload.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.payload.SocketPayload

@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.WebSocketPeerMuteModel")
data class WebSocketPeerMuteModel(
    val peerId: String
) : SocketPayload()
