package us.zoom.meeting

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import us.zoom.meeting.inperson.ui.RecordingControlBar
import us.zoom.proguard.RecordingControlState

@RunWith(RobolectricTestRunner::class)
class RecordingControlBarTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun whileRecordingOffersPauseAndStop() {
        val clicks = mutableListOf<String>()
        val state = RecordingControlState(false, true, { clicks += "resume" }, { clicks += "pause" }, { clicks += "stop" }, { clicks += "start" })
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { RecordingControlBar(Modifier, state) }

        rule.onNodeWithContentDescription("btn pause", substring = true).performClick()
        rule.onNodeWithContentDescription("btn stop", substring = true).performClick()
        rule.onNodeWithContentDescription("btn start record", substring = true).assertDoesNotExist()
        assertEquals(listOf("pause", "stop"), clicks)
    }
}
