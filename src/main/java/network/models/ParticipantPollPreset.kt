/*
 * Holds three poll permission flags, each read from a snake_case JSON key; none has a default, so
 * all are required.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParticipantPollPreset(
    @SerialName("can_create") val canCreate: Boolean,
    @SerialName("can_vote") val canVote: Boolean,
    @SerialName("can_view") val canView: Boolean
)
