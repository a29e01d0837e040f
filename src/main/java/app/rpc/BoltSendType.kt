/*
 * Lists the three send kinds, with a lookup from text that ignores letter case.
 */
package app.rpc

import kotlinx.serialization.SerialName

@SerialName("com.mireto.media.webrtc.datachannel.BoltSendType")
enum class BoltSendType {
    REQUEST,
    RESPONSE,
    NOTIFY;

    override fun toString(): String = super.toString().uppercase()

    companion object {
        // Unknown or empty text makes valueOf throw IllegalArgumentException.
        fun fromString(value: String): BoltSendType = BoltSendType.valueOf(value.uppercase())
    }
}
