/*
 * Serializable payload for a waitlisted peer, with the id under the wire name "id" and an optional
 * name that defaults to null; equality and hashing use both fields.
 */
package socket.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.outbound.WebSocketWaitlistedPeer")
class WebSocketWaitlistedPeer(@SerialName("id") val peerId: String, @SerialName("name") val name: String? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebSocketWaitlistedPeer) return false

        if (peerId != other.peerId) return false
        if (name != other.name) return false

        return true
    }

    /**
     * With name null the result is 31 * peerId.hashCode().
     */
    override fun hashCode(): Int {
        var result = peerId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WebSocketWaitlistedPeer(id=$peerId, name=$name)"
    }
}
