/*
 * Supplies ErrorMapper with a name and a description for each StageError subtype. It also builds
 * the status messages that RealtimeKitStage places in ActionInvalidForStatus.
 */
package app.stage

import errors.ErrorMapper

internal object StageErrorFormatter : ErrorMapper<StageError>() {
    override fun name(error: StageError) = when (error) {
        is StageError.StageDisabledForMeetingType -> "StageDisabledForMeetingType"
        is StageError.PermissionDenied -> "PermissionDenied"
        is StageError.ActionInvalidForStatus -> "ActionInvalidForStageStatus"
        is StageError.NoRequestToCancel -> "NoRequestToCancel"
        else -> "StageError"
    }

    /**
     * The subtype's field is appended after the base description. For example,
     * ActionInvalidForStatus with ON_STAGE gains ", stageStatus=ON_STAGE", and other subtypes gain
     * nothing.
     */
    override fun description(error: StageError) = super.description(error) + when (error) {
        is StageError.ActionInvalidForStatus -> ", stageStatus=${error.stageStatus}"
        is StageError.StageDisabledForMeetingType -> ", meetingType=${error.meetingType}"
        else -> ""
    }

    fun cannotLeaveMessage(stageStatus: StageStatus) =
        "Cannot leave stage when the user is already $stageStatus."

    fun cannotRequestMessage(stageStatus: StageStatus) =
        "Request access is not allowed when the user is already $stageStatus."
}
