/*
 * Copies the preset's host flags into one value and offers named checks over them. from maps each
 * permissions field one to one.
 */
package app.preset

import network.models.ParticipantPreset

/** The host abilities a preset grants: removing, muting, ending, stage and waiting-room control. */
data class SelfHostPermissions(
    val canKick: Boolean,
    val canPin: Boolean,
    val canMuteAudio: Boolean,
    val canMuteVideo: Boolean,
    val canAcceptWaitingRequests: Boolean,
    val canAcceptStageRequests: Boolean,
    val canEnd: Boolean,
    val canRecording: Boolean = false
) {
    fun canRemoveParticipants() = canKick

    /**
     * True when either kind of mute is granted, so a preset that allows only video muting still
     * counts.
     */
    fun canMuteParticipants() = canMuteAudio || canMuteVideo

    fun canEndMeeting() = canEnd

    /**
     * canRecording defaults to false when the constructor is called directly. from always sets it
     * from the preset.
     */
    fun canRecord() = canRecording

    fun canManageStage() = canAcceptStageRequests

    /**
     * Reads the waiting-room accept flag, not the kick or mute flags.
     */
    fun canManageParticipants() = canAcceptWaitingRequests

    companion object {
        fun from(participantPreset: ParticipantPreset) = participantPreset.permissions.run {
            SelfHostPermissions(
                canKick = kickParticipant,
                canPin = pinParticipant,
                canMuteAudio = disableParticipantAudio,
                canMuteVideo = disableParticipantVideo,
                canAcceptWaitingRequests = acceptWaitingRequests,
                canAcceptStageRequests = acceptStageRequests,
                canEnd = endMeeting,
                canRecording = canRecord
            )
        }
    }
}
