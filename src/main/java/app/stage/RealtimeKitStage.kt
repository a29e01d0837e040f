/*
 * Checks and forwards the local user's stage actions to a stage controller. Every action follows
 * the same order: log the call, reject it if the stage is disabled, then reject it on missing
 * permission or an unfit stage status, and return the matching StageError to the caller right
 * away. When the checks pass, the controller call is launched on serialScope and the method
 * returns null. A null result only means the call was queued, not that the server accepted it.
 * Status and permissions are read from the controller on every access and are never cached here.
 */
package app.stage

import app.host.RoomHostSession
import app.meeting.config.MeetingType
import app.meeting2.BaseStage
import app.meeting4.PermissionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import observability.MeetingLogger

/**
 * Stage manager that handles a user's stage lifecycle and status.
 */
class RealtimeKitStage internal constructor(
    private val meetingType: MeetingType,
    private val stageController: StageControllerBase,
    private val serialScope: CoroutineScope,
) : BaseStage() {
    /**
     * This is a getter, so each action sees the current preset permission rather than the value
     * present when the object was built.
     */
    private val stageAccessPermission get() = stageController.selfPermissions.miscellaneous.stageAccessPermission

    val stageStatus get() = stageController.stageStatus

    /**
     * Returns the same live value as stageStatus, with the StageStatus type stated explicitly.
     */
    val status: StageStatus get() = stageStatus

    /**
     * Reads the controller's stageRequests, while accessRequestsList reads the controller's
     * accessRequests. The two properties come from different sources.
     */
    val accessRequests: List<RoomHostSession?> get() = stageController.stageRequests

    val accessRequestsList: List<RoomHostSession?> get() = stageController.accessRequests

    /**
     * Host permission gates grantAccess, denyAccess and kick. join, leave and the request methods
     * are checked against stage access or status instead.
     */
    private fun hasHostPermission() = stageController.selfPermissions.host.canManageStage()

    private fun isStageEnabled() = stageController.selfPermissions.miscellaneous.isStageEnabled

    /**
     * Cancelling is valid only while the status is REQUESTED_TO_JOIN_STAGE. For example, OFF_STAGE
     * or ON_STAGE returns NoRequestToCancel, which carries code 8003.
     */
    fun cancelRequestAccess(): StageError? {
        MeetingLogger.info("RealtimeKitStage.cancelRequestAccess")
        // The enabled check runs before every other check, so a disabled stage always reports
        // StageDisabledForMeetingType, even when other checks would also fail.
        if (!isStageEnabled()) {
            MeetingLogger.error(
                "RealtimeKitStage.cancelRequestAccess::stage not enabled",
                mapOf("meetingType" to meetingType.toString()),
            )
            return StageError.StageDisabledForMeetingType(meetingType)
        }

        if (stageStatus != StageStatus.REQUESTED_TO_JOIN_STAGE) {
            MeetingLogger.warn("RealtimeKitStage.cancelRequestAccess::not REQUESTED_TO_JOIN_STAGE")
            return StageError.NoRequestToCancel
        }

        // launch returns immediately, so any failure inside the controller call does not reach
        // this return value.
        serialScope.launch { stageController.cancelRequestAccess() }

        return null
    }

    /**
     * Only host permission is checked here. The userIds list, including an empty one, goes to the
     * controller unchanged.
     */
    fun denyAccess(userIds: List<String>): StageError? {
        MeetingLogger.info("RealtimeKitStage.denyAccess")
        if (!isStageEnabled()) {
            MeetingLogger.error(
                "RealtimeKitStage.denyAccess::stage not enabled",
                mapOf("meetingType" to meetingType.toString()),
            )
            return StageError.StageDisabledForMeetingType(meetingType)
        }

        if (!hasHostPermission()) {
            MeetingLogger.warn("RealtimeKitStage.denyAccess::unauthorised")
            return StageError.PermissionDenied(
                "User does not have host permission to deny stage access. Please enable it their preset."
            )
        }

        serialScope.launch { stageController.denyAccess(userIds) }

        return null
    }

    fun grantAccess(userIds: List<String>): StageError? {
        MeetingLogger.info("RealtimeKitStage.grantAccess")
        if (!isStageEnabled()) {
            MeetingLogger.error(
                "RealtimeKitStage.grantAccess::stage not enabled",
                mapOf("meetingType" to meetingType.toString()),
            )
            return StageError.StageDisabledForMeetingType(meetingType)
        }

        if (!hasHostPermission()) {
            MeetingLogger.warn("RealtimeKitStage.grantAccess::unauthorised")
            return StageError.PermissionDenied(
                "User does not have host permission to grant stage access. Please enable it their preset."
            )
        }

        serialScope.launch { stageController.grantAccess(userIds) }

        return null
    }

    fun join(): StageError? {
        MeetingLogger.info("RealtimeKitStage.join")
        if (!isStageEnabled()) {
            MeetingLogger.error(
                "RealtimeKitStage.join::stage not enabled",
                mapOf("meetingType" to meetingType.toString()),
            )
            return StageError.StageDisabledForMeetingType(meetingType)
        }

        // Joining is blocked only when both conditions fail. A NOT_ALLOWED preset with
        // ACCEPTED_TO_JOIN_STAGE status proceeds, and so does an ALLOWED preset while OFF_STAGE.
        if (
            stageAccessPermission != PermissionState.ALLOWED &&
            stageStatus != StageStatus.ACCEPTED_TO_JOIN_STAGE
        ) {
            MeetingLogger.warn("RealtimeKitStage.join::permission denied")
            return StageError.PermissionDenied(
                "Stage access denied. Ensure the user is allowed in their preset or granted access by a host."
            )
        }

        serialScope.launch { stageController.join() }

        return null
    }

    fun kick(userIds: List<String>): StageError? {
        MeetingLogger.info("RealtimeKitStage.kick")
        if (!isStageEnabled()) {
            MeetingLogger.error(
                "RealtimeKitStage.kick::stage not enabled",
                mapOf("meetingType" to meetingType.toString()),
            )
            return StageError.StageDisabledForMeetingType(meetingType)
        }

        if (!hasHostPermission()) {
            MeetingLogger.warn("RealtimeKitStage.kick::unauthorised")
            return StageError.PermissionDenied(
                "User does not have host permission to kick users off the stage. Please enable it in their preset."
            )
        }

        serialScope.launch { stageController.kick(userIds) }

        return null
    }

    fun leave(): StageError? {
        MeetingLogger.info("RealtimeKitStage.leave")
        if (!isStageEnabled()) {
            MeetingLogger.error(
                "RealtimeKitStage.leave::stage not enabled",
                mapOf("meetingType" to meetingType.toString()),
            )
            return StageError.StageDisabledForMeetingType(meetingType)
        }

        // The status is read once, so the value that is tested is the same value placed in the
        // error and its message.
        val status = stageStatus
        // Only a pending request blocks leaving. OFF_STAGE, ACCEPTED_TO_JOIN_STAGE and ON_STAGE
        // all go on to the controller's leave.
        if (status == StageStatus.REQUESTED_TO_JOIN_STAGE) {
            MeetingLogger.debug("RealtimeKitStage.leave::invalid for status REQUESTED_TO_JOIN_STAGE")
            return StageError.ActionInvalidForStatus(
                status,
                StageErrorFormatter.cannotLeaveMessage(status),
            )
        }

        serialScope.launch { stageController.leave() }

        return null
    }

    fun requestAccess(): StageError? {
        MeetingLogger.info("RealtimeKitStage.requestAccess")
        if (!isStageEnabled()) {
            MeetingLogger.error(
                "RealtimeKitStage.requestAccess::stage not enabled",
                mapOf("meetingType" to meetingType.toString()),
            )
            return StageError.StageDisabledForMeetingType(meetingType)
        }

        // Only NOT_ALLOWED is rejected. Every other PermissionState, ALLOWED included, may request
        // access.
        if (stageAccessPermission == PermissionState.NOT_ALLOWED) {
            MeetingLogger.warn("RealtimeKitStage.requestAccess::permission denied")
            return StageError.PermissionDenied(
                "User does not have permission to request stage access. " +
                    "Please allow it in the user's preset."
            )
        }

        // OFF_STAGE falls to the else branch and sends the request. REQUESTED_TO_JOIN_STAGE
        // returns null without sending again, so repeated calls act as one request.
        when (val status = stageStatus) {
            StageStatus.REQUESTED_TO_JOIN_STAGE -> {}
            // For example, ON_STAGE yields code 8004 with the message "Request access is not
            // allowed when the user is already ON_STAGE."
            StageStatus.ACCEPTED_TO_JOIN_STAGE, StageStatus.ON_STAGE -> {
                MeetingLogger.debug("RealtimeKitStage.requestAccess::self is already $status")
                return StageError.ActionInvalidForStatus(
                    status,
                    StageErrorFormatter.cannotRequestMessage(status),
                )
            }
            else -> serialScope.launch { stageController.requestAccess() }
        }

        return null
    }
}
