/*
 * Maps the private-chat part of a participant preset onto send and receive flags.
 */
package app.preset

import network.models.ParticipantPreset
import network.models.PrivateChatPreset

data class PrivateChatPermissions(
    val canSend: Boolean,
    val canSendText: Boolean,
    val canSendFiles: Boolean,
    val canReceiveMessages: Boolean
) {
    /**
     * Fields are renamed positionally: text becomes canSendText and files becomes canSendFiles, so
     * reordering these arguments would silently swap permissions.
     */
    constructor(
        preset: PrivateChatPreset
    ) : this(
        preset.canSend,
        preset.text,
        preset.files,
        preset.canReceive
    )
    companion object {
        fun from(participantPreset: ParticipantPreset): PrivateChatPermissions =
            PrivateChatPermissions(participantPreset.permissions.chat.privatePreset)
    }
}
