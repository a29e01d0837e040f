package app.stage

import android.app.Activity
import android.app.Application
import androidx.startup.InitializationProvider
import app.meeting.config.AuthConfig
import app.participant.RealtimeKitMeetingFactory
import backend.BackendServer
import backend.MeetingRoutes
import backend.MeetingSocket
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

/** A webinar viewer asks to join the stage; the stage controller tells the meeting's stage listeners. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StageRequestTest {

    @Before
    fun startMeetingServer() {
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
    fun viewerRequestsTheStageAndHearsItsNewStatus() {
        val token = MeetingRoutes.participantToken("class-stage-1", "Chemistry live class", "Ravi", "webinar_viewer")
        val meeting = RealtimeKitMeetingFactory.createClient(Robolectric.buildActivity(Activity::class.java).setup().get())
        var error: MeetingError? = null
        var initialised = false
        meeting.init(AuthConfig(token, true, true), { initialised = true }, { error = it })
        waitFor { initialised || error != null }
        assertNull(error?.message, error)
        var joined = false
        meeting.joinRoom({ joined = true }, { error = it })
        waitFor { joined || error != null }
        assertNull(error?.message, error)

        val changes = CopyOnWriteArrayList<StageStatus>()
        meeting.addStageEventListener(object : StageListener {
            override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
                changes.add(newStatus)
            }
        })
        assertNull(meeting.stageService.requestAccess())
        waitFor { changes.isNotEmpty() }

        assertEquals(listOf(StageStatus.REQUESTED_TO_JOIN_STAGE), changes)
        assertEquals(StageStatus.REQUESTED_TO_JOIN_STAGE, meeting.stageService.stageStatus)
    }
}
