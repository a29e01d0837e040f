/*
 * Both tests start from a presenter's meeting that has joined a room and created one poll. The
 * first test then opens a viewer's kit meeting screen and goes through the "more" options to the
 * polls row. It waits until the poll's question is laid out on screen, and then the UI kit must
 * report no unread polls. The second test walks the list that getPolls returned while a second
 * poll is created and received inside that walk. It checks that the walk sees only the poll that
 * was there when it started.
 */
package app.meeting

import app.participant.MeetingRoomTestBase
import app.uikit.ChatRegistry
import backend.MeetingRoutes
import com.galridex.reader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pollsheet.PollsSheet

/** The meeting screen's "more" button: its options sheet opens the class's polls, among them
 * one made before the learner joined, and marks them seen. */
@RunWith(RobolectricTestRunner::class)
class MeetingOptionsSheetTest : MeetingRoomTestBase() {

    @Test
    fun moreOpensTheOptionsWhosePollsSheetShowsThePollMadeBeforeJoining() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-options-1", "Physics live class", "Ravi", "webinar_presenter"))
        // A null result from createPoll is taken as success; any returned error fails here.
        assertNull(presenter.pollsService.createPoll("Is light a wave?", listOf("Yes", "No"), false, false))
        waitFor { presenter.pollsService.getPolls().isNotEmpty() }
        // The viewer's screen opens only after the poll exists, so the poll has to reach it as
        // existing room state.
        val meetingScreen = kitMeetingScreen(MeetingRoutes.participantToken("class-options-1", "Physics live class", "Asha", "webinar_viewer"))

        // sheetFromOptions taps "more", then the row with this id, and returns the single
        // PollsSheet that the options sheet then holds.
        val polls = sheetFromOptions<PollsSheet>(meetingScreen, R.id.rlPoll)
        waitFor { shownTexts(polls.requireView()).contains("Is light a wave?") }
        assertTrue(ChatRegistry.uiKitManager.hasUnreadPolls().not())
    }

    @Test
    fun aPollMadeWhileThePollsAreReadLeavesTheReadWhole() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-options-2", "Physics live class", "Ravi", "webinar_presenter"))
        assertNull(presenter.pollsService.createPoll("Is light a wave?", listOf("Yes", "No"), false, false))
        waitFor { presenter.pollsService.getPolls().isNotEmpty() }
        // The room's next poll reaches the list while the main thread is still going through it.
        val read = presenter.pollsService.getPolls().map { poll ->
            assertNull(presenter.pollsService.createPoll("Is sound a wave?", listOf("Yes", "No"), false, false))
            // waitFor runs the main looper inside the map lambda, so the second poll arrives while
            // the earlier result is still being iterated.
            waitFor { presenter.pollsService.getPolls().size == 2 }
            poll.question
        }
        // map walks the one-item list it was given, so the new poll does not show up in it.
        assertEquals(listOf("Is light a wave?"), read)
    }
}
