/*
 * Places two ZmToolbarButton instances with the same pause icon and label in a ConstraintLayout
 * with 12dp padding. The first is centred horizontally at the top, and the second, shown as
 * selected, sits to its right.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import us.zoom.videomeetings.R

object ComposableSingletonsZmToolbarButtonKt {

    val preview: @Composable () -> Unit = {
        ConstraintLayout(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            // Destructuring createRefs gives the two references that the constrainAs blocks below
            // link against.
            val (center, trailing) = createRefs()
            // Linking both start and end to the parent centres this box horizontally.
            Box(modifier = Modifier.constrainAs(center) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top)
            }) {
                ZmToolbarButton(Modifier, R.drawable.zm_ic_pause_vector, R.string.zm_record_btn_pause) {}
            }
            // Placed after the centered button, aligned to its top
            Box(modifier = Modifier.constrainAs(trailing) {
                // Because it is bounded by center.end and parent.end, this box is centred in the
                // gap to the right of the first button, not placed right beside it.
                start.linkTo(center.end)
                end.linkTo(parent.end)
                top.linkTo(center.top)
            }) {
                ZmToolbarButton(
                    Modifier,
                    R.drawable.zm_ic_pause_vector,
                    R.string.zm_record_btn_pause,
                    isSelected = true
                ) {}
            }
        }
    }
}
