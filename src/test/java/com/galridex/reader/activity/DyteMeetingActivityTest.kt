package com.galridex.reader.activity

import android.content.Intent
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.setup.SetupFragment
import app.uikit.ChatRegistry
import backend.BackendServer
import backend.MeetingRoutes
import backend.MeetingSocket
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The live class's meeting screen, as DyteLiveClassActivity starts it: it joins the meeting's room and shows its lobby. */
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

    @Test
    fun meetingScreenShowsTheLobbyOfTheRoomItJoined() {
        val token = MeetingRoutes.participantToken("class-physics-1", "Physics live class", "Asha", "webinar_viewer")
        val intent = Intent(ApplicationProvider.getApplicationContext(), DyteMeetingActivity::class.java)
            .putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", token)
            .putExtra("CHAT_TOKEN", "chat")
            .putExtra("ITEM_ID", "item")
            .putExtra("COURSE_ID", "course")
            .putExtra("COURSE_ASSET_TYPE", "liveclass")
        val activity = Robolectric.buildActivity(DyteMeetingActivity::class.java, intent).setup().get()
        assertSame(activity.meeting, ChatRegistry.meeting)
        val end = System.currentTimeMillis() + 15000
        while (activity.supportFragmentManager.fragments.lastOrNull() !is SetupFragment && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue(activity.supportFragmentManager.fragments.toString(), activity.supportFragmentManager.fragments.lastOrNull() is SetupFragment)
    }
}
