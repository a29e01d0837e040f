/*
 * Renders RecordingControlBar inside a full-width Box that wraps its content.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import us.zoom.proguard.RecordingControlState

object ComposableSingletonsZmRecordingControlElemetUIKt {

    val preview: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().wrapContentSize()) {
            RecordingControlBar(
                Modifier,
                RecordingControlState(false, true, {}, {}, {}, {})
            )
        }
    }
}
