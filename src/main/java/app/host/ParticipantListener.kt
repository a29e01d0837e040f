package app.host

import app.participant.Participant

/**
 * Participant event listener.
 */
interface ParticipantListener {

    /**
     * Called when a participant joins the room.
     * @param participant The participant who joined
     * @param currentUser Whether this is the current user
     */
    fun onParticipantJoined(participant: Participant, currentUser: Boolean) {}

    /**
     * Called when a participant leaves the room.
     * @param participant The participant who left
     */
    fun onParticipantLeft(participant: Participant) {}

    /**
     * Called when a participant's hand raise status changes.
     * @param participant The participant
     * @param raised Whether hand is raised
     */
    fun onParticipantHandRaiseChanged(participant: Participant, raised: Boolean) {}

    /**
     * Called when a participant is removed from the room.
     * @param participant The removed participant
     */
    fun onParticipantRemoved(participant: Participant) {}

    /**
     * Called when a participant is pinned.
     * @param participant The pinned participant
     */
    fun onParticipantPinned(participant: Participant) {}

    fun onParticipantUnpinned(participant: Participant) {}

    fun onScreenShareUpdate(participant: Participant, isEnabled: Boolean) {}

    /**
     * Called when a participant's mute status changes.
     * @param participant The participant
     * @param muted Whether muted
     */
    fun onParticipantMuteChanged(participant: Participant, muted: Boolean) {}
}
