/*
 * Drives the host controls end to end under Robolectric. Each test joins participants with tokens
 * from MeetingRoutes, opens the kit's meeting screen for the host, and reaches BraleBexSheet
 * through the participants sheet. Effects are checked on both sides: through the joined
 * participants' own listeners, and through the host's participant objects and views. Every check
 * waits with waitFor before asserting, and the main looper is idled wherever a fragment
 * transaction has to run first.
 */
package app.bralebex

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.participant.MeetingRoomTestBase
import app.participant2.MeetingListener
import app.uikit.ChatRegistry
import backend.MeetingRoutes
import com.galridex.reader.R
import com.mireto.realtimekit.ui.view.RtkVideoPeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import participantsheet.ParticipantsSheet
import webinar.WebinarFragment

/** The host's controls, opened from a participant's row of the participants sheet: "Kick" removes a learner from the class; "Pin" pins a participant for the whole call; turning a participant's mic off closes it on both sides. */
@RunWith(RobolectricTestRunner::class)
class HostControlsTest : MeetingRoomTestBase() {

    /** The participants sheet, opened from the meeting screen's "more" options, once it lists [name]. */
    private fun participantsSheetListing(meetingScreen: WebinarFragment, name: String): ParticipantsSheet {
        // The wait is needed because the row for the name may appear only after the sheet opens.
        val sheet = sheetFromOptions<ParticipantsSheet>(meetingScreen, R.id.rlParticipant)
        waitFor { shownTexts(sheet.requireView()).contains(name) }
        return sheet
    }

