/*
 * Groups separate MediaPreset settings for video, audio and screenshare, serialized under their
 * property names.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
data class ParticipantMediaPreset(
    val video: MediaPreset,
    val audio: MediaPreset,
    val screenshare: MediaPreset
)
