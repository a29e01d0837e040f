/*
 * Composes the in-person meeting's two control bars on their own and checks that their buttons run
 * the lambdas they are given. The recording bar is driven by a RecordingControlState whose four
 * lambdas each append a name to clicks, so the list shows exactly which actions fired and in what
 * order. The bottom bar gets a DefaultBottomItem holding a pause button and an end-meeting button,
 * plus an elapsed-time count that it must format.
 */
package us.zoom.meeting

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import us.zoom.meeting.inperson.data.ZmToolbarBtnItem
import us.zoom.meeting.inperson.ui.DefaultBottomBar
import us.zoom.meeting.inperson.ui.RecordingControlBar
import us.zoom.proguard.BottomControlbarItem.DefaultBottomItem
import us.zoom.videomeetings.R
import us.zoom.proguard.RecordingControlState

@RunWith(RobolectricTestRunner::class)
class InPersonControlBarsTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun whileRecordingOffersPauseAndStop() {
        val clicks = mutableListOf<String>()
        // With these two flags the bar must offer pause and stop but not start, as the assertions
        // below require.
        val state = RecordingControlState(false, true, { clicks += "resume" }, { clicks += "pause" }, { clicks += "stop" }, { clicks += "start" })
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { RecordingControlBar(Modifier, state) }

        rule.onNodeWithContentDescription("Pause recording", substring = true).performClick()
        rule.onNodeWithContentDescription("Stop recording", substring = true).performClick()
        rule.onNodeWithContentDescription("Start recording", substring = true).assertDoesNotExist()
        // Only the pause and stop lambdas ran, in click order; the resume and start lambdas never
        // fired.
        assertEquals(listOf("pause", "stop"), clicks)
    }

    @Test
    fun bottomBarShowsElapsedTimeAndEndsTheMeeting() {
        var ended = false
        val item = DefaultBottomItem(
            true,
            ZmToolbarBtnItem(R.drawable.zm_ic_pause_vector, R.string.zm_record_btn_pause, true, R.string.zm_record_btn_pause) {},
            ZmToolbarBtnItem(R.drawable.zm_ic_done_vector, R.string.zm_btn_end_meeting, true, R.string.zm_btn_end_meeting) { ended = true },
        )
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { DefaultBottomBar(item, 3725, false, emptyList(), false) {} }

        rule.onNodeWithText("01:02:05").assertExists()
        // Clicking the end-meeting button runs its item's lambda, which sets ended.
        rule.onNodeWithContentDescription("End meeting", substring = true).performClick()
        assertTrue(ended)
    }
}
