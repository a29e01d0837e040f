/*
 * Builds a Compose bottom panel that stacks, top to bottom, a drag-handle image, a bold
 * elapsed-time label, a waveform and timeline row that appears only while recording is in
 * progress, and a two-button control row. The caller supplies all values (buttons, time, recording
 * flag, audio samples, animation flag, drag callback), and nothing here keeps state, so each
 * recomposition redraws from these arguments. The previews feed the same composables fixed sample
 * data.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import us.zoom.meeting.inperson.data.ZmToolbarBtnItem
import us.zoom.proguard.BottomControlbarItem.DefaultBottomItem
import us.zoom.proguard.TimeFormatUtil.formatDurationWithHourMode
import us.zoom.proguard.ZmTheme
import us.zoom.videomeetings.R

/**
 * Lays out the first button of the item at the center of the bar and the second button to its
 * right.
 */
@Composable
fun DefaultControlBar(item: DefaultBottomItem) {
    ConstraintLayout(
        modifier = Modifier.fillMaxWidth().padding(12.dp)
    ) {
        val (center, endButton) = createRefs()
        Box(
            modifier = Modifier.constrainAs(center) {
                // Linking all four sides to the parent centers the first button in the whole bar,
                // so its position does not shift with the width of the second button.
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            }
        ) {
            // Both buttons get the same positional arguments from their item except the fifth,
            // which is false here and true for the second button.
            ToolbarButton(
                Modifier,
                item.first.iconResId,
                item.first.textResId,
                item.first.isEnabled,
                false,
                null,
                item.first.onClick
            )
        }

        // Placed right of the centered button, bottom-aligned with it
        Box(
            modifier = Modifier.constrainAs(endButton) {
                // With start and end both linked, the second button is centered horizontally in
                // the gap between the first button and the parent's end. It has no top link, so
                // its vertical position comes only from the bottom link.
                start.linkTo(center.end)
                end.linkTo(parent.end)
                bottom.linkTo(center.bottom)
            }
        ) {
            ToolbarButton(
                Modifier,
                item.second.iconResId,
                item.second.textResId,
                item.second.isEnabled,
                true,
                null,
                item.second.onClick
            )
        }
    }

}

@Preview
@Composable
private fun DefaultBottomBarPreview() {
    // Both sample buttons are enabled and have no-op click handlers.
    val item = DefaultBottomItem(
        true,
        first = ZmToolbarBtnItem(
            iconResId = R.drawable.zm_ic_pause_vector,
            textResId = R.string.zm_record_btn_pause,
            isEnabled = true,
            contentDescriptionResId = R.string.zm_record_btn_pause,
            onClick = { },
        ),
        second = ZmToolbarBtnItem(
            iconResId = R.drawable.zm_ic_done_vector,
            textResId = R.string.zm_btn_end_meeting,
            isEnabled = true,
            contentDescriptionResId = R.string.zm_btn_end_meeting,
            onClick = { },
        )
    )
    // Passes time 78, recording on, a single audio sample of 1 and animation on, so the preview
    // shows the animated recording row.
    DefaultBottomBar(
        item, 78, true, listOf(1), true,
        onDrag = {}
    )
}

/**
 * Emits nothing when isRecordingInProgress is false, which removes the whole 48dp row from the
 * column. The caller's modifier is applied to the row and again, with weight 1f, to each child, so
 * the waveform and the timeline each take half the width.
 */
@Composable
fun DefaultAnimationBar(modifier: Modifier, isRecordingInProgress: Boolean, audioData: List<Int>, show: Boolean = false) {
    if (isRecordingInProgress) {
        Row(
            modifier = modifier.fillMaxWidth().height(48.dp)
        ) {
            WaveView(
                modifier.weight(1f),
                audioData,
                colorResource(id = R.color.border_border_primary),
                lineWidth = 2f,
                show = show
            )
            Box(
                modifier = modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // The image is drawn before the Canvas, so the line paints over it where they
                // overlap.
                Image(
                    painter = painterResource(id = R.drawable.zm_ic_timeline_vector),
                    contentDescription = "",
                    modifier = Modifier.wrapContentSize().align(Alignment.CenterEnd),
                    contentScale = ContentScale.Fit
                )

                // Horizontal line through the vertical middle
                Canvas(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Uses a fixed ARGB color rather than a resource, so this line does not follow
                    // the theme colors used elsewhere in the panel.
                    drawLine(
                        color = Color(0xFF98A0A9),
                        start = Offset(0f, size.height / 2),
                        end = Offset(size.width, size.height / 2),
                        strokeWidth = 4f
                    )
                }
            }
        }
    }
}

/**
 * Formats the time with formatDurationWithHourMode and shows it as centered bold 18sp text. The
 * empty clickable consumes taps on the label, so tapping it does not reach the parent's onDrag.
 */
@Composable
fun DefaultTimeBar(time: Long) {
    val textStr: String = formatDurationWithHourMode(time)
    Text(
        text = textStr,
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .clickable { }
            .semantics {
                // The screen reader reads the formatted string and treats the label as a heading.
                contentDescription = textStr
                heading()
            },
        color = colorResource(id = R.color.zm_v2_txt_information),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 24.sp,
    )
}

/**
 * Any tap on the column that a child does not consume calls onDrag. Because clickable comes before
 * padding, the tappable area includes the vertical padding.
 */
@Composable
fun DefaultBottomBar(item: DefaultBottomItem,
                     time: Long,
                     isRecordingInProgress: Boolean,
                     audioData: List<Int>,
                     showAnimation: Boolean,
                    onDrag: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .clickable { onDrag() }
            .background(ZmTheme.colors.backgroundColor)
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .semantics(mergeDescendants = false) { },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DragIndicator()
        DefaultTimeBar(time)
        // Passes a fresh Modifier, so the animation row has no size or padding from this column
        // beyond its own.
        DefaultAnimationBar(Modifier, isRecordingInProgress, audioData, showAnimation)
        DefaultControlBar(item)
    }
}

@Preview
@Composable
private fun DragIndicatorPreview() {
    DragIndicator()
}

/**
 * Shows a resize-indicator image centered across the full width, with an empty content
 * description.
 */
@Composable
fun DragIndicator() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.zm_ic_resize_indicator_vector),
            contentDescription = "",
            modifier = Modifier.wrapContentSize(),
            contentScale = ContentScale.Fit
        )
    }
}
