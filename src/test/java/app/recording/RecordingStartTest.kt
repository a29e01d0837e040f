/*
 * Checks, under Robolectric, that a presenter's recording start and stop run through the meeting's
 * recording service and reach the other participants. Each test joins meetings with tokens from
 * MeetingRoutes. It then either collects transitions through a listener or reads the service's
 * state, and uses waitFor to block until callbacks and state changes have arrived. The start and
 * stop callbacks get a RecordingError or null, and null counts as success.
 */
package app.recording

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

/** The presenter starts recording the class; the room socket's broadcast makes it recording. Stopping ends it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordingStartTest : MeetingRoomTestBase() {

    @Test
    fun presenterStartsRecordingAndTheRoomConfirmsIt() {
        val token = MeetingRoutes.participantToken("class-rec-1", "Biology live class", "Meera", "webinar_presenter")
        val meeting = joinedMeeting(token)

        // A thread-safe list, because the listener may be called on a thread other than the one
        // that reads the list inside waitFor.
        val states = CopyOnWriteArrayList<RecordingState>()
        meeting.addRecordingEventListener(object : RecordingStateListener {
            override fun onStateChanged(oldState: RecordingState, newState: RecordingState) {
                // Only the new state is kept, so the list shows the order of transitions, for
                // example STARTING then RECORDING.
                states.add(newState)
            }
        })
        var started = false
        var failure: RecordingError? = null
        // started is set whatever the outcome. The wait also needs RECORDING in states, because
        // the callback and the state change are separate signals and either may come first.
        meeting.recordingService.start { failure = it; started = true }
        waitFor { started && states.contains(RecordingState.RECORDING) }

        assertNull(failure)
        // Exactly two transitions are expected, with no IDLE before STARTING and no repeated
        // RECORDING.
        assertEquals(listOf(RecordingState.STARTING, RecordingState.RECORDING), states)

        var stopped = false
        // failure is reused and is still null here, so a non-null value after this wait can only
        // come from stop.
        meeting.recordingService.stop { failure = it; stopped = true }
        waitFor { stopped }

        assertNull(failure)
        // Only the final state is checked, so any steps between RECORDING and IDLE are left open.
        assertEquals(RecordingState.IDLE, states.last())
    }

    /**
     * Two presenters share room class-rec-2, and each must see the other's starts and stops.
     */
    @Test
    fun presenterStopsTheRecordingAnotherPresenterStartedAfterItsOwnEnded() {
        val meera = joinedMeeting(MeetingRoutes.participantToken("class-rec-2", "Biology live class", "Meera", "webinar_presenter"))
        val ravi = joinedMeeting(MeetingRoutes.participantToken("class-rec-2", "Biology live class", "Ravi", "webinar_presenter"))
        // One list serves all four callbacks. Its size counts finished calls, and the nullable
        // entries keep each result in call order.
        val failures = CopyOnWriteArrayList<RecordingError?>()
        meera.recordingService.start { failures.add(it) }
        // Waiting on Ravi's state proves that Meera's start reached the other participant, not
        // only her own service.
        waitFor { failures.size == 1 && ravi.recordingService.state == RecordingState.RECORDING }
        meera.recordingService.stop { failures.add(it) }
        waitFor { failures.size == 2 && ravi.recordingService.state == RecordingState.IDLE }
        ravi.recordingService.start { failures.add(it) }
        // The roles swap here: Ravi starts, and Meera must see RECORDING before the stop below.
        waitFor { failures.size == 3 && meera.recordingService.state == RecordingState.RECORDING }

        // Meera stops a recording she did not start, and the test expects no error.
        meera.recordingService.stop { failures.add(it) }
        waitFor { failures.size == 4 }
        assertEquals(listOf<RecordingError?>(null, null, null, null), failures)
        // Ravi reaching IDLE is awaited separately from the stop callback.
        waitFor { ravi.recordingService.state == RecordingState.IDLE }
    }
}
