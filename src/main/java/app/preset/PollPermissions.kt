/*
 * Copies the create, vote and view poll flags of a participant preset into a record, positionally
 * in that order.
 */
package app.preset

import network.models.ParticipantPreset

data class PollPermissions(
    val canCreate: Boolean,
    val canVote: Boolean,
    val canView: Boolean
) {
    companion object {
        fun from(participantPreset: ParticipantPreset) = PollPermissions(participantPreset.permissions.polls.canCreate, participantPreset.permissions.polls.canVote, participantPreset.permissions.polls.canView)
    }
}
