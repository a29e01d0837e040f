/*
 * Lays out a small window's bottom bar as one padded row. The row holds the time bar, a waveform
 * that takes the width left over, and the mini item's button.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import us.zoom.proguard.BottomControlbarItem
import us.zoom.videomeetings.R

/** The bottom bar of a small window: elapsed time, the waveform while recording runs, and the item's button. */
@Composable
fun ZmMiniBottomBar(item: BottomControlbarItem.MiniItem, time: Long, audioData: List<Int>, showAnimation: Boolean) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        DefaultTimeBar(time)
        // A weight of 1 lets the waveform fill the space between the time and the button. The 32
        // dp height bounds its line length, and showAnimation decides whether it draws at all.
        WaveView(Modifier.weight(1f).height(32.dp), audioData, colorResource(R.color.border_border_primary), 2f, showAnimation)
        // The button's icon, text, enabled state and click come straight from the item's
        // ZmToolbarBtnItem.
        ToolbarButton(Modifier, item.button.iconResId, item.button.textResId, item.button.isEnabled, true, null, item.button.onClick)
    }
}
