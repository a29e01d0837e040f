/*
 * Runs webinar stage flows between participants who join one meeting room through
 * MeetingRoomTestBase helpers, each with a token from MeetingRoutes.participantToken. Any step
 * that crosses participants is awaited with waitFor, because each side sees the other's change
 * only after it propagates. Stage service calls return null on success and a StageError otherwise,
 * and the asserts use this to tell success from PermissionDenied. Each test uses a different room
 * name.
 */
package webinar

import android.view.View
import app.participant.MeetingRoomTestBase
import app.stage.StageError
import app.stage.StageStatus
import backend.MeetingRoutes
import com.galridex.reader.R
import com.mireto.realtimekit.ui.view.controlbarbuttons.webinarstagetogglebutton.RtkWebinarStageToggleButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The webinar stage: a viewer asks, the presenter accepts, the viewer joins from the kit screen and leaves again; only a stage manager may accept. */
@RunWith(RobolectricTestRunner::class)
class WebinarStageTest : MeetingRoomTestBase() {

    @Test
    fun acceptedViewerJoinsTheStageWithMicAndLeavesIt() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-stage-2", "Biology live class", "Ravi", "webinar_presenter"))
        // The viewer joins through the kit's meeting screen, so her stage toggle and mic toggle
        // are real views to click and inspect.
        val screen = kitMeetingScreen(MeetingRoutes.participantToken("class-stage-2", "Biology live class", "Asha", "webinar_viewer")).requireView()
        val toggle = screen.findViewById<RtkWebinarStageToggleButton>(R.id.rtkwebinarstagetoggle_rtk_webinar_controlbar)
        val mic = screen.findViewById<View>(R.id.rtkmictoggle_rtk_webinar_controlbar)
        // The viewer's stage status as the presenter's participant list shows it, or null if she
        // is not listed.
        fun ashaOnPresenterSide() = presenter.meetingRoomService.activeParticipants.firstOrNull { it.name == "Asha" }?.stageStatus

        // As a viewer, this first click sends a request to join the stage.
        toggle.performClick()
        // The presenter accepts the requests it holds, as the participants sheet's "accept all" does.
        waitFor { presenter.stageService.accessRequests.any { it?.name == "Asha" } }
        // Grants every pending request at once; mapNotNull drops null requests and null user ids.
        assertNull(presenter.stageService.grantAccess(presenter.stageService.accessRequests.mapNotNull { it?.userId }))
        // Once accepted, the viewer's toggle offers to join the stage.
        waitFor { toggle.labelTextView.text.toString() == "Join stage" }

        toggle.performClick()
        // Joining asks for confirmation in a dialog, and its confirm button completes the join.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rtkbutton_join_webinar_stage_confirmation_confirm).performClick()
        // On stage, the viewer's mic control appears, and the presenter's list agrees that she is
        // on stage.
        waitFor { mic.visibility == View.VISIBLE && ashaOnPresenterSide() == StageStatus.ON_STAGE }
        assertEquals("Leave stage", toggle.labelTextView.text.toString())

        toggle.performClick()
        // Leaving hides the mic control again, and the presenter sees her off stage.
        waitFor { mic.visibility == View.GONE && ashaOnPresenterSide() == StageStatus.OFF_STAGE }
    }

    @Test
    fun aViewerMayNotAcceptAnotherViewersRequest() {
        val asha = joinedMeeting(MeetingRoutes.participantToken("class-stage-3", "Biology live class", "Asha", "webinar_viewer"))
        val bo = joinedMeeting(MeetingRoutes.participantToken("class-stage-3", "Biology live class", "Bo", "webinar_viewer"))
        assertNull(asha.stageService.requestAccess())
        waitFor { bo.meetingRoomService.activeParticipants.any { it.name == "Asha" && it.stageStatus == StageStatus.REQUESTED_TO_JOIN_STAGE } && asha.stageService.stageStatus == StageStatus.REQUESTED_TO_JOIN_STAGE }

        // The second participant is also a viewer, so granting the request and joining the stage
        // are both denied.
        assertTrue(bo.stageService.grantAccess(listOf(asha.selfService.userId)) is StageError.PermissionDenied)
        assertTrue(bo.stageService.join() is StageError.PermissionDenied)
        // The denied grant leaves the request still pending.
        assertEquals(StageStatus.REQUESTED_TO_JOIN_STAGE, asha.stageService.stageStatus)
    }

    @Test
    fun aViewerOnTheStageStillReportsCallStats() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-stage-4", "Biology live class", "Ravi", "webinar_presenter"))
        val asha = joinedMeeting(MeetingRoutes.participantToken("class-stage-4", "Biology live class", "Asha", "webinar_viewer"))
        assertNull(asha.stageService.requestAccess())
        waitFor { presenter.meetingRoomService.activeParticipants.any { it.name == "Asha" && it.stageStatus == StageStatus.REQUESTED_TO_JOIN_STAGE } }
        assertNull(presenter.stageService.grantAccess(listOf(asha.selfService.userId)))
        waitFor { asha.stageService.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE }
        // Counts pingStat entries in the stats that the viewer reported, matched by auth.peerId
        // against her own id.
        fun pings() = MeetingRoutes.reportedStats().filter { it.getAsJsonObject("auth").get("peerId").asString == asha.selfService.id }
            .flatMap { it.getAsJsonObject("payload").getAsJsonArray("entries") }.count { it.asJsonObject.get("event").asString == "pingStat" }

        assertNull(asha.stageService.join())
        waitFor { asha.stageService.stageStatus == StageStatus.ON_STAGE }
        val before = pings()
        // At least two more pings after joining show that stats keep being reported while she is
        // on the stage.
        waitFor { pings() >= before + 2 }
    }
}
