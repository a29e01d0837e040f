/*
 * Joins a presenter and a learner to the same room and checks how the presenter's camera shows up
 * on both clients. Before each test the device gets camera and microphone permission and one front
 * camera. After the base class's server setup, these tests join meetings through joinedMeeting.
 * The first test toggles the presenter's video and watches the learner's copy of the presenter:
 * its track, its camera flag and the screen-share updates its listener hears. The other tests
 * check that the presenter's own video tile shows no pin, and that the pings the collector
 * receives carry the stats of the producing transport.
 */
package app.participant

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.host.ParticipantListener
import backend.MeetingRoutes
import com.galridex.reader.R
import com.mireto.realtimekit.ui.view.RtkVideoPeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper

/** A presenter and a learner in one class: the presenter's camera reaches the learner's client, and stops there when turned off. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingMediaTest : MeetingRoomTestBase() {

    @Before
    fun deviceWithCamera() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(context.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", characteristics)
    }

    @Test
    fun presentersCameraIsConsumedByTheLearnerUntilTurnedOff() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-media-1", "Physics live class", "Ravi", "webinar_presenter"))
        val learner = joinedMeeting(MeetingRoutes.participantToken("class-media-1", "Physics live class", "Asha", "webinar_viewer"))
        // single fails if the learner's room lists no participant with that name, or more than
        // one.
        val presenterSeenByLearner = learner.meetingRoomService.activeParticipants.single { it.name == "Ravi" }
        // What the learner's view of the presenter hears of the flag that isScreenShareEnabled reports.
        val shareUpdates = mutableListOf<Boolean>()
        // The asserts below expect these updates to follow the camera: true after it is enabled,
        // false after it is disabled.
        presenterSeenByLearner.addUpdateListener(object : ParticipantListener {
            override fun onScreenShareUpdate(participant: Participant, isEnabled: Boolean) { shareUpdates.add(isEnabled) }
        })

        presenter.selfService.enableVideo { }
        // Both sides are awaited: the learner's copy arrives through the room, while the
        // presenter's own track is set on its side.
        waitFor { presenterSeenByLearner.videoTrack != null && presenter.selfService.videoTrack != null }
        // Lets listener callbacks that were posted to the main looper run before the update list
        // is read.
        ShadowLooper.idleMainLooper()
        assertNotNull(presenterSeenByLearner.videoTrack)
        assertEquals(true, presenterSeenByLearner.cameraEnabled)
        assertEquals(true, shareUpdates.lastOrNull())
        assertNotNull(presenter.selfService.videoTrack)

        presenter.selfService.disableVideo { }
        // All three conditions must hold at once: the learner's track and camera flag are both
        // cleared, and so is the presenter's own track.
        waitFor { presenterSeenByLearner.videoTrack == null && !presenterSeenByLearner.cameraEnabled && presenter.selfService.videoTrack == null }
        assertNull(presenterSeenByLearner.videoTrack)
        assertEquals(false, presenterSeenByLearner.cameraEnabled)
        ShadowLooper.idleMainLooper()
        // last throws on an empty list, but the earlier true entry is already there, so this reads
        // the newest update.
        assertEquals(false, shareUpdates.last())
        assertNull(presenter.selfService.videoTrack)
    }

    @Test
    fun presentersOwnTileWithTheCameraOnShowsNoPinWhileNobodyIsPinned() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-media-3", "Physics live class", "Ravi", "webinar_presenter"))
        presenter.selfService.enableVideo { }
        waitFor { presenter.selfService.videoTrack != null }

        // The tile is bound to the presenter's self, which has a camera track by now; no one has
        // been pinned in this room.
        val tile = RtkVideoPeer(Robolectric.buildActivity(Activity::class.java).setup().get()).apply { bindParticipant(presenter.selfService) }
        assertEquals(View.GONE, tile.findViewById<View>(R.id.ivPinned).visibility)
    }

    @Test
    fun presentersTransportStatsReachTheCollector() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-media-2", "Physics live class", "Ravi", "webinar_presenter"))
        // The presenter's pings, as the collector received them.
        fun pings() = MeetingRoutes.reportedStats().filter { it.getAsJsonObject("auth").get("peerId").asString == presenter.selfService.id }
            .flatMap { it.getAsJsonObject("payload").getAsJsonArray("entries") }.map { it.asJsonObject }
            .filter { it.get("event").asString == "pingStat" }
        // -1 means the enableVideo callback has not run yet. The callback asserts there is no
        // error and records how many pings existed at that moment.
        var before = -1
        presenter.selfService.enableVideo { assertNull(it); before = pings().size }
        // The second ping after the camera is out was gathered wholly after it: it carries the stats of the transport the camera goes out on.
        waitFor { before >= 0 && pings().size >= before + 2 }
        // The index before + 1 is the second ping after the camera came on. For example, if there
        // were 3 pings at that moment, the test reads pings()[4].
        val transport = pings()[before + 1].getAsJsonObject("metaData").getAsJsonObject("producingTransportStats")
        assertEquals("connected", transport.getAsJsonObject("stats").get("dtlsState").asString)
    }
}
