package app.preset

import app.meeting4.PermissionState
import network.models.ParticipantPreset

/**
 * Preset flags outside media and host control: tab sync (spotlight), being listed to others, and
 * the stage: whether the meeting has one and whether joining it is allowed, to be requested or not.
 */
data class MiscellaneousPermissions(
    val canSyncTabs: Boolean,
    val isHidden: Boolean,
    val isStageEnabled: Boolean,
    val stageAccessPermission: PermissionState
) {
    fun isVisible() = !isHidden

    companion object {
        fun from(participantPreset: ParticipantPreset) = MiscellaneousPermissions(
            canSyncTabs = participantPreset.permissions.canSpotlight,
            isHidden = participantPreset.permissions.hiddenParticipant,
            isStageEnabled = participantPreset.permissions.stageEnabled,
            stageAccessPermission = PermissionState.valueOf(participantPreset.permissions.stageAccess)
        )
    }
}
