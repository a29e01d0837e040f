package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "config" block of a participant preset. viewType is the raw meeting type name
 * (MeetingType.fromViewType); maxScreenShareCount caps the screen shares open at once.
 */
@Serializable
data class ParticipantPresetConfig(
    @SerialName("view_type") val viewType: String,
    @SerialName("max_screenshare_count") val maxScreenShareCount: Int,
    @SerialName("max_video_streams") val streamsConfig: StreamsConfig
) {
    @Serializable
    data class StreamsConfig(@SerialName("mobile") val gridSize: Int)
}
