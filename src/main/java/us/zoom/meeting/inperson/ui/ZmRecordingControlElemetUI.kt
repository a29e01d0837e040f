/*
 * Renders the recording controls as a centered horizontal row of ToolbarButton entries, chosen
 * from the state a RecordingControlItem reports. On each composition the item is asked for
 * isRecording and isPaused. Its on...Click methods are called during composition to obtain the
 * lambdas each button runs when tapped.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.RecordingControlItem
import us.zoom.videomeetings.R

/**
 * Shows a single start button when not recording, or two buttons when recording: resume or pause,
 * then stop. The row always fills the width it is given, so the buttons stay centered with 16 dp
 * gaps whatever modifier is passed in.
 */
@Composable
fun RecordingControlBar(
    modifier: Modifier,
    item: RecordingControlItem
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)
    ) {
        if (item.isRecording()) {
            // While recording, offer resume or pause depending on the paused state, plus stop
            if (item.isPaused()) {
                // Resume reuses the start icon and differs from the start button only by its
                // label.
                ToolbarButton(
                    modifier = Modifier,
                    iconId = R.drawable.zm_ic_btn_start_vector,
                    nameId = R.string.zm_record_btn_resume,
                    onClick = item.onResumeClick()
                )
            } else {
                ToolbarButton(
                    modifier = Modifier,
                    iconId = R.drawable.zm_ic_pause_vector,
                    nameId = R.string.zm_record_btn_pause,
                    onClick = item.onPauseClick()
                )
            }
            // Stop appears whether or not the recording is paused, so a recording bar shows two
            // buttons.
            ToolbarButton(
                modifier = Modifier,
                iconId = R.drawable.zm_ic_btn_stop_vector,
                nameId = R.string.zm_record_btn_stop,
                onClick = item.onStopClick()
            )
        } else {
            // onStartClick() is called here while composing, and only the lambda it returns runs
            // on tap.
            ToolbarButton(
                modifier = Modifier,
                iconId = R.drawable.zm_ic_btn_start_vector,
                nameId = R.string.zm_record_btn_start_record,
                onClick = item.onStartClick()
            )
        }
    }
}

@Preview(showBackground = true, name = "RecordingControlBar")
@Composable
fun PreviewRecordingControlBar() {
    ZMPrismTheme(ZMPrismThemeFlavor.LightFlavor) {
        // The stub item reports recording and not paused, so the preview shows the pause and stop
        // buttons, with no-op handlers.
        RecordingControlBar(modifier = Modifier, item = object : RecordingControlItem {
            override fun onResumeClick(): () -> Unit = {}

            override fun onPauseClick(): () -> Unit = {}

            override fun onStopClick(): () -> Unit = {}

            override fun onStartClick(): () -> Unit = {}

            override fun isPaused(): Boolean = false

            override fun isRecording(): Boolean = true
        })
    }
}
