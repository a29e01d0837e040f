package us.zoom.meeting.inperson.page

import Z.k1_2
import androidx.compose.runtime.Composable
import c0.d0_2

/**
 * Placeholder of the meeting topic field, showing the current topic.
 */
internal class ShowEditMeetingTopicDlgField(private val name: d0_2<String>) {
    @Composable
    operator fun invoke() {
        // The placeholder reads the same holder as the field's value.
        k1_2.b(ZmPersonalMeetingPage.readTopicStatic(name))
    }
}
