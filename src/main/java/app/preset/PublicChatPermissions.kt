package app.preset

import network.models.ParticipantPreset

/** Public chat permissions of the preset (the counterpart of PrivateChatPermissions). */
data class PublicChatPermissions(
    val canSend: Boolean,
    val canSendText: Boolean,
    val canSendFiles: Boolean
) {
    companion object {
        fun from(participantPreset: ParticipantPreset) = participantPreset.permissions.chat.publicPreset.run {
            PublicChatPermissions(canSend, text, files)
        }
    }
}
