/*
 * Reads only the video produce flag from a preset; quality stays "720p" and frame rate 30 for
 * every preset.
 */
package app.preset

import app.meeting4.PermissionState
import network.models.ParticipantPreset

data class VideoPermissions(
    val permission: PermissionState,
    val quality: String,
    val frameRate: Int
) {
    companion object {
        fun from(participantPreset: ParticipantPreset) = VideoPermissions(
            PermissionState.valueOf(participantPreset.permissions.media.video.canProduce),
            "720p",
            30
        )
    }
}
