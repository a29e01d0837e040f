package app.bralebex

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.meeting.MeetingOptionsSheet
import app.participant.MeetingRoomTestBase
import app.participant2.MeetingListener
import backend.MeetingRoutes
import com.galridex.reader.R
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import participantsheet.ParticipantsSheet

/** The presenter's host controls, opened from a learner's row of the participants sheet: "Kick" removes the learner from the class. */
@RunWith(RobolectricTestRunner::class)
class HostControlsTest : MeetingRoomTestBase() {

    @Test
    fun presenterRemovesALearnerFromTheClassThroughTheHostControls() {
        val learner = joinedMeeting(MeetingRoutes.participantToken("class-host-1", "Physics live class", "Meera", "webinar_viewer"))
        var removed = false
        learner.addSelfEventListener(object : MeetingListener {
            override fun onParticipantRemoved() {
                removed = true
            }
        })
        val meetingScreen = kitMeetingScreen(MeetingRoutes.participantToken("class-host-1", "Physics live class", "Ravi", "webinar_presenter"))
        meetingScreen.requireView().findViewById<View>(R.id.rtkmoretoggle_rtk_webinar_controlbar).performClick()
        ShadowLooper.idleMainLooper()
        val options = meetingScreen.childFragmentManager.findFragmentByTag("RtkMeetingOptions") as MeetingOptionsSheet
        options.requireView().findViewById<View>(R.id.rlParticipant).performClick()
        ShadowLooper.idleMainLooper()
        val sheet = options.childFragmentManager.fragments.filterIsInstance<ParticipantsSheet>().single()
        waitFor { shownTexts(sheet.requireView()).contains("Meera") }

        val list = sheet.requireView().findViewById<RecyclerView>(R.id.participants_sheet_list)
        val learnersRow = (0 until list.childCount).map { list.getChildAt(it) }
            .single { shownTexts(it).contains("Meera") }
        learnersRow.findViewById<View>(R.id.ivParticipantBraleBex).performClick()
        ShadowLooper.idleMainLooper()
        val controls = sheet.childFragmentManager.findFragmentByTag("RtkParticipantHostControls") as BraleBexSheet
        controls.requireView().findViewById<View>(R.id.rlKick).performClick()
        waitFor { removed && !shownTexts(sheet.requireView()).contains("Meera") }
        assertFalse(shownTexts(sheet.requireView()).contains("Meera"))
    }
}