    /** The host controls that the row of [name] opens. */
    private fun hostControlsOf(sheet: ParticipantsSheet, name: String): BraleBexSheet {
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.participants_sheet_list)
        // single fails the test when no row, or more than one, shows the name.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { shownTexts(it).contains(name) }
        row.findViewById<View>(R.id.ivParticipantBraleBex).performClick()
        // Idling lets the fragment transaction started by the click commit before the tag lookup.
        // Without it the lookup would find nothing and the cast would fail.
        ShadowLooper.idleMainLooper()
        return sheet.childFragmentManager.findFragmentByTag("RtkParticipantHostControls") as BraleBexSheet
    }

    @Test
    fun presenterRemovesALearnerFromTheClassThroughTheHostControls() {
        val learner = joinedMeeting(MeetingRoutes.participantToken("class-host-1", "Physics live class", "Meera", "webinar_viewer"))
        // Set from the learner's own listener, so removal is checked on her side as well as in the
        // host's list.
        var removed = false
        learner.addSelfEventListener(object : MeetingListener {
            override fun onParticipantRemoved() {
                removed = true
            }
        })
        val sheet = participantsSheetListing(kitMeetingScreen(MeetingRoutes.participantToken("class-host-1", "Physics live class", "Ravi", "webinar_presenter")), "Meera")

        hostControlsOf(sheet, "Meera").requireView().findViewById<View>(R.id.rlKick).performClick()
        // The learner's removal event and the host's list are separate signals, and both must
        // hold.
        waitFor { removed && !shownTexts(sheet.requireView()).contains("Meera") }
        assertFalse(shownTexts(sheet.requireView()).contains("Meera"))
    }

    @Test
    fun hostPinsAParticipantForEveryoneInTheCall() {
        // Meera is the one pinned. Kabir is a second participant whose view of her shows that the
        // pin reached others too.
        joinedMeeting(MeetingRoutes.participantToken("call-pin-1", "Design review", "Meera", "group_call_participant"))
        val kabir = joinedMeeting(MeetingRoutes.participantToken("call-pin-1", "Design review", "Kabir", "group_call_participant"))
        val sheet = participantsSheetListing(kitMeetingScreen(MeetingRoutes.participantToken("call-pin-1", "Design review", "Ravi", "group_call_host")), "Meera")

        hostControlsOf(sheet, "Meera").requireView().findViewById<View>(R.id.rlPin).performClick()
        // Both participant objects are looked up once, before the wait, so the test relies on them
        // being updated in place when the pin arrives.
        val meeraSeenByKabir = kabir.meetingRoomService.activeParticipants.single { it.name == "Meera" }
        val meeraSeenByHost = ChatRegistry.meeting.meetingRoomService.activeParticipants.single { it.name == "Meera" }
        waitFor { meeraSeenByKabir.isPinned() && meeraSeenByHost.isPinned() }
        // The host's controls for Meera now offer to unpin her.
        assertEquals("Unpin", hostControlsOf(sheet, "Meera").requireView().findViewById<TextView>(R.id.tvPin).text.toString())
    }

    @Test
    fun aParticipantsTileShowsThePinWhileTheHostHasHerPinned() {
        joinedMeeting(MeetingRoutes.participantToken("call-pin-3", "Design review", "Meera", "group_call_participant"))
        val meetingScreen = kitMeetingScreen(MeetingRoutes.participantToken("call-pin-3", "Design review", "Ravi", "group_call_host"))
        val sheet = participantsSheetListing(meetingScreen, "Meera")
        val meera = ChatRegistry.meeting.meetingRoomService.activeParticipants.single { it.name == "Meera" }
        // A standalone tile bound to Meera, outside the meeting screen, shows whether the pin icon
        // follows her pinned state.
        val pin = RtkVideoPeer(meetingScreen.requireActivity()).apply { bindParticipant(meera) }.findViewById<View>(R.id.ivPinned)
        assertEquals(View.GONE, pin.visibility)

        // The same rlPin entry pins here and unpins below. The controls are reopened before each
        // click.
        hostControlsOf(sheet, "Meera").requireView().findViewById<View>(R.id.rlPin).performClick()
        waitFor { pin.visibility == View.VISIBLE }
        hostControlsOf(sheet, "Meera").requireView().findViewById<View>(R.id.rlPin).performClick() // Unpin
        // Checks both the model and the icon, so the unpin must clear the state and hide the pin
        // again.
        waitFor { !meera.isPinned() && pin.visibility == View.GONE }
    }

    @Test
    fun hostControlsRebuiltAsAfterARotationShowTheSameParticipant() {
        joinedMeeting(MeetingRoutes.participantToken("call-pin-2", "Design review", "Meera", "group_call_participant"))
        val sheet = participantsSheetListing(kitMeetingScreen(MeetingRoutes.participantToken("call-pin-2", "Design review", "Ravi", "group_call_host")), "Meera")
        val controls = hostControlsOf(sheet, "Meera")

        // What the fragment manager does when it restores the sheet: the no-argument constructor, then the saved arguments.
        val rebuilt = sheet.childFragmentManager.fragmentFactory.instantiate(javaClass.classLoader!!, BraleBexSheet::class.java.name) as BraleBexSheet
        // Only the saved arguments carry the participant, so the name shown below proves the sheet
        // reads it from them.
        rebuilt.arguments = controls.arguments
        rebuilt.show(sheet.childFragmentManager, "rebuilt")
        // Idled so the dialog's view exists before requireView.
        ShadowLooper.idleMainLooper()
        assertEquals("Meera", rebuilt.requireView().findViewById<TextView>(R.id.tvParticipantName).text.toString())
    }

    @Test
    fun hostTurnsAParticipantsMicOffOnBothSides() {
        // Grants the mic permission in the shadow application so that enableAudio can turn her mic
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val meera = joinedMeeting(MeetingRoutes.participantToken("call-mute-1", "Design review", "Meera", "group_call_participant"))
        // Stays null until her first audio update, so the first wait cannot pass on the initial
        // value.
        var micOn: Boolean? = null
        meera.addSelfEventListener(object : MeetingListener {
            override fun onAudioUpdated(isEnabled: Boolean) {
                micOn = isEnabled
            }
        })
        meera.selfService.enableAudio { } // her mic on
        waitFor { micOn == true }
        val meetingScreen = kitMeetingScreen(MeetingRoutes.participantToken("call-mute-1", "Design review", "Ravi", "group_call_host"))
        // Waits until the host sees her mic on before capturing her object, so the later off state
        // is a change the host made.
        waitFor { ChatRegistry.meeting.meetingRoomService.activeParticipants.any { it.name == "Meera" && it.isAudioEnabled() } }
        val meeraSeenByHost = ChatRegistry.meeting.meetingRoomService.activeParticipants.single { it.name == "Meera" }
        val sheet = participantsSheetListing(meetingScreen, "Meera")

        hostControlsOf(sheet, "Meera").requireView().findViewById<View>(R.id.rlAudio).performClick()
        // Both sides must agree: her own listener reports the mic off, and the host's object shows
        // audio disabled.
        waitFor { micOn == false && !meeraSeenByHost.isAudioEnabled() }
        assertEquals(false, micOn)
        // Her row in the host's sheet shows the mic off.
        ShadowLooper.idleMainLooper()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.participants_sheet_list)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { shownTexts(it).contains("Meera") }
        // createdFromResId tells which drawable resource the mic icon was set from, here the
        // mic-off icon.
        assertEquals(R.drawable.ic_mic_off, shadowOf(row.findViewById<ImageView>(R.id.ivMic).drawable).createdFromResId)
    }
}
