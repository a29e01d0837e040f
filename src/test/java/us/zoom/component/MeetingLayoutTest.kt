/*
 * Each test calls join, which builds a FragmentActivity and starts ZmMeetingLayoutModule with a
 * MeetingSdk meeting named "Standup" with passcode "4321". join then sets the phone or tablet
 * layout's MainPage as Compose content and joins under a name and passcode. Tests click nodes
 * found by text or content description, then check the SDK's state flows (audioMuted, handUp,
 * meetingState, layoutMode) or its recorded calls. PageHost counts close() calls so leaving can be
 * checked, and it reads the activity field on each call, which join reassigns every time.
 */
package us.zoom.component

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import us.zoom.component.businessline.meeting.api.enums.IRootPageLayout
import us.zoom.component.businessline.meeting.api.enums.IZmMeetingState
import us.zoom.component.businessline.meeting.layout.phone.page.ZmPhoneLayout
import us.zoom.component.businessline.meeting.layout.tablet.page.ZmTabletLayout
import us.zoom.proguard.MeetingSdk
import us.zoom.proguard.PageHost
import us.zoom.proguard.PhoneLayoutController
import us.zoom.proguard.ZmMeetingLayoutModule

/** The meeting as a host app shows it: the phone layout over the SDK stand-in's meeting. */
@RunWith(RobolectricTestRunner::class)
class MeetingLayoutTest {
    /**
     * The empty rule owns no activity; join creates one and sets the content itself.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private lateinit var activity: FragmentActivity
    /**
     * Counts host close() calls; the leave tests only need it above 0.
     */
    private var closed = 0
    private val host = object : PageHost {
        override fun getAttachedActivity(): FragmentActivity = activity
        override fun close() { closed++ }
    }

    /**
     * The last test passes an empty name and no passcode, which leaves joining to the
     * name-and-passcode dialog.
     */
    private fun join(isHost: Boolean, name: String = "Ann", passcode: String? = null, tablet: Boolean = false): MeetingSdk {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sdk = MeetingSdk(MeetingSdk.Meeting("Standup", "4321", listOf("Bob", "Cy")), isHost)
        // The module is started before the content is set because the tablet branch reads
        // ZmMeetingLayoutModule.layout.
        ZmMeetingLayoutModule.start(activity, sdk, tablet = tablet)
        activity.setContent {
            // The tablet layout takes its controller from the module, while the phone layout gets
            // a new PhoneLayoutController built on the activity.
            if (tablet) ZmTabletLayout(ZmMeetingLayoutModule.layout.controllers.tabletLayoutController, host, null).MainPage()
            else ZmPhoneLayout(PhoneLayoutController(activity), host, null).MainPage()
        }
        // The first idle lets the layout compose before the join, and the second lets it recompose
        // with the joined state.
        rule.waitForIdle()
        sdk.join(name, passcode)
        rule.waitForIdle()
        return sdk
    }

    @Test
    fun phoneLayoutShowsTheScenePagerAndBarsAndTheToolbarUnmutes() {
        // A host with the right passcode joins directly, without the dialog.
        val sdk = join(isHost = true, passcode = "4321")

        rule.onNodeWithText("ASL Page").assertExists()
        rule.onNodeWithContentDescription("Meetings").assertExists()
        // The mic starts muted; one tap relabels the button from Unmute to Mute.
        rule.onNodeWithContentDescription("Unmute, button").performClick()
        rule.onNodeWithContentDescription("Mute, button").assertExists()
        assertFalse(sdk.audioMuted.value)
    }

    @Test
    fun reactionMenuSendsAReactionAndRaisesTheHand() {
        val sdk = join(isHost = false, passcode = "4321")

        // After the clap, "Raise hand" is gone, so the menu has closed; it is reopened below to
        // reach that item.
        rule.onNodeWithContentDescription("Reactions, button").performClick()
        rule.onNodeWithContentDescription("Clap, button").performClick()
        rule.waitForIdle()
        assertEquals(listOf("clap"), sdk.reactionsSent())
        rule.onNodeWithText("Raise hand").assertDoesNotExist()

        rule.onNodeWithContentDescription("Reactions, button").performClick()
        rule.onNodeWithText("Raise hand").performClick()
        rule.waitForIdle()
        assertTrue(sdk.handUp.value)
    }

