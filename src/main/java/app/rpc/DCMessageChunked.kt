/*
 * A serializable record of one chunk, made of an id, a count, a chunk index and the chunk's string
 * content.
 */
package app.rpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.media.webrtc.datachannel.DCMessageChunked")
data class DCMessageChunked(
    val id: String,
    val count: Int,
    val chunkIndex: Int,
    val chunk: String
)
