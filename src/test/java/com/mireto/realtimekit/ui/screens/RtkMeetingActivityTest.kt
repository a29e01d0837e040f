/*
 * Drives the kit's meeting screen against live meeting rooms. One participant joins directly
 * through joinedMeeting, and the other opens the kit screen through kitScreenJoining or
 * kitMeetingScreen, with both tokens naming the same room. Joins, leaves and mic changes arrive
 * asynchronously, so each step polls with waitFor until the kit's views or the other side's
 * participant list reflect the change. Leaving goes through the control bar's leave button and the
 * end-call button of the dialog it opens, and the test waits for the activity to finish. A
 * participant the test leaves itself is taken out of the base class's meetings list.
 */
package com.mireto.realtimekit.ui.screens

import android.Manifest
import android.view.View
import android.view.ViewGroup
import app.participant.MeetingRoomTestBase
import app.uikit.ChatRegistry
import backend.MeetingRoutes
import com.galridex.reader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import webinar.WebinarFragment

/** The kit's own meeting screen, as a host app starts it with a participant token; in a call, its control bar's mic reaches the other participant. */
@RunWith(RobolectricTestRunner::class)
class RtkMeetingActivityTest : MeetingRoomTestBase() {

    @Test
    fun hostsCallOpensTheMeetingWhichJoinsToBothParticipantsAndLeaves() {
        // The presenter joins outside the kit first. Both tokens name room "review-1", so the
        // kit's viewer lands in the same meeting; the last argument picks each one's role.
        val presenter = joinedMeeting(MeetingRoutes.participantToken("review-1", "Design review", "Ravi", "webinar_presenter"))
        val screen = kitScreenJoining(MeetingRoutes.participantToken("review-1", "Design review", "Asha", "webinar_viewer"))
        // The grid exists only once a WebinarFragment is the top fragment and both tiles have
        // arrived. The as? and ?. chain keep the condition false rather than throwing while the
        // screen is still loading.
        waitFor { (screen.supportFragmentManager.fragments.lastOrNull() as? WebinarFragment)?.view?.findViewById<ViewGroup>(R.id.webinar_tiles)?.childCount == 2 }
        val meetingScreen = screen.supportFragmentManager.fragments.last() as WebinarFragment
        assertEquals(2, meetingScreen.requireView().findViewById<ViewGroup>(R.id.webinar_tiles).childCount)
        // The presenter leaves: the learner's grid drops the presenter's tile.
        var left = false
        // Both callbacks set left, so the wait below passes whether leaveRoom reports success or
        // failure; the tile count is what decides the test.
        presenter.leaveRoom({ left = true }, { left = true })
        // The presenter has already left, so it no longer belongs in meetings.
        meetings.remove(presenter)
        // Waits for the leave callback and for the count to fall from 2 to 1.
        waitFor { left && meetingScreen.requireView().findViewById<ViewGroup>(R.id.webinar_tiles).childCount == 1 }

        // Leave only opens a confirmation dialog; the call ends from that dialog's dbEndCall
        // button.
        meetingScreen.requireView().findViewById<View>(R.id.rtkleavebutton_rtk_webinar_controlbar).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dbEndCall).performClick()
        // The finishing activity is the sign that the kit has left the call.
        waitFor { screen.isFinishing }
        assertEquals(true, screen.isFinishing)
    }

    @Test
    fun aGroupCallWithTheCameraOffIsLeftFromTheControlBar() {
        // The kit user is alone in the room with a group-call preset.
        val meetingScreen = kitMeetingScreen(MeetingRoutes.participantToken("call-leave-1", "Design review", "Ravi", "group_call_participant"))
        // The camera starts off, which is the case the test name covers.
        assertFalse(ChatRegistry.meeting.selfService.isVideoEnabled())
        // A disabled button takes no tap: checkedPerformClick throws then.
        shadowOf(meetingScreen.requireView().findViewById<View>(R.id.rtkleavebutton_rtk_webinar_controlbar)).checkedPerformClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dbEndCall).performClick()
        waitFor { meetingScreen.requireActivity().isFinishing }
    }

    @Test
    fun theControlBarsMicTurnsTheParticipantsMicForTheOtherToo() {
        // RECORD_AUDIO is granted before the kit screen joins.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val other = joinedMeeting(MeetingRoutes.participantToken("call-mic-1", "Design review", "Asha", "group_call_participant"))
        val meetingScreen = kitMeetingScreen(MeetingRoutes.participantToken("call-mic-1", "Design review", "Ravi", "group_call_participant"))
        val self = ChatRegistry.meeting.selfService
        // Once the other participant hears Ravi's mic as Ravi has it, Ravi taps it.
        waitFor { other.meetingRoomService.activeParticipants.any { it.name == "Ravi" && it.isAudioEnabled() == self.isAudioEnabled() } }
        // The other side's record of Ravi is taken once, after it matches. The later wait and the
        // final assert read this same object, so they rely on it reflecting later changes.
        val raviHeardByOther = other.meetingRoomService.activeParticipants.single { it.name == "Ravi" }
        // The state before the tap is read rather than assumed, so the test holds whichever way
        // the mic started.
        val wasOn = self.isAudioEnabled()

        meetingScreen.requireView().findViewById<View>(R.id.rtkmictoggle_rtk_webinar_controlbar).performClick()
        // Both sides must flip. For example, if the mic was on, it must read off locally and off
        // in the other participant's view.
        waitFor { self.isAudioEnabled() != wasOn && raviHeardByOther.isAudioEnabled() != wasOn }
        assertEquals(!wasOn, raviHeardByOther.isAudioEnabled())
    }
}
