/*
 * Holds three sets of peer ids, for peers on stage, approved for stage, and requesting stage, and
 * each set holds an id at most once.
 */
package app.media.room

data class RoomStageState(
    val onStagePeerIds: Set<String>,
    val approvedStagePeerIds: Set<String>,
    val requestStagePeerIds: Set<String>,
)
