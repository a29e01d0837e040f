/*
 * Checks, under Robolectric, that a viewer's stage request returns no error at once and is then
 * reported to listeners as a status change. The listener stores only new statuses. The test waits
 * for the first one and compares the list with the service's own stageStatus, so the event and the
 * stored state must agree.
 */
package app.stage

import android.app.Application
import app.participant.MeetingRoomTestBase
import backend.MeetingRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** A webinar viewer asks to join the stage; the stage controller tells the meeting's stage listeners. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StageRequestTest : MeetingRoomTestBase() {

    @Test
    fun viewerRequestsTheStageAndHearsItsNewStatus() {
        val token = MeetingRoutes.participantToken("class-stage-1", "Chemistry live class", "Ravi", "webinar_viewer")
        val meeting = joinedMeeting(token)

        val changes = CopyOnWriteArrayList<StageStatus>()
        meeting.addStageEventListener(object : StageListener {
            override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
                changes.add(newStatus)
            }
        })
        // A null return is taken as no error. The listener hears about the change afterwards, so
        // the test waits for it.
        assertNull(meeting.stageService.requestAccess())
        waitFor { changes.isNotEmpty() }

        // Exactly one change is expected, with no status in between.
        assertEquals(listOf(StageStatus.REQUESTED_TO_JOIN_STAGE), changes)
        assertEquals(StageStatus.REQUESTED_TO_JOIN_STAGE, meeting.stageService.stageStatus)
    }
}
