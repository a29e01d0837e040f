/*
 * Robolectric tests that run the whole in-person meeting page over a PersonalMeetingSdk and read
 * the sdk's topic, recording, ended and sharing values after driving the UI. Each test calls open
 * first, which builds a FragmentActivity, optionally grants the microphone, starts
 * ZmPersonalMeetingMgr with the sdk, and composes the page, so activity and page are set before
 * any other step. Some checks reach beyond Compose: the end-meeting dialog through ShadowDialog,
 * the transcripts fragment in a second activity, and the floating window through reflection on the
 * controller's private field.
 */
package us.zoom.meeting

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher.Companion.expectValue
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyNotDefined
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import us.zoom.meeting.inperson.ZmPersonalMeetingMgr
import us.zoom.meeting.inperson.controller.ZmPersonalMeetingPageController
import us.zoom.meeting.inperson.page.ZmPersonalMeetingPage
import us.zoom.meeting.inperson.page.transcripts.ZmTranscriptPage
import us.zoom.proguard.PageHost
import us.zoom.proguard.PersonalMeetingSdk

/** The in-person meeting as its host shows it: the page over the native core's stand-in. */
@RunWith(RobolectricTestRunner::class)
class InPersonMeetingPageTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * These are lateinit because every open call builds them anew; the host reads activity only
     * when it is asked, so it must not be used before open runs.
     */
    private lateinit var activity: FragmentActivity
    private lateinit var page: ZmPersonalMeetingPage
    private val host = object : PageHost {
        override fun getAttachedActivity(): FragmentActivity = activity
        override fun close() {}
    }

    /**
     * Passing false leaves RECORD_AUDIO ungranted, which the permission test needs so that
     * recording is held back.
     */
    private fun open(micGranted: Boolean = true): PersonalMeetingSdk {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        if (micGranted) shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val sdk = PersonalMeetingSdk("Design review", "m-1", "leave-1")
        // The manager and the page's controller are given the same sdk, so both act on one meeting
        // state.
        ZmPersonalMeetingMgr.start(sdk)
        page = ZmPersonalMeetingPage(ZmPersonalMeetingPageController(activity, sdk), host, null)
        activity.setContent { page.MainPage() }
        // Lets the first composition finish before the tests look up nodes.
        rule.waitForIdle()
        return sdk
    }

    private fun editTopic() {
        // The title bar's more button, the one button without a label.
        rule.onNode(expectValue(SemanticsProperties.Role, Role.Button) and keyNotDefined(SemanticsProperties.ContentDescription))
            .performClick()
        rule.onNodeWithText("Edit meeting name").performClick()
        rule.waitForIdle()
    }

    @Test
    fun topicEditSavesANewTopicAndRefusesAnEmptyOne() {
        val sdk = open()

        editTopic()
        // Clearing the field and pressing Done must leave the old topic in place and still close
        // the editor, because an empty topic is refused.
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithText("Done").performClick()
        rule.waitForIdle()
        assertEquals("Design review", sdk.topic.value)
        rule.onNodeWithText("Done").assertDoesNotExist()

        editTopic()
        // onNode would fail if more than one node matched, so the editable field is the only node
        // with a set-text action.
        rule.onNode(hasSetTextAction()).performTextReplacement("Retro")
        rule.onNodeWithText("Done").performClick()
        rule.waitForIdle()
        assertEquals("Retro", sdk.topic.value)
        // The new topic must also appear on the page, not only in the sdk.
        rule.onNodeWithText("Retro").assertExists()
    }

    @Test
    fun recordingTranscribesAndTheTranscriptsPageListsTheLines() {
        val sdk = open()

        rule.onNodeWithContentDescription("Start recording", substring = true).performClick()
        rule.waitForIdle()
        sdk.hear("Ann", "Hello all", 3)
        sdk.hear("Ann", "Shall we begin", 5)
        sdk.hear("Bob", "Agreed", 2)
        rule.waitForIdle()
        // While recording, the page exposes the latest line heard as a content description.
        rule.onNodeWithContentDescription("Shall we begin").assertExists()
        rule.onNodeWithContentDescription("Recording…").assertExists()

        // The transcripts page is a plain fragment given a rawUrl argument and added to a second
        // activity, yet it must still list the lines heard above.
        val transcripts = ZmTranscriptPage().apply { arguments = bundleOf("rawUrl" to "/f2f/transcripts") }
        val other = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        other.supportFragmentManager.beginTransaction().add(android.R.id.content, transcripts).commitNow()
        val list = (transcripts.requireView() as ScrollView).getChildAt(0) as LinearLayout
        // Each child is a TextView. The expected list shows a speaker's name once before that
        // speaker's consecutive lines: the first speaker with two lines, then the second with one.
        val texts = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Ann", "Hello all", "Shall we begin", "Bob", "Agreed"), texts)
    }

    @Test
    fun withoutTheMicrophoneRecordingWaitsForThePermission() {
        val sdk = open(micGranted = false)

        rule.onNodeWithContentDescription("Start recording", substring = true).performClick()
        rule.waitForIdle()
        // Without the permission, the start click leaves recording at IDLE.
        assertEquals(PersonalMeetingSdk.Recording.IDLE, sdk.recording.value)
        // A granted result with the controller's request code completes the pending start, and
        // recording becomes RECORDING without another click.
        page.onRequestPermissionsResult(
            ZmPersonalMeetingPageController.REQUEST_RECORD_AUDIO,
            arrayOf(Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_GRANTED),
        )
        assertEquals(PersonalMeetingSdk.Recording.RECORDING, sdk.recording.value)
    }

    @Test
    fun endMeetingAsksAndEndsOnlyWhenConfirmed() {
        val sdk = open()

        rule.onNodeWithContentDescription("End meeting", substring = true).performClick()
        rule.waitForIdle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        rule.waitForIdle()
        assertFalse(sdk.ended.value)

        rule.onNodeWithContentDescription("End meeting", substring = true).performClick()
        rule.waitForIdle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForIdle()
        assertTrue(sdk.ended.value)
        // Confirming both ends the meeting in the sdk and finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingThePageShowsAFloatingWindowThatStaysOnScreenWhenDraggedLeft() {
        open()
        // Overlay drawing is allowed first, so that leaving the page through onBack can show the
        // floating window.
        ShadowSettings.setCanDrawOverlays(true)
        page.onBack()
        // The floating view is a private field of the controller and is read by reflection.
        val window = ZmPersonalMeetingPageController::class.java.getDeclaredField("floatingView")
            .apply { isAccessible = true }.get(page.getController()) as View
        // Idling the main looper lets the window be posted before touch events reach it.
        shadowOf(Looper.getMainLooper()).idle()

        // The drag moves from x 300 to x 100, which is 200 px to the left, yet the window's x must
        // stop at 0 and not go negative.
        window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 100f, 0))
        window.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100f, 100f, 0))
        assertEquals(0, (window.layoutParams as WindowManager.LayoutParams).x)
    }

    @Test
    fun aRoomScreensRequestSharesTheMeeting() {
        val sdk = open()

        // The request carries the same two strings the sdk was created with in open, and it must
        // turn sharing on and show the share control.
        sdk.requestAddToScreen(PersonalMeetingSdk.ScreenRequest("m-1", "leave-1"))
        rule.waitForIdle()
        assertTrue(sdk.sharing.value)
        rule.onNodeWithContentDescription("Share screen", substring = true).assertExists()
    }
}
