package app.stage

import app.host.RoomHostSession
import app.meeting2.BaseListener

/** Listener for stage events. */
interface StageListener : BaseListener {
    /** Called when access requests have been updated */
    fun onAccessRequestsUpdated() {}

    /**
     * When a participant requests stage access
     */
    fun onAccessRequested(accessRequests: List<RoomHostSession?>) {}

    /** Called when the stage has been disabled. */
    fun onStageDisabled() {}

    /** Called when the stage has been enabled. */
    fun onStageEnabled() {}

    /**
     * When a new participant joins the stage.
     */
    fun onParticipantJoined(participant: RoomHostSession) {}

    /**
     * When the stage status of a participant changes
     *
     * [oldStatus] Previous stage status
     * [newStatus] Current stage status
     */
    fun onParticipantStatusChanged(
        participant: RoomHostSession,
        oldStatus: StageStatus,
        newStatus: StageStatus
    ) {
    }

    /**
     * When the stage status of the user changes
     *
     * [oldStatus] Previous stage status
     * [newStatus] Current stage status
     */
    fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {}
}
