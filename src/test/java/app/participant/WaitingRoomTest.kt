/*
 * Puts guests whose preset is webinar_guest into a class's waiting room and checks both of the
 * presenter's decisions. guestAskingToJoin only initialises a guest's meeting. It then records
 * every waitlist status the guest's self listener hears, calls joinRoom, and returns once the
 * first status has arrived. In the admit test, the statuses must go from WAITING to ACCEPTED, the
 * join must complete and both rooms must list each other. In the deny test, the guest's kit screen
 * must switch from its waiting view to its rejected view, and its exit button must finish the
 * activity.
 */
package app.participant

import android.app.Application
import android.view.View
import com.galridex.reader.R
import app.participant2.MeetingListener
import app.waitlist.WaitlistStatus
import backend.MeetingRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** A guest whose preset waits is held in the class's waiting room until the presenter admits it, or denies it and the guest's meeting screen says so. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WaitingRoomTest : MeetingRoomTestBase() {

    /** A guest who asked to join; the statuses the guest's screens heard, and whether the join completed. */
    private class Guest(val meeting: RealtimeKitMeeting) {
        /**
         * The statuses can be added by the listener while the test thread reads them.
         */
        val statuses = CopyOnWriteArrayList<WaitlistStatus>()
        var joined = false
    }

    /**
     * Uses initialisedMeeting rather than joinedMeeting, because a waiting guest's join does not
     * complete until the presenter admits it; join errors are ignored.
     */
    private fun guestAskingToJoin(name: String): Guest {
        val guest = Guest(initialisedMeeting(MeetingRoutes.participantToken("class-wait-1", "Physics live class", name, "webinar_guest")))
        guest.meeting.addSelfEventListener(object : MeetingListener {
            override fun onCanUpdateWaitListStatusUpdate(waitListStatus: WaitlistStatus) {
                guest.statuses.add(waitListStatus)
            }
        })
        guest.meeting.joinRoom({ guest.joined = true }, {})
        waitFor { guest.statuses.isNotEmpty() }
        return guest
    }

    @Test
    fun admittedGuestJoinsTheClass() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-wait-1", "Physics live class", "Ravi", "webinar_presenter"))
        val guest = guestAskingToJoin("Meera")
        // Exactly one status, WAITING, is expected before any decision is made.
        assertEquals(listOf(WaitlistStatus.WAITING), guest.statuses)
        waitFor { presenter.meetingRoomService.waitlist.isNotEmpty() }
        // single fails if more than one guest is waiting in this room.
        val waiting = presenter.meetingRoomService.waitlist.single()
        assertEquals("Meera", waiting.name)
        assertFalse(guest.joined)

        presenter.meetingRoomService.admitWaitlistParticipant(waiting.id)
        // All three conditions are awaited together, because the guest's join and the presenter's
        // lists are updated separately.
        waitFor { guest.joined && presenter.meetingRoomService.activeParticipants.any { it.name == "Meera" } && presenter.meetingRoomService.waitlist.isEmpty() }
        assertTrue(guest.joined)
        // The order matters: WAITING has to come before ACCEPTED, with nothing else in between.
        assertEquals(listOf(WaitlistStatus.WAITING, WaitlistStatus.ACCEPTED), guest.statuses)
        assertTrue(presenter.meetingRoomService.waitlist.isEmpty())
        assertTrue(guest.meeting.meetingRoomService.activeParticipants.any { it.name == "Ravi" })
    }

    @Test
    fun deniedGuestsMeetingScreenShowsTheDenialAndExits() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-wait-1", "Physics live class", "Ravi", "webinar_presenter"))
        // kitScreenJoining is used because kitMeetingScreen waits for a WebinarFragment, which a
        // waiting guest does not reach.
        val screen = kitScreenJoining(MeetingRoutes.participantToken("class-wait-1", "Physics live class", "Kabir", "webinar_guest"))
        // isShown is true only if the view and every one of its ancestors are visible.
        waitFor { screen.findViewById<View>(R.id.clWaitingContainer).isShown }
        waitFor { presenter.meetingRoomService.waitlist.isNotEmpty() }

        // Removing the guest from the waitlist is the presenter's denial.
        presenter.meetingRoomService.removeWaitlistParticipant(presenter.meetingRoomService.waitlist.single().id)
        waitFor { screen.findViewById<View>(R.id.clRejectedContainer).isShown }
        assertFalse(screen.findViewById<View>(R.id.clWaitingContainer).isShown)
        assertFalse(screen.findViewById<View>(R.id.fragmentContainer).isShown)
        waitFor { presenter.meetingRoomService.waitlist.isEmpty() }
        screen.findViewById<View>(R.id.btnExit).performClick()
        // isFinishing confirms that the exit tap called finish on the meeting screen.
        assertTrue(screen.isFinishing)
    }
}
