package us.zoom.meeting.inperson.page

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Placeholder of the meeting topic field, showing the current topic.
 */
internal class ShowEditMeetingTopicDlgField(private val name: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // The placeholder reads the same holder as the field's value.
        Text(ZmPersonalMeetingPage.readTopicStatic(name))
    }
}
