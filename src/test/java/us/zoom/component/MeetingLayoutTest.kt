package us.zoom.component

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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
import us.zoom.proguard.MeetingSdk
import us.zoom.proguard.PageHost
import us.zoom.proguard.PhoneLayoutController
import us.zoom.proguard.ZmMeetingLayoutModule

/** The meeting as a host app shows it: the phone layout over the SDK stand-in's meeting. */
@RunWith(RobolectricTestRunner::class)
class MeetingLayoutTest {
    @get:Rule val rule = createEmptyComposeRule()

    private lateinit var activity: FragmentActivity
    private var closed = 0
    private val host = object : PageHost {
        override fun getAttachedActivity(): FragmentActivity = activity
        override fun close() { closed++ }
    }

    private fun join(isHost: Boolean, name: String = "Ann", passcode: String? = null): MeetingSdk {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sdk = MeetingSdk(MeetingSdk.Meeting("Standup", "4321", listOf("Bob", "Cy")), isHost)
        ZmMeetingLayoutModule.start(activity, sdk)
        activity.setContent { ZmPhoneLayout(PhoneLayoutController(activity), host, null).MainPage() }
        rule.waitForIdle()
        sdk.join(name, passcode)
        rule.waitForIdle()
        return sdk
    }

    @Test
    fun phoneLayoutShowsTheScenePagerAndBarsAndTheToolbarUnmutes() {
        val sdk = join(isHost = true, passcode = "4321")

        rule.onNodeWithText("ASL Page").assertExists()
        rule.onNodeWithContentDescription("Zm app name").assertExists()
        rule.onNodeWithContentDescription("Zm accessibility button Zm mic start").performClick()
        rule.onNodeWithContentDescription("Zm accessibility button Zm mic stop").assertExists()
        assertFalse(sdk.audioMuted.value)
    }

    @Test
    fun layoutModeMenuSwitchesToTheGalleryScene() {
        val sdk = join(isHost = false, passcode = "4321")

        rule.onNodeWithContentDescription("Zm description menu layout mode").performClick()
        rule.onNodeWithText("Zm description menu layout mode gallery").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Gallery Page").assertExists()
        assertEquals(IRootPageLayout.Gallery, sdk.layoutMode.value)
    }

    @Test
    fun hostIsAskedThenEndsTheMeeting() {
        val sdk = join(isHost = true, passcode = "4321")

        rule.onNodeWithContentDescription("Zm accessibility button Zm btn leave").performClick()
        rule.onNodeWithText("Zm sip meet inmeeting dialog end").performClick()
        rule.waitForIdle()
        assertEquals(IZmMeetingState.Leaved, sdk.meetingState.value)
        assertTrue(closed > 0)
    }

    @Test
    fun attendeeCanOnlyLeave() {
        val sdk = join(isHost = false, passcode = "4321")

        rule.onNodeWithContentDescription("Zm accessibility button Zm btn leave").performClick()
        rule.onNodeWithText("Zm sip meet inmeeting dialog end").assertDoesNotExist()
        assertFalse(sdk.endMeeting())
        rule.onNodeWithText("Zm sip meet inmeeting dialog leave").performClick()
        rule.waitForIdle()
        assertEquals(IZmMeetingState.Leaved, sdk.meetingState.value)
    }

    @Test
    fun nameAndPasscodeDialogRefusesAnEmptyNameAndAWrongPasscode() {
        val sdk = join(isHost = false, name = "")

        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("1111")
        rule.onNodeWithText("Zm btn ok").assertIsNotEnabled()
        fields[1].performTextInput("Dee")
        rule.onNodeWithText("Zm btn ok").assertIsEnabled().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Zm lbl incorrect meeting passcode", substring = true).assertExists()
        assertEquals(IZmMeetingState.Preparing, sdk.meetingState.value)

        rule.onAllNodes(hasSetTextAction())[0].performTextInput("4321")
        rule.onNodeWithText("Zm btn ok").performClick()
        rule.waitForIdle()
        assertEquals(IZmMeetingState.Ready, sdk.meetingState.value)
        assertEquals("Dee", sdk.selfName())
    }
}