    @Test
    fun drivingModeUnmutesFromItsOneButton() {
        val sdk = join(isHost = false, passcode = "4321")

        // A right swipe over the root opens driving mode as the fragment tagged
        // ZmDriverFragmentTag, with the meeting name at child 0 and its one button at child 1.
        rule.onRoot().performTouchInput { swipeRight() }
        rule.waitForIdle()
        val view = activity.supportFragmentManager.findFragmentByTag("ZmDriverFragmentTag")!!.requireView() as ViewGroup
        assertEquals("Standup", (view.getChildAt(0) as TextView).text)
        (view.getChildAt(1) as Button).performClick()
        rule.waitForIdle()
        assertFalse(sdk.audioMuted.value)
        assertEquals("Mute", (view.getChildAt(1) as Button).text)
        // The Compose toolbar reflects the same unmute made from driving mode.
        rule.onNodeWithContentDescription("Mute, button").assertExists()
    }

    @Test
    fun pictureInPictureWindowUnmutesAndLeaves() {
        val sdk = join(isHost = false, passcode = "4321")
        val pip = ZmMeetingLayoutModule.pip


        // With no one else speaking, the active speaker is the user's own name, "Ann".
        assertEquals("Ann", pip.getPipDataSource().activeSpeaker())
        pip.getPipActionController().toggleAudio()
        // toggleAudio from the picture-in-picture controller unmutes, and the main toolbar
        // follows.
        rule.onNodeWithContentDescription("Mute, button").assertExists()
        pip.getPipActionController().leaveMeeting()
        rule.waitForIdle()
        assertEquals(IZmMeetingState.Leaved, sdk.meetingState.value)
        // Leaving from picture-in-picture also closes the host page.
        assertTrue(closed > 0)
    }

    /**
     * The w1280dp-h800dp qualifier gives a tablet-sized screen for the tablet layout. Opening Chat
     * replaces Participants, and a second tap on Chat closes it.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    fun tabletToolbarOpensOneSidePanelAtATime() {
        join(isHost = false, passcode = "4321", tablet = true)

        rule.onNodeWithText("Plist Page").assertDoesNotExist()
        rule.onNodeWithContentDescription("Participants, button").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Plist Page").assertExists()
        rule.onNodeWithContentDescription("Chat, button").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Chat Page").assertExists()
        rule.onNodeWithText("Plist Page").assertDoesNotExist()
        rule.onNodeWithContentDescription("Chat, button").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Chat Page").assertDoesNotExist()
    }

    @Test
    fun layoutModeMenuSwitchesToTheGalleryScene() {
        val sdk = join(isHost = false, passcode = "4321")

        rule.onNodeWithContentDescription("Layout").performClick()
        // Choosing Gallery both shows the gallery scene and sets the SDK's layoutMode.
        rule.onNodeWithText("Gallery view").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Gallery Page").assertExists()
        assertEquals(IRootPageLayout.Gallery, sdk.layoutMode.value)
    }

    @Test
    fun hostIsAskedThenEndsTheMeeting() {
        val sdk = join(isHost = true, passcode = "4321")

        rule.onNodeWithContentDescription("Leave, button").performClick()
        // The host gets an extra "End meeting for all" choice, and it leaves the meeting and
        // closes the host page.
        rule.onNodeWithText("End meeting for all").performClick()
        rule.waitForIdle()
        assertEquals(IZmMeetingState.Leaved, sdk.meetingState.value)
        assertTrue(closed > 0)
    }

    @Test
    fun attendeeCanOnlyLeave() {
        val sdk = join(isHost = false, passcode = "4321")

        rule.onNodeWithContentDescription("Leave, button").performClick()
        rule.onNodeWithText("End meeting for all").assertDoesNotExist()
        // endMeeting reports false for an attendee, matching the missing menu choice.
        assertFalse(sdk.endMeeting())
        rule.onNodeWithText("Leave meeting").performClick()
        rule.waitForIdle()
        assertEquals(IZmMeetingState.Leaved, sdk.meetingState.value)
    }

    @Test
    fun nameAndPasscodeDialogRefusesAnEmptyNameAndAWrongPasscode() {
        // With an empty name and no passcode, the dialog shows two text fields: the passcode
        // first, then the name.
        val sdk = join(isHost = false, name = "")

        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("1111")
        // OK stays disabled while the name is still empty, even though a passcode has been
        // entered.
        rule.onNodeWithText("OK").assertIsNotEnabled()
        fields[1].performTextInput("Dee")
        rule.onNodeWithText("OK").assertIsEnabled().performClick()
        rule.waitForIdle()
        // The wrong passcode 1111 shows an error and keeps the meeting in Preparing.
        rule.onNodeWithText("Incorrect meeting passcode", substring = true).assertExists()
        assertEquals(IZmMeetingState.Preparing, sdk.meetingState.value)

        rule.onAllNodes(hasSetTextAction())[0].performTextInput("4321")
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
        // Entering 4321 and pressing OK again joins: the state becomes Ready, and the name typed
        // in the dialog is the one used.
        assertEquals(IZmMeetingState.Ready, sdk.meetingState.value)
        assertEquals("Dee", sdk.selfName())
    }
}
