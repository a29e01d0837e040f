package app.host

import app.meeting2.BaseListener

/**
 * Listener for participant events in the room.
 */
interface ParticipantEventListener : BaseListener {
    /**
     * Called when participants are updated.
     * @param participants The updated participant collection
     */
    fun onParticipantsUpdated(participants: RoomParticipants) {}

    /**
     * Called when a participant joins the stage.
     * @param participant The participant who joined
     */
    fun onParticipantJoinedStage(participant: RoomHostSession) {}

    /**
     * Called when a participant leaves the stage.
     * @param participant The participant who left
     */
    fun onParticipantLeftStage(participant: RoomHostSession) {}

    /**
     * Called when a participant is added to the room.
     * @param participant The participant who was added
     */
    fun onParticipantAdded(participant: RoomHostSession) {}

    /**
     * Called when a participant is removed from the room.
     * @param participant The participant who was removed
     */
    fun onParticipantRemoved(participant: RoomHostSession) {}

    /**
     * Called when a participant's hand raise status changes.
     * @param participant The participant
     * @param raised Whether hand is raised
     */
    fun onParticipantHandRaiseChanged(participant: RoomHostSession, raised: Boolean) {}

    /**
     * Called when a participant is muted/unmuted.
     * @param participant The participant
     * @param muted Whether muted
     */
    fun onParticipantMuteChanged(participant: RoomHostSession, muted: Boolean) {}

    /**
     * Called when active participants change.
     * @param active List of active participants
     */
    fun onActiveParticipantsChanged(active: List<RoomHostSession>) {}

    /**
     * Called when a participant's data is updated.
     * @param participant The updated participant
     */
    fun onParticipantUpdated(participant: RoomHostSession) {}

    /**
     * Called when a participant's pin status changes.
     * @param participant The participant
     * @param pinned Whether pinned
     */
    fun onParticipantPinChanged(participant: RoomHostSession, pinned: Boolean) {}

    /**
     * Called when a custom event occurs.
     * @param type Event type
     * @param payload Event data
     */
    fun onCustomEvent(type: String, payload: Map<String, Any?>) {}
}
