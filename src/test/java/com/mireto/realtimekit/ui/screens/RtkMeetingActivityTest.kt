package com.mireto.realtimekit.ui.screens

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.meeting.config.AuthConfig
import app.participant.MeetingRoomTestBase
import app.participant.RealtimeKitMeetingFactory
import app.setup.SetupFragment
import backend.MeetingRoutes
import com.galridex.reader.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uikit.UiKitManager
import webinar.WebinarFragment

/** The kit's own meeting screen, as a host app starts it with a participant token. */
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

        meetingScreen.requireView().findViewById<View>(R.id.rtkleavebutton_rtk_webinar_controlbar).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dbEndCall).performClick()
        waitFor { screen.isFinishing }
        assertEquals(true, screen.isFinishing)
    }
}
