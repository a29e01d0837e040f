/*
 * Inbound socket payload that lists the ids of selected peers, with an optional list of compulsory
 * peers.
 */
package socket.payload.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.payload.SocketPayload

@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.WebSocketSelectedPeersModel")
data class WebSocketSelectedPeersModel(
    val peerIds: List<String>,
    val compulsoryPeers: List<String>? = null
) : SocketPayload()
