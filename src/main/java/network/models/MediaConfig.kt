/*
 * Pairs camera video and screenshare settings; both are required and share the VideoConfig shape.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.network.models.MediaConfig")
data class MediaConfig(
    val video: VideoConfig,
    val screenshare: VideoConfig,
)
