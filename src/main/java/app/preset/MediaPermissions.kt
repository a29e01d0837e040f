package app.preset

import app.meeting4.PermissionState
import network.models.ParticipantPreset

/** What the preset lets the local user produce: audio, video and screen share. */
data class MediaPermissions(
    val audioStatus: PermissionState,
    val video: Status,
    val screenShare: ScreenShare
) {
    data class Status(val status: PermissionState)

    data class ScreenShare(val permission: PermissionState)

    val canProduceAudio: Boolean get() = audioStatus == PermissionState.ALLOWED

    val canProduceVideo: Boolean get() = video.status == PermissionState.ALLOWED

    fun canUseMic(): Boolean = canProduceAudio

    fun canUseCamera(): Boolean = canProduceVideo

    /** ALLOWED when audio or video is allowed, else CAN_REQUEST when either can be requested. */
    val permission: PermissionState
        get() = when {
            canProduceAudio || canProduceVideo -> PermissionState.ALLOWED
            PermissionState.CAN_REQUEST in listOf(audioStatus, video.status) -> PermissionState.CAN_REQUEST
            else -> PermissionState.NOT_ALLOWED
        }

    fun isAudioAllowed() = canProduceAudio

    fun isVideoAllowed() = canProduceVideo

    companion object {
        /** Throws IllegalArgumentException when a can_produce value is not a PermissionState name. */
        fun from(participantPreset: ParticipantPreset) = participantPreset.permissions.media.run {
            MediaPermissions(
                audioStatus = PermissionState.valueOf(audio.canProduce),
                video = Status(PermissionState.valueOf(video.canProduce)),
                screenShare = ScreenShare(PermissionState.valueOf(screenshare.canProduce))
            )
        }
    }
}
