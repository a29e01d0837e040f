package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "permissions" block of a participant preset. The nested chat, polls, plugins and media
 * blocks are required; the single host and misc flags default to false when absent.
 */
@Serializable
data class ParticipantPresetPermission(
    @SerialName("waiting_room_type") val waitingRoomType: String,
    @SerialName("chat") val chat: ParticipantChatPreset,
    @SerialName("polls") val polls: ParticipantPollPreset,
    @SerialName("plugins") val plugins: ParticipantPluginPreset,
    @SerialName("media") val media: ParticipantMediaPreset,
    @SerialName("kick_participant") val kickParticipant: Boolean = false,
    @SerialName("pin_participant") val pinParticipant: Boolean = false,
    @SerialName("disable_participant_audio") val disableParticipantAudio: Boolean = false,
    @SerialName("disable_participant_video") val disableParticipantVideo: Boolean = false,
    @SerialName("accept_waiting_requests") val acceptWaitingRequests: Boolean = false,
    @SerialName("accept_stage_requests") val acceptStageRequests: Boolean = false,
    @SerialName("end_meeting") val endMeeting: Boolean = false,
    @SerialName("can_spotlight") val canSpotlight: Boolean = false,
    @SerialName("can_livestream") val canLivestream: Boolean = false,
    @SerialName("can_record") val canRecord: Boolean = false,
    @SerialName("hidden_participant") val hiddenParticipant: Boolean = false,
    @SerialName("stage_enabled") val stageEnabled: Boolean = false,
    @SerialName("stage_access") val stageAccess: String = "NOT_ALLOWED"
)
