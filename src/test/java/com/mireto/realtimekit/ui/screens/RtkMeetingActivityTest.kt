package com.mireto.realtimekit.ui.screens

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.meeting.config.AuthConfig
import app.participant.MeetingRoomTestBase
import app.participant.RealtimeKitMeetingFactory
import app.setup.SetupFragment
import app.uikit.ChatRegistry
import backend.MeetingRoutes
import com.galridex.reader.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uikit.UiKitManager
import webinar.WebinarFragment

/** The kit's own meeting screen, as a host app starts it with a participant token; its control bar's mic reaches the other participant. */
@RunWith(RobolectricTestRunner::class)
class RtkMeetingActivityTest : MeetingRoomTestBase() {

    @Test
    fun hostsCallOpensTheMeetingWhichJoinsToBothParticipantsAndLeaves() {
        joinedMeeting(MeetingRoutes.participantToken("review-1", "Design review", "Ravi", "webinar_presenter"))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val token = MeetingRoutes.participantToken("review-1", "Design review", "Asha", "webinar_viewer")
        UiKitManager(RealtimeKitMeetingFactory.createClient(host), AuthConfig(token, true, true)).startMeeting(host)

        val screen = Robolectric.buildActivity(RtkMeetingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitFor { screen.supportFragmentManager.fragments.lastOrNull() is SetupFragment }
        screen.findViewById<View>(R.id.rtkjoinbutton_setup_screen).performClick()
        waitFor { (screen.supportFragmentManager.fragments.lastOrNull() as? WebinarFragment)?.view?.findViewById<ViewGroup>(R.id.webinar_tiles)?.childCount == 2 }
        val meetingScreen = screen.supportFragmentManager.fragments.last() as WebinarFragment
        assertEquals(2, meetingScreen.requireView().findViewById<ViewGroup>(R.id.webinar_tiles).childCount)

        meetingScreen.requireView().findViewById<View>(R.id.webinar_leave_button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dbEndCall).performClick()
        waitFor { screen.isFinishing }
        assertEquals(true, screen.isFinishing)
    }

    @Test
    fun theControlBarsMicTurnsThePresentersMicForTheViewerToo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val viewer = joinedMeeting(MeetingRoutes.participantToken("review-2", "Design review", "Asha", "webinar_viewer"))
        val meetingScreen = kitMeetingScreen(MeetingRoutes.participantToken("review-2", "Design review", "Ravi", "webinar_presenter"))
        val self = ChatRegistry.meeting.selfService
        // Once the viewer hears the presenter's mic as the presenter has it, the presenter taps it.
        waitFor { viewer.meetingRoomService.activeParticipants.any { it.name == "Ravi" && it.isAudioEnabled() == self.isAudioEnabled() } }
        val presenterHeardByViewer = viewer.meetingRoomService.activeParticipants.single { it.name == "Ravi" }
        val wasOn = self.isAudioEnabled()

        meetingScreen.requireView().findViewById<View>(R.id.webinar_mic_toggle).performClick()
        waitFor { self.isAudioEnabled() != wasOn && presenterHeardByViewer.isAudioEnabled() != wasOn }
        assertEquals(!wasOn, presenterHeardByViewer.isAudioEnabled())
    }
}
