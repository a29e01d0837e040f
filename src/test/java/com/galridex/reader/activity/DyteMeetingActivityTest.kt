/*
 * Drives the live-class meeting activity under Robolectric, from an intent that carries a
 * participant token, through its setup lobby and into the class screen, and separately checks the
 * chat list adapter's change notifications. The helper builds the activity, adds its meeting to
 * the inherited meetings collection and waits until SetupFragment is the last fragment. The join
 * tests then click the lobby's join button and wait for WebinarFragment on the default phone
 * configuration, or for ActiveSpeakerFragment under sw600dp. The adapter tests keep a running
 * total from an AdapterDataObserver, which must agree with itemCount.
 */
package com.galridex.reader.activity

import android.app.Activity
import android.content.Intent
import app.participant.MeetingRoomTestBase
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.test.core.app.ApplicationProvider
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ChatMessageAdapter
import app.setup.SetupFragment
import com.galridex.reader.R
import com.galridex.reader.fragments.ActiveSpeakerFragment
import com.galridex.reader.fragments.compose.ChatMessage
import app.uikit.ChatRegistry
import backend.MeetingRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import webinar.WebinarFragment

/** The live class's meeting screen, as DyteLiveClassActivity starts it: its lobby, and the class it joins from there. */
@RunWith(RobolectricTestRunner::class)
class DyteMeetingActivityTest : MeetingRoomTestBase() {

    @Before
    fun pointTheAppAtTheBackend() {
        // Runs before each test, so the backend property already holds the meeting API address
        // plus a trailing slash when the activity is built.
        System.setProperty("reader.backend", System.getProperty("reader.meeting.api") + "/")
    }

    @get:Rule val compose = createEmptyComposeRule()

    /** The meeting screen as the live class starts it, once its lobby shows. */
    private fun meetingInItsLobby(): DyteMeetingActivity {
        // The learner's token names the class id, its title, the participant name and the viewer
        // role; the chat assertion later expects that name as the message prefix.
        val token = MeetingRoutes.participantToken("class-physics-1", "Physics live class", "Asha", "webinar_viewer")
        val intent = Intent(ApplicationProvider.getApplicationContext(), DyteMeetingActivity::class.java)
            .putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", token)
            .putExtra("CHAT_TOKEN", "chat")
            .putExtra("ITEM_ID", "item")
            .putExtra("COURSE_ID", "course")
            .putExtra("COURSE_ASSET_TYPE", "liveclass")
        val activity = Robolectric.buildActivity(DyteMeetingActivity::class.java, intent).setup().get()
        // The activity and ChatRegistry must hold the very same meeting instance, so chat code
        // that reads the registry talks to this activity's meeting.
        assertSame(activity.meeting, ChatRegistry.meeting)
        meetings.add(activity.meeting!!)
        waitFor { activity.supportFragmentManager.fragments.lastOrNull() is SetupFragment }
        // Repeats the wait's condition with the fragment list as the message, so a lobby that
        // never appeared shows which fragments were there instead.
        assertTrue(activity.supportFragmentManager.fragments.toString(), activity.supportFragmentManager.fragments.lastOrNull() is SetupFragment)
        return activity
    }

    @Test
    fun joinFromTheLobbyOnAPhoneShowsTheClassAndLeavingReturnsToTheCourse() {
        // A presenter is joined to the same class id before the learner opens the screen; this is
        // the second tile counted below.
        joinedMeeting(MeetingRoutes.participantToken("class-physics-1", "Physics live class", "Ravi", "webinar_presenter"))
        val activity = meetingInItsLobby()
        activity.findViewById<View>(R.id.rtkjoinbutton_setup_screen).performClick()
        // With no size qualifier the class opens as WebinarFragment; the sw600dp test below gets
        // ActiveSpeakerFragment instead.
        waitFor { activity.supportFragmentManager.fragments.lastOrNull() is WebinarFragment }
        val meetingScreen = activity.supportFragmentManager.fragments.last() as WebinarFragment
        val tiles = meetingScreen.requireView().findViewById<ViewGroup>(R.id.webinar_tiles)
        // The learner's own tile and the presenter's.
        assertEquals(2, tiles.childCount)

        // Back opens a dialog rather than leaving at once; its dbEndCall view ends the call, and
        // the activity then finishes with RESULT_OK.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dbEndCall).performClick()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun joinFromTheLobbyShowsTheClassAndItsChatSendsAMessageBack() {
        val activity = meetingInItsLobby()
        activity.findViewById<View>(R.id.rtkjoinbutton_setup_screen).performClick()
        waitFor { activity.supportFragmentManager.fragments.lastOrNull() is ActiveSpeakerFragment }
        val classScreen = activity.supportFragmentManager.fragments.last() as ActiveSpeakerFragment
        classScreen.requireView().findViewById<View>(R.id.button_chat_toggle).performClick()
        // Runs the chat toggle's pending main-thread work so the chat's compose content exists
        // before the text field is looked up.
        ShadowLooper.idleMainLooper()
        // onNode needs exactly one match, so the chat's input must be the only node with a
        // set-text action on screen.
        compose.onNode(hasSetTextAction()).performTextInput("Is the homework due on Monday?")
        compose.onNodeWithText("Send").performClick()
        // The sent message comes back as the participant name from the token, a colon and the
        // text, and it may arrive after some delay, hence the wait.
        waitFor { compose.onAllNodesWithText("Asha: Is the homework due on Monday?").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Asha: Is the homework due on Monday?").assertExists()
    }

    @Test
    fun chatListReportsSubmittedMessagesAsItCountsThem() {
        // Built with one message, so the running total starts at itemCount, 1.
        val adapter = ChatMessageAdapter(ApplicationProvider.getApplicationContext(), arrayListOf(ChatMessage(uid = "u1", txt = "Hello")))
        var reported = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { reported += itemCount }
        })
        // The first submit after a list given at construction, then a second submit.
        adapter.submitList(listOf(ChatMessage(uid = "u2", txt = "Hi")))
        // The submitted message counts as one insertion after the first: 1 + 1 = 2, so submitList
        // adds to the messages rather than replacing them.
        assertEquals(2, reported)
        adapter.submitList(listOf(ChatMessage(uid = "u3", txt = "Due Monday?")))
        // A second submit adds one more: 2 + 1 = 3, which itemCount confirms below.
        assertEquals(3, reported)
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun chatListReportsAMessageAddedAfterAllWereRemovedAsItCountsIt() {
        // Starts empty, so the total starts at 0.
        val adapter = ChatMessageAdapter(ApplicationProvider.getApplicationContext(), arrayListOf())
        var reported = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { reported += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { reported -= itemCount }
        })
        // Add, remove, add gives +1 − 1 + 1 = 1 notified rows, the same as itemCount.
        adapter.addMessage(ChatMessage(uid = "u1", txt = "Hello"))
        adapter.removeItem(0)
        adapter.addMessage(ChatMessage(uid = "u2", txt = "Hi"))
        assertEquals(1, reported)
        assertEquals(1, adapter.itemCount)
    }
}
