package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model representing the public chat preset.
 *
 * @property canSend Indicates whether the user can send messages.
 * @property text Indicates whether text messages are allowed.
 * @property files Indicates whether file sharing is allowed.
 */
@Serializable
data class PublicChatPreset(
    @SerialName("can_send")
    val canSend: Boolean,
    val text: Boolean,
    val files: Boolean
)
