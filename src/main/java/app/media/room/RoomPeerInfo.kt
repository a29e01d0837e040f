/*
 * Holds the immutable details of one room peer: its ids, display name and picture, an optional
 * stage status and preset, a waitlist flag, and optional recorder or hidden flags.
 */
package app.media.room

import app.stage.StageStatus

data class RoomPeerInfo(
    val peerId: String,
    val userId: String,
    val displayName: String,
    val stageStatus: StageStatus?,
    val customParticipantId: String?,
    val presetId: String?,
    val presetName: String?,
    val displayPictureUrl: String?,
    val waitlisted: Boolean,
    val flags: PeerFlags?
) {
    data class PeerFlags(
        val recorderType: String,
        val hiddenParticipant: Boolean
    )
}
