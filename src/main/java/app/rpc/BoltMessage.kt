/*
 * A serializable record of a message id, send type, version defaulting to 1.0 and an optional
 * timestamp.
 */
package app.rpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.media.webrtc.datachannel.Bolt")
data class BoltMessage(
    val id: String,
    val type: BoltSendType,
    val version: Double = 1.0,
    val timestamp: Long? = null
) {
    /**
     * Prints under the short name Bolt rather than the class name.
     */
    override fun toString(): String {
        return "Bolt(id=$id, type=$type, version=$version, timestamp=$timestamp)"
    }
}
