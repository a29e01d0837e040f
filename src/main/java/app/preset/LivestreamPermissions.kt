package app.preset

import network.models.ParticipantPreset

/** Livestream permission of the preset: whether the user may start and stop the livestream. */
data class LivestreamPermissions(val canLivestream: Boolean) {
    companion object {
        fun from(participantPreset: ParticipantPreset) = LivestreamPermissions(participantPreset.permissions.canLivestream)
    }
}
