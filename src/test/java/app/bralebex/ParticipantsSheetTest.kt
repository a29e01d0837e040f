/*
 * Checks the waiting room from the presenter's side, with the sheet already open. A joining guest
 * must show up live under the waiting count, and the accept tap must move her into the meeting
 * count and reach her as a status change.
 */
package app.bralebex

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.participant.MeetingRoomTestBase
import app.participant2.MeetingListener
import app.waitlist.WaitlistStatus
import backend.MeetingRoutes
import com.galridex.reader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import participantsheet.ParticipantsSheet
import java.util.concurrent.CopyOnWriteArrayList

/** The presenter's participants sheet: a guest who waits is listed there, and its accept button lets the guest into the class. */
@RunWith(RobolectricTestRunner::class)
class ParticipantsSheetTest : MeetingRoomTestBase() {

    @Test
    fun presenterLetsTheWaitingGuestInFromTheParticipantsSheet() {
        val meetingScreen = kitMeetingScreen(MeetingRoutes.participantToken("class-people-1", "Physics live class", "Ravi", "webinar_presenter"))
        // The sheet is open before the guest joins, so her row must appear while it is shown.
        val sheet = sheetFromOptions<ParticipantsSheet>(meetingScreen, R.id.rlParticipant)

        val guest = initialisedMeeting(MeetingRoutes.participantToken("class-people-1", "Physics live class", "Meera", "webinar_guest"))
        val statuses = CopyOnWriteArrayList<WaitlistStatus>()
        // The listener is added before joinRoom so that the WAITING status is recorded too.
        guest.addSelfEventListener(object : MeetingListener {
            override fun onCanUpdateWaitListStatusUpdate(waitListStatus: WaitlistStatus) {
                statuses.add(waitListStatus)
            }
        })
        guest.joinRoom({}, {})
        waitFor { shownTexts(sheet.requireView()).contains("Meera") }
        assertTrue(shownTexts(sheet.requireView()).contains("Waiting (1)"))

        val list = sheet.requireView().findViewById<RecyclerView>(R.id.participants_sheet_list)
        // Only the waiting row has R.id.ivAccept, and single fails if no row or several rows do.
        val waitingRow = (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<View>(R.id.ivAccept) != null }
        waitingRow.findViewById<View>(R.id.ivAccept).performClick()
        // Waits for the guest's ACCEPTED status and for the counts to change, where "In the
        // meeting (2)" counts the presenter and the guest.
        waitFor { statuses.contains(WaitlistStatus.ACCEPTED) && shownTexts(sheet.requireView()).let { it.contains("In the meeting (2)") && !it.contains("Waiting (1)") } }
        // The statuses must be exactly WAITING then ACCEPTED, with no repeats and no other states.
        assertEquals(listOf(WaitlistStatus.WAITING, WaitlistStatus.ACCEPTED), statuses)
        assertTrue(!shownTexts(sheet.requireView()).contains("Waiting (1)"))
    }
}
