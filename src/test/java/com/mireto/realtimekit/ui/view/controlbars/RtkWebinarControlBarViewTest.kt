/*
 * Opens the kit's meeting screen with presenter or viewer tokens and reads the control bar's
 * visibility and labels. The last test builds a livestream control bar directly in a bare activity
 * and attaches the presenter's meeting to it. Stage changes are checked from the room's side,
 * either through the presenter's participant list or through the presenter's own stage status.
 * Because those changes arrive asynchronously, they are polled with waitFor.
 */
package com.mireto.realtimekit.ui.view.controlbars

import android.app.Activity
import android.view.View
import app.participant.MeetingRoomTestBase
import app.stage.StageStatus
import backend.MeetingRoutes
import com.galridex.reader.R
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkControlBarButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.webinarstagetogglebutton.RtkWebinarStageToggleButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The kit's webinar screen: a presenter starts on stage with mic and camera; a viewer off stage gets the stage toggle instead, and asks for the stage through it. The livestream bar's stage button takes a presenter off the stage, and the bar hides the mic then. */
@RunWith(RobolectricTestRunner::class)
class RtkWebinarControlBarViewTest : MeetingRoomTestBase() {

    @Test
    fun presenterStartsOnStageWithMicAndCamera() {
        // A presenter alone in room "class-bar-2"; no other participant is needed to show the
        // controls.
        val screen = kitMeetingScreen(MeetingRoutes.participantToken("class-bar-2", "Biology live class", "Ravi", "webinar_presenter")).requireView()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rtkmictoggle_rtk_webinar_controlbar).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rtkcameratoggle_rtk_webinar_controlbar).visibility)
    }

    @Test
    fun viewerOffStageAsksForTheStageWhichThePresenterSees() {
        // The presenter joins directly so the test can watch the viewer's request arrive in the
        // presenter's participant list.
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-bar-1", "Biology live class", "Ravi", "webinar_presenter"))
        val screen = kitMeetingScreen(MeetingRoutes.participantToken("class-bar-1", "Biology live class", "Asha", "webinar_viewer")).requireView()
        val toggle = screen.findViewById<RtkWebinarStageToggleButton>(R.id.rtkwebinarstagetoggle_rtk_webinar_controlbar)
        // Off stage, the viewer gets no mic toggle; the stage toggle is shown in its place.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rtkmictoggle_rtk_webinar_controlbar).visibility)
        assertEquals(View.VISIBLE, toggle.visibility)
        assertEquals("Raise hand", toggle.labelTextView.text.toString())

        toggle.performClick()
        // Seeing REQUESTED_TO_JOIN_STAGE on the presenter's side shows that the request reached
        // the room, not just the button.
        waitFor { presenter.meetingRoomService.activeParticipants.any { it.name == "Asha" && it.stageStatus == StageStatus.REQUESTED_TO_JOIN_STAGE } }
        // The label flips only after the request, to offer lowering the hand.
        waitFor { toggle.labelTextView.text.toString() == "Lower hand" }
    }

    @Test
    fun livestreamBarsStageButtonTakesThePresenterOffTheStage() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-bar-3", "Biology live class", "Ravi", "webinar_presenter"))
        // The bar is built outside any meeting screen, and attachMeeting binds it to the
        // presenter's meeting.
        val bar = RtkLivestreamControlBarView(Robolectric.buildActivity(Activity::class.java).setup().get())
        bar.attachMeeting(presenter)
        val stageButton = bar.findViewById<RtkControlBarButton>(R.id.rtkjoinstage_rtk_livestream_controlbar)
        val mic = bar.findViewById<View>(R.id.rtkmictoggle_rtk_livestream_controlbar)
        // The presenter starts on stage, so the stage button offers to leave it.
        assertEquals("Leave Stage", stageButton.labelTextView.text.toString())
        assertEquals("Livestream", bar.findViewById<RtkControlBarButton>(R.id.rtklivestreamtoggle_rtk_livestream_controlbar).labelTextView.text.toString())

        stageButton.performClick()
        // Waits for both the room-side OFF_STAGE status and the button's relabel to "Join Stage".
        waitFor { presenter.stageService.stageStatus == StageStatus.OFF_STAGE && stageButton.labelTextView.text.toString() == "Join Stage" }
        // Once off stage, the bar hides the mic toggle.
        assertEquals(View.GONE, mic.visibility)
    }
}
