/*
 * Holds four decoded chat flags.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName binds snake_case can_send and can_receive keys here.
 */
@Serializable
data class PrivateChatPreset(
    @SerialName("can_send") val canSend: Boolean,
    @SerialName("can_receive") val canReceive: Boolean,
    val text: Boolean,
    val files: Boolean
)
