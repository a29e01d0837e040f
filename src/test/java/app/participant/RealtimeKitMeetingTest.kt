/*
 * Runs two room scenarios through RealtimeKitMeeting clients set up by the base class. In the
 * first, a viewer's meeting is initialised and joined by hand. Join completion is observed through
 * a meeting room listener, and then a chat message sent by the viewer must come back to its own
 * chat listener with the same text and the sender's name. In the second, a presenter and two
 * viewers join one room. The presenter lowers the stage limit to 1, and the room's active count
 * must drop to match.
 */
package app.participant

import android.app.Activity
import android.app.Application
import app.chat.ChatListener
import app.chat.ChatMessage
import app.chat.TextMessage
import app.meeting.config.AuthConfig
import backend.MeetingRoutes
import core.MeetingRoomEventListener
import errors.MeetingError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** A learner joins the live class's meeting against the meeting stand-in and chats in its room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RealtimeKitMeetingTest : MeetingRoomTestBase() {

    @Test
    fun joinedLearnerHearsTheRoomAndGetsItsChatMessageBack() {
        val token = MeetingRoutes.participantToken("class-physics-1", "Physics live class", "Asha", "webinar_viewer")
        val meeting = RealtimeKitMeetingFactory.createClient(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The meeting is registered before init, so the base class's @After makes it leave even if
        // a later assert fails.
        meetings.add(meeting)
        var joined = false
        var error: MeetingError? = null
        // Join completion comes from this listener; joinRoom's own success callback is left empty.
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

        // The list can be written by the listener while waitFor polls it from the test thread.
        val received = CopyOnWriteArrayList<ChatMessage>()
        meeting.addChatEventListener(object : ChatListener {
            override fun showMessage(message: ChatMessage) {
                received.add(message)
            }
        })
        // A null result from sendMessage means the message was accepted; the echo is awaited next.
        assertNull(meeting.chatService.sendMessage("Could you repeat the last slide?"))
        waitFor { received.isNotEmpty() }

        // single fails if more than one message came back; the cast fails if the echo is not a
        // TextMessage.
        val message = received.single() as TextMessage
        assertEquals("Could you repeat the last slide?", message.text)
        assertEquals("Asha", message.displayName)
    }

    @Test
    fun loweringTheStageLimitLeavesThatManyPeersOnTheGrid() {
        val presenter = joinedMeeting(MeetingRoutes.participantToken("class-grid-1", "Physics live class", "Ravi", "webinar_presenter"))
        joinedMeeting(MeetingRoutes.participantToken("class-grid-1", "Physics live class", "Asha", "webinar_viewer"))
        joinedMeeting(MeetingRoutes.participantToken("class-grid-1", "Physics live class", "Chen", "webinar_viewer"))
        val room = presenter.meetingRoomService
        // Waits until the presenter's room lists two active participants, so the limit acts on a
        // full grid.
        waitFor { room.activeParticipants.size == 2 }

        room.stageLimit = 1
        room.pinnedParticipant // read after the limit's job on the room's thread
        // With a stage limit of 1, exactly one peer stays counted as active.
        assertEquals(1, room.activeCount)
    }
}
