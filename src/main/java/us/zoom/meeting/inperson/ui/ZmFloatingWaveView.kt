/*
 * Shows a floating card for an in-person meeting. The card has a header with an optional recording
 * icon, a title and an elapsed time, and below it a waveform with one action button. Every value
 * shown is read from two controller flows, collected with lifecycle awareness, so a newly
 * published state redraws the card. A tap on the window surface goes to the controller. The
 * button's click runs whatever handler the current state carries. The base floating view gets the
 * UI by calling getComposableContent.
 */
package us.zoom.meeting.inperson.ui

import android.annotation.SuppressLint
import android.content.Context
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import us.zoom.meeting.inperson.controller.ZmPersonalMeetingPageController
import us.zoom.proguard.DisplayUtils as ScreenUtils
import us.zoom.proguard.TimeFormatUtil as DurationFormatter
import us.zoom.uinova.compose.AbsComposeFloatingView
import us.zoom.videomeetings.R

/**
 * The constructor needs a controller, which the standard View constructors used for XML inflation
 * cannot supply, so the lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
class ZmFloatingWaveView(
    context: Context,
    private val controller: ZmPersonalMeetingPageController,
) : AbsComposeFloatingView(context) {

    /**
     * The coordinates are ignored, so any tap on the floating view becomes one controller event no
     * matter where it lands.
     */
    override fun onTap(x: Float, y: Float) {
        controller.onFloatingWindowTap()
    }

    /**
     * Converts using the density of the current composition. For example, 300px at density 3 gives
     * 100dp.
     */
    @Composable
    fun pxToDp(px: Float): Dp {
        val density = LocalDensity.current
        return with(density) { px.toDp() }
    }

    @Composable
    fun FloatWaveView() {
        val context = this.context
        // The screen width is converted to dp so the card can be sized with Modifier.width to span
        // the full screen width.
        val screenWidthPx = ScreenUtils.screenWidthPx(context)
        val screenWidthDp = ScreenUtils.pxToDp(context, screenWidthPx)

        // Reading uiState.value below subscribes this composable, so each new state from the
        // controller triggers recomposition.
        val uiState = controller.floatingWindowState().collectAsStateWithLifecycle()

        // The label is resolved here because the semantics block below is not composable and
        // cannot call stringResource.
        val accDes = stringResource(uiState.value.accessibilityLabelRes)

        // Modifier order matters. The outer 4dp padding insets the shadowed shape from the
        // full-width box, leaving room for the shadow. The inner 8dp padding is applied after the
        // background, so it spaces the content inside the coloured card.
        Box(
            modifier = Modifier
                .width(screenWidthDp.dp)
                .wrapContentHeight()
                .padding(4.dp)
                .then(
                    Modifier
                        .shadow(4.dp, RoundedCornerShape(12.dp), clip = true)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colorResource(id = R.color.zm_schedule_meeting_active_action_disable_background))
                        .padding(8.dp)
                )
                .semantics(mergeDescendants = true) {
                    // Merging descendants lets the card be announced with this single label. The
                    // title and time texts clear their own semantics so they are not read again.
                    contentDescription = accDes
                }
        ) {
            Column {

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(20.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {

                    Row {

                        // This second flow is collected separately from uiState, and the recording
                        // icon appears only while its value is true.
                        val recordingState = controller.recordingState().collectAsStateWithLifecycle()
                        if (recordingState.value) {
                            Image(
                                painter = painterResource(id = R.drawable.zm_ic_record_on_vector),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(horizontal = 4.dp, vertical = 2.dp)
                                    .size(14.dp),
                                contentScale = ContentScale.FillBounds
                            )
                        }

                        Text(
                            text = uiState.value.title,
                            modifier = Modifier
                                .clearAndSetSemantics { }
                                .wrapContentWidth()
                                .wrapContentHeight(),
                            color = colorResource(id = R.color.zm_schedule_meeting_inactive_text_color),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Light,
                            textAlign = TextAlign.Center,
                            lineHeight = 14.sp
                        )
                    }

                    // The duration text comes from the state's time value through the formatter's
                    // hour mode. Its semantics are cleared for the same reason as the title's.
                    Text(
                        text = DurationFormatter.formatDurationWithHourMode(uiState.value.time),
                        modifier = Modifier
                            .wrapContentWidth()
                            .wrapContentHeight()
                            .padding(horizontal = 4.dp)
                            .clearAndSetSemantics { },
                        color = colorResource(id = R.color.zm_v2_txt_information),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Light,
                        textAlign = TextAlign.Center,
                        lineHeight = 14.sp
                    )
                }


                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A weight of 1 gives the waveform all the row width left after the button
                    // takes 44dp (40dp plus 2dp padding on each side). The show argument is false
                    // whenever waveSpeed is zero or negative.
                    WaveView(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 4.dp),
                        audioData = uiState.value.waveAmplitudes,
                        color = colorResource(id = R.color.border_border_primary),
                        lineWidth = 2f,
                        show = uiState.value.waveSpeed > 0f
                    )

                    // The icon, description and click handler all come from the state's button.
                    // The click lambda reads uiState.value only when tapped, so it always runs the
                    // latest button's handler.
                    Image(
                        painter = painterResource(id = uiState.value.button.iconRes),
                        contentDescription = stringResource(id = uiState.value.button.descriptionRes),
                        modifier = Modifier
                            .padding(horizontal = 2.dp)
                            .size(40.dp)
                            .clickable { uiState.value.button.onClick() },
                        contentScale = ContentScale.FillBounds
                    )
                }
            }
        }
    }

    /**
     * The base class calls this lambda to obtain the content, and each composition of it renders
     * FloatWaveView.
     */
    override fun getComposableContent(): @Composable () -> Unit = {
        FloatWaveView()
    }
}
