package app.stage

import socket.payload.inbound.WebSocketStageStatus

/**
 * Current stage status of a user.
 *
 * @see RealtimeKitStage
 */
enum class StageStatus {
    /** Off the stage (default state) */
    OFF_STAGE,
    /** Requested to join the stage */
    REQUESTED_TO_JOIN_STAGE,
    /** Access request has been granted */
    ACCEPTED_TO_JOIN_STAGE,
    /** Currently on stage */
    ON_STAGE
    ;

    companion object {
        /**
         * Maps a socket status onto the public enum. Null and any value not listed here fall back
         * to OFF_STAGE, so an unknown status never throws.
         */
        internal fun WebSocketStageStatus?.toStageStatus(): StageStatus = when (this) {
            WebSocketStageStatus.REQUESTED_TO_JOIN_STAGE -> REQUESTED_TO_JOIN_STAGE
            WebSocketStageStatus.ACCEPTED_TO_JOIN_STAGE -> ACCEPTED_TO_JOIN_STAGE
            WebSocketStageStatus.ON_STAGE -> ON_STAGE
            else -> OFF_STAGE
        }
    }
}
