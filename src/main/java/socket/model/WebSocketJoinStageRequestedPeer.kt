/*
 * Payload for a peer asking to join the stage, mapped to and from JSON by kotlinx.serialization
 * under the wire names "id", "userId", "requestToJoinType" and "name". Only the id is required,
 * and missing fields decode to null or REQUEST_TO_PRESENT. Equality, hashing and toString cover
 * all four fields, so two decoded peers with the same values compare equal.
 */
package socket.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import socket.payload.inbound.WebSocketRequestToJoinType

@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.outbound.WebSocketJoinStageRequestedPeer")
class WebSocketJoinStageRequestedPeer(
    @SerialName("id")
    val peerId: String,
    @SerialName("userId")
    val userId: String? = null,
    @SerialName("requestToJoinType")
    val requestToJoinType: WebSocketRequestToJoinType = WebSocketRequestToJoinType.REQUEST_TO_PRESENT,
    @SerialName("name")
    val name: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebSocketJoinStageRequestedPeer) return false

        if (peerId != other.peerId) return false
        if (userId != other.userId) return false
        if (requestToJoinType != other.requestToJoinType) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Null fields add 0. For example, with userId and name null the result is 31 * (961 * h + t),
     * where h and t are the id and type hashes.
     */
    override fun hashCode(): Int {
        var result = peerId.hashCode()
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + requestToJoinType.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WebSocketJoinStageRequestedPeer(id=$peerId, userId=$userId, requestToJoinType=$requestToJoinType, name=$name)"
    }
}
