/*
 * Holds a typed JSON payload and can pull embedded bolt metadata out of its _bolt entry.
 */
package app.rpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
@SerialName("com.mireto.media.webrtc.datachannel.DCMessage")
data class DCMessage(
    val type: String,
    val payload: Map<String, JsonElement>
) {

    /**
     * Returns null only if _bolt is missing, because a non-object value, a non-primitive field or
     * an absent type throws instead.
     */
    fun toBoltMessage(): BoltMessage? {
        val boltElement = payload["_bolt"] ?: return null
        val bolt = boltElement.jsonObject ?: return null

        return BoltMessage(
            id = (bolt["id"]?.jsonPrimitive?.content ?: ""),
            type = (BoltSendType.fromString(bolt["type"]?.jsonPrimitive?.content ?: "")),
            version = (bolt["version"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: 1.0),
            timestamp = (bolt["timestamp"]?.jsonPrimitive?.content?.toLongOrNull())
        )
    }

    companion object {
        /**
         * Shuffles length copies of the 36-character alphabet and keeps length of them, so length
         * 8 draws from 288 characters, and length 0 gives an empty string.
         */
        fun randomString(length: Int = 8): String {
            return (1..length)
                .map { ('a'..'z') + ('0'..'9') }
                .flatten()
                .shuffled()
                .take(length)
                .joinToString("")
        }
    }
}
