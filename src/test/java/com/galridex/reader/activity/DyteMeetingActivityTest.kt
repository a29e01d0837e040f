package com.galridex.reader.activity

import android.content.Intent
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.setup.SetupFragment
import com.galridex.reader.R
import com.galridex.reader.fragments.ActiveSpeakerFragment
import app.uikit.ChatRegistry
import backend.BackendServer
import backend.MeetingRoutes
import backend.MeetingSocket
import org.junit.After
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
class DyteMeetingActivityTest {

    @Before
    fun startServers() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galridex.reader.androidx-startup")
        val port = BackendServer.start(0)
        System.setProperty("reader.backend", "http://127.0.0.1:$port/")
        System.setProperty("reader.meeting.api", "http://127.0.0.1:$port")
        System.setProperty("reader.meeting.socket", MeetingSocket.url())
    }

    @After
    fun stopServers() {
        ShadowLooper.idleMainLooper()
        BackendServer.stop()
        System.clearProperty("reader.meeting.api")
        System.clearProperty("reader.meeting.socket")
    }

    @get:Rule val compose = createEmptyComposeRule()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /** The meeting screen as the live class starts it, once its lobby shows. */
    private fun meetingInItsLobby(): DyteMeetingActivity {
        val token = MeetingRoutes.participantToken("class-physics-1", "Physics live class", "Asha", "webinar_viewer")
        val intent = Intent(ApplicationProvider.getApplicationContext(), DyteMeetingActivity::class.java)
            .putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", token)
            .putExtra("CHAT_TOKEN", "chat")
            .putExtra("ITEM_ID", "item")
            .putExtra("COURSE_ID", "course")
            .putExtra("COURSE_ASSET_TYPE", "liveclass")
        val activity = Robolectric.buildActivity(DyteMeetingActivity::class.java, intent).setup().get()
        assertSame(activity.meeting, ChatRegistry.meeting)
        waitFor { activity.supportFragmentManager.fragments.lastOrNull() is SetupFragment }
        assertTrue(activity.supportFragmentManager.fragments.toString(), activity.supportFragmentManager.fragments.lastOrNull() is SetupFragment)
        return activity
    }

    @Test
    fun joinFromTheLobbyOnAPhoneShowsTheMeetingWithTheLearnersTile() {
        val activity = meetingInItsLobby()
        activity.findViewById<View>(R.id.rtkjoinbutton_setup_screen).performClick()
        waitFor { activity.supportFragmentManager.fragments.lastOrNull() is WebinarFragment }
        val meetingScreen = activity.supportFragmentManager.fragments.last() as WebinarFragment
        val tiles = meetingScreen.requireView().findViewById<ViewGroup>(R.id.webinar_tiles)
        assertEquals(1, tiles.childCount)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun joinFromTheLobbyShowsTheClassAndItsChatSendsAMessageBack() {
        val activity = meetingInItsLobby()
        activity.findViewById<View>(R.id.rtkjoinbutton_setup_screen).performClick()
        waitFor { activity.supportFragmentManager.fragments.lastOrNull() is ActiveSpeakerFragment }
        val classScreen = activity.supportFragmentManager.fragments.last() as ActiveSpeakerFragment
        classScreen.requireView().findViewById<View>(R.id.button_chat_toggle).performClick()
        ShadowLooper.idleMainLooper()
        compose.onNode(hasSetTextAction()).performTextInput("Is the homework due on Monday?")
        compose.onNodeWithText("Send").performClick()
        waitFor { compose.onAllNodesWithText("Asha: Is the homework due on Monday?").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Asha: Is the homework due on Monday?").assertExists()
    }
}
