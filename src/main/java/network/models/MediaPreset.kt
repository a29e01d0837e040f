package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * can_produce is kept as raw text; decoding fails if the key is missing.
 */
@Serializable
@SerialName("com.mireto.realtimekit.network.models.MediaPreset")
data class MediaPreset(
    @SerialName("can_produce")
    val canProduce: String,
)
