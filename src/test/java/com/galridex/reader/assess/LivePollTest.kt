/*
 * Tests the live-class poll card. A helper sets the backend and class-socket properties, joins a
 * meeting from its lobby on the sw600dp layout, and has the LiveClassSocket server start a poll
 * for that class. It then waits for the PollFragment inside the class screen and its two option
 * rows, runs the test body, and tears the activity down in a finally block. One body answers and
 * submits, and the other has the host end the poll first. A separate test checks that both poll
 * adapters report the position an option holds in the current list.
 */
package com.galridex.reader.assess

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.adapters.PollAnswerAdapter
import app.adapters.PollAnswerAdapter2
import app.adapters.PollAnswerClickListener
import app.participant.MeetingRoomTestBase
import app.setup.SetupFragment
import backend.LiveClassSocket
import backend.MeetingRoutes
import com.galridex.reader.R
import com.galridex.reader.activity.DyteMeetingActivity
import com.galridex.reader.fragments.ActiveSpeakerFragment
import com.galridex.reader.fragments.PollFragment
import com.galridex.reader.models.PollAnswerOption
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A poll of a live class: the learner is in the class's meeting, the class's host starts a poll on
 * the class socket, the learner answers it on the poll card and sees the result from the class's stats;
 * or the host ends it before the learner answers, and the card shows the time is up and the answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw600dp")
class LivePollTest : MeetingRoomTestBase() {

    /** The learner joined from the lobby of class [classId], whose host then starts a True/False poll that shows on the learner's poll card. */
    private fun learnerInClassWithAPoll(classId: String, test: (DyteMeetingActivity) -> Unit) {
        // Both properties are set before the activity is built, so it connects to the meeting API
        // and this test's class socket.
        System.setProperty("reader.backend", System.getProperty("reader.meeting.api") + "/")
        System.setProperty("reader.liveclass.socket", LiveClassSocket.url())
        // The token's class id carries a "class-" prefix, while ITEM_ID and the socket's poll use
        // the bare classId.
        val token = MeetingRoutes.participantToken("class-$classId", "Physics live class", "Asha", "webinar_viewer")
        val intent = Intent(ApplicationProvider.getApplicationContext(), DyteMeetingActivity::class.java)
            .putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", token).putExtra("CHAT_TOKEN", "chat").putExtra("ITEM_ID", classId)
            .putExtra("COURSE_ID", "course").putExtra("COURSE_ASSET_TYPE", "liveclass")
        // The controller is kept to drive the lifecycle down at the end.
        val screen = Robolectric.buildActivity(DyteMeetingActivity::class.java, intent).setup()
        val activity = screen.get()
        meetings.add(activity.meeting!!)
        waitFor { activity.supportFragmentManager.fragments.lastOrNull() is SetupFragment }
        activity.findViewById<View>(R.id.rtkjoinbutton_setup_screen).performClick()
        waitFor { activity.supportFragmentManager.fragments.lastOrNull() is ActiveSpeakerFragment }

        // The poll is keyed by the same classId as ITEM_ID; "True" is the answer later named in
        // the result title.
        LiveClassSocket.startPoll(classId, "binary_choice", 2, listOf("True"), 60_000)
        val classScreen = activity.supportFragmentManager.fragments.last() as ActiveSpeakerFragment
        // The poll card is a child fragment of the class screen, and it counts only once its view
        // exists.
        waitFor { classScreen.childFragmentManager.fragments.any { it is PollFragment && it.view != null } }
        val options = activity.findViewById<RecyclerView>(R.id.poll_options)
        // measure(0, 0) passes unspecified size specs, then a 1000×1000 layout, so the
        // RecyclerView creates its rows; a True/False poll has two.
        waitFor { options.measure(0, 0); options.layout(0, 0, 1000, 1000); options.childCount == 2 }
        // The finally block tears the screen down even when the body fails, so a failed test does
        // not leave the socket property set for the next one.
        try {
            test(activity)
        } finally {
            screen.pause().stop().destroy() // closes the class socket
            System.clearProperty("reader.liveclass.socket")
        }
    }

    @Test
    fun aLearnerAnswersTheClassPollAndSeesTheResult() = learnerInClassWithAPoll("poll-class") { activity ->
        activity.findViewById<RecyclerView>(R.id.poll_options).getChildAt(0).performClick() // "True"
        activity.findViewById<View>(R.id.poll_submit).performClick()

        val subtitle = activity.findViewById<TextView>(R.id.poll_result_subtitle)
        waitFor { activity.findViewById<View>(R.id.poll_result).visibility == View.VISIBLE }
        // With the answer submitted, the card's subtitle praises it once the result shows.
        assertEquals(activity.getString(R.string.well_done), subtitle.text.toString())
        assertEquals(activity.getString(R.string.correct_poll_answer, "True"), activity.findViewById<TextView>(R.id.poll_result_title).text.toString())
    }

    @Test
    fun theHostEndsThePollBeforeTheLearnerAnswersAndTheCardShowsTimeUpWithTheAnswer() = learnerInClassWithAPoll("poll-class-end") { activity ->
        LiveClassSocket.endPoll("poll-class-end")
        waitFor { activity.findViewById<View>(R.id.poll_result).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.time_up), activity.findViewById<TextView>(R.id.poll_result_subtitle).text.toString())
        assertEquals(activity.getString(R.string.correct_poll_answer, "True"), activity.findViewById<TextView>(R.id.poll_result_title).text.toString())
    }

    @Test
    fun aTapOnAnOptionThatANewListMovedReportsItsNewRow() {
        // Runs the same checks for both adapters, each built from a click listener.
        for (adapterOf in listOf<(PollAnswerClickListener) -> ListAdapter<PollAnswerOption, *>>(::PollAnswerAdapter, ::PollAnswerAdapter2)) {
            var tapped = -1
            val adapter = adapterOf(PollAnswerClickListener { _, position -> tapped = position })
            val list = RecyclerView(ApplicationProvider.getApplicationContext())
            list.layoutManager = LinearLayoutManager(list.context)
            list.adapter = adapter
            // Starts with A and B at positions 0 and 1.
            adapter.submitList(listOf(PollAnswerOption("A"), PollAnswerOption("B")))
            waitFor { list.measure(0, 0); list.layout(0, 0, 1000, 1000); list.childCount == 2 }
            // The new list puts C first, so B moves from position 1 to 2.
            adapter.submitList(listOf(PollAnswerOption("C"), PollAnswerOption("A"), PollAnswerOption("B"))) // C comes in before them
            waitFor { list.measure(0, 0); list.layout(0, 0, 1000, 1000); list.childCount == 3 }

            (0 until 3).map { list.getChildAt(it) as TextView }.single { it.text == "B" }.performClick()
            // The tap must report B's new position, 2; the adapter's class name tells which of the
            // two failed.
            assertEquals(adapter.javaClass.simpleName, 2, tapped)
        }
    }
}
