package app.stage

import app.meeting.config.MeetingType
import errors.ErrorInfo

/**
 * Errors that can occur during stage operations.
 *
 * @property code Error code
 * @property message Error message
 */
sealed class StageError(
    override val code: Int,
    override val message: String,
) : ErrorInfo {
    /**
     * Stage is disabled for the given [meetingType].
     *
     * @property meetingType The meeting type that doesn't support stage.
     */
    class StageDisabledForMeetingType(val meetingType: MeetingType) : StageError(
        code = 8000,
        message = "Stage is disabled for this meeting type. Please use a WEBINAR or LIVESTREAM meeting",
    )

    /**
     * Permission denied for a stage operation.
     *
     * @param errorMessage Permission denied message
     */
    class PermissionDenied(errorMessage: String) : StageError(
        code = 8001,
        message = errorMessage,
    )

    /**
     * Action is invalid for the current [stageStatus].
     *
     * @property stageStatus Current stage status
     * @param errorMessage Error message
     */
    class ActionInvalidForStatus(
        val stageStatus: StageStatus,
        errorMessage: String,
    ) : StageError(
        code = 8004,
        message = errorMessage,
    )

    /** No request access to cancel. */
    object NoRequestToCancel : StageError(
        code = 8003,
        message = "User has not requested stage access.",
    )

    /** Human-readable summary. */
    override fun toString() = StageErrorFormatter.format(this)
}
