package app.participant

import android.app.Activity
import android.app.Application
import androidx.startup.InitializationProvider
import app.chat.ChatListener
import app.chat.ChatMessage
import app.chat.TextMessage
import app.meeting.config.AuthConfig
import backend.BackendServer
import backend.MeetingRoutes
import backend.MeetingSocket
import core.MeetingRoomEventListener
import errors.MeetingError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList

/** A learner joins the live class's meeting against the meeting stand-in and chats in its room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RealtimeKitMeetingTest {

    @Before
    fun startMeetingServer() {
        // The app's start runs the manifest's initializers (WebRTC's among them) through this provider.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galridex.reader.androidx-startup")
        System.setProperty("reader.meeting.api", "http://127.0.0.1:${BackendServer.start(0)}")
        System.setProperty("reader.meeting.socket", MeetingSocket.url())
    }

    @After
    fun stopMeetingServer() {
        ShadowLooper.idleMainLooper()
        BackendServer.stop()
        System.clearProperty("reader.meeting.api")
        System.clearProperty("reader.meeting.socket")
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @Test
    fun joinedLearnerHearsTheRoomAndGetsItsChatMessageBack() {
        val token = MeetingRoutes.participantToken("class-physics-1", "Physics live class", "Asha", "webinar_viewer")
        val meeting = RealtimeKitMeetingFactory.createClient(Robolectric.buildActivity(Activity::class.java).setup().get())
        var joined = false
        var error: MeetingError? = null
        meeting.addMeetingRoomEventListener(object : MeetingRoomEventListener {
            override fun onMeetingRoomJoinCompleted(meetingRoom: RealtimeKitMeeting) {
                joined = true
            }
        })
        var initialised = false
        meeting.init(AuthConfig(token, true, true), { initialised = true }, { error = it })
        waitFor { initialised || error != null }
        assertNull(error?.message, error)
        meeting.joinRoom({}, { error = it })
        waitFor { joined || error != null }
        assertNull(error?.message, error)

        val received = CopyOnWriteArrayList<ChatMessage>()
        meeting.addChatEventListener(object : ChatListener {
            override fun showMessage(message: ChatMessage) {
                received.add(message)
            }
        })
        assertNull(meeting.chatService.sendMessage("Could you repeat the last slide?"))
        waitFor { received.isNotEmpty() }

        val message = received.single() as TextMessage
        assertEquals("Could you repeat the last slide?", message.text)
        assertEquals("Asha", message.displayName)
    }
}
