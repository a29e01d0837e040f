/*
 * Gathers every permission group of the local participant from one preset and answers combined
 * questions about them. from asks each group's own factory to read the same preset, and the checks
 * below combine the host group, or the media state, with the current stage status.
 */
package app.preset

import app.meeting4.PermissionState
import app.stage.StageStatus
import network.models.ParticipantPreset
import network.models.ParticipantPresetConfig

data class SelfPermissions(
    val miscellaneous: MiscellaneousPermissions,
    val host: SelfHostPermissions,
    val plugins: PluginPermissions,
    val polls: PollPermissions,
    val media: MediaPermissions,
    val chat: PublicChatPermissions,
    val privateChat: PrivateChatPermissions,
    val livestream: LivestreamPermissions,
    val userConfig: ParticipantPresetConfig?
) {
    /**
     * True if the host group allows any of removing participants, muting them, ending the meeting
     * or managing the stage; evaluation stops at the first true check.
     */
    fun hasAnyPermission() = host.canRemoveParticipants() || host.canMuteParticipants() || host.canEndMeeting() || host.canManageStage()

    fun canUseMedia(stageStatus: StageStatus): Boolean {
        // Stage status overrides the preset: with media permission not ALLOWED but status
        // ON_STAGE, this still returns true.
        return media.permission == PermissionState.ALLOWED ||
                stageStatus == StageStatus.ON_STAGE || stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
    }

    fun canUseScreenShare(stageStatus: StageStatus): Boolean {
        return media.screenShare.permission == PermissionState.ALLOWED ||
                stageStatus == StageStatus.ON_STAGE || stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
    }

    fun canManageParticipants() = host.canManageParticipants()

    companion object {
        fun from(participantPreset: ParticipantPreset): SelfPermissions {
            val miscellaneousPermissions = MiscellaneousPermissions.from(participantPreset)
            val hostPermissions = SelfHostPermissions.from(participantPreset)
            val pluginPermissions = PluginPermissions.from(participantPreset)
            val pollPermissions = PollPermissions.from(participantPreset)
            val mediaPermissions = MediaPermissions.from(participantPreset)
            val chatPermissions = PublicChatPermissions.from(participantPreset)
            val privateChatPermissions = PrivateChatPermissions.from(participantPreset)
            val livestreamPermissions = LivestreamPermissions.from(participantPreset)


            // Arguments are positional, so their order must follow the constructor's fields;
            // userConfig receives the preset's config.
            return SelfPermissions(
                miscellaneousPermissions,
                hostPermissions,
                pluginPermissions,
                pollPermissions,
                mediaPermissions,
                chatPermissions,
                privateChatPermissions,
                livestreamPermissions,
                participantPreset.config
            )
        }
    }
}
