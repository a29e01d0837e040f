/*
 * Serializable socket payload with a waitlist flag, peers, waitlisted and stage-requesting peers,
 * start time, pinned peer id and stage status. Every field has a default, so kotlinx.serialization
 * treats each as optional when decoding.
 */
package socket.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.payload.SocketPayload
import socket.payload.inbound.WebSocketMeetingPeerUser
import socket.payload.inbound.WebSocketStageStatus

/**
 * The serial name identifies this class when it is encoded polymorphically as a SocketPayload.
 */
@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel")
data class WebSocketJoinRoomModel(
    val waitlisted: Boolean = false,
    val peers: List<WebSocketMeetingPeerUser> = emptyList(),
    val waitlistedPeers: List<WebSocketWaitlistedPeer> = emptyList(),
    val requestToJoinPeersList: List<WebSocketJoinStageRequestedPeer> = emptyList(),
    val startedAt: String? = null,
    val pinnedPeerId: String? = null,
    val stageStatus: WebSocketStageStatus = WebSocketStageStatus.OFF_STAGE
) : SocketPayload()
