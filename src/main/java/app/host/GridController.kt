package app.host

import app.stage.StageStatus

/**
 * Grid participants controller.
 * Manages the grid of participants in the room.
 */
interface GridController {

    /**
     * Refresh grid participants.
     */
    suspend fun refreshGridParticipants(updateUI: Boolean = false)

    /**
     * Update active participants with priorities.
     * @param allPeers List of peers with calculated priorities
     */
    fun updateActiveParticipantsWithPriorities(
        allPeers: List<PeerWithPriority>,
        isForceRemove: Boolean = false
    )

    /**
     * Pairs the stage status from before the update with the updated peer, so callers can compare
     * the old and new state.
     */
    data class UpdatePeerStageStatusResult(
        val oldStageStatus: StageStatus,
        val updatedPeer: RoomHostSession
    )
}
