/*
 * Hosts native video render views and a page-turn button in Compose. The speaker and stripe
 * composables each build their render view once in an AndroidView factory, bind it to the
 * composition's lifecycle owner and pass it its stream data. On recomposition, the update block
 * sends new data to that same view instance rather than creating a new one. Turn-page buttons keep
 * their slot in the layout when disabled, but become transparent and stop responding to taps.
 */
package us.zoom.component.businessline.meeting.feature.scene.speaker.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.belrozo.videobox.view.video.VideoRenderer
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.SpeakerStream

@Composable
fun ZmSpeakerView(
    modifier: Modifier,
    id: SpeakerStream,
    roundCornerRadius: Dp = 0.dp,
    axText: String = "",
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The radius is converted with the current density, so 8.dp at density 2.0 gives 16f px. It is
    // applied only in the factory, so a later radius change does not reach a view that already
    // exists.
    val roundCornerRadiusPx = with(LocalDensity.current) { roundCornerRadius.toPx() }
    // An empty axText adds no semantics node. A non-empty one merges the subtree under that single
    // description.
    val semanticsModifier = if (axText.isNotEmpty()) {
        Modifier.semantics(true) {
            contentDescription = axText
        }
    } else {
        Modifier
    }
    Box(
        modifier = modifier.then(semanticsModifier)
    ) {
        AndroidView(
            factory = { context ->
                ZmSpeakerRenderView(context).apply {
                    // Unlike the stripe view, this uses the BaseVideo renderer type and also sets
                    // a round radius.
                    init(context, VideoRenderer.Type.BaseVideo, true, true)
                    setRoundRadius(roundCornerRadiusPx)
                    bindLifecycle(lifecycleOwner)
                    setStream(id)
                }
            },

            modifier = Modifier
                .fillMaxSize(),

            update = { view ->
                // Restart rendering only when the bound stream changed
                if (id != view.currentStreamID) {
                    // The running stream is stopped before the new one is set on the reused view.
                    // An equal id skips both calls, so rendering continues uninterrupted.
                    view.stopRunning(true)
                    view.setStream(id)
                }
            }
        )
    }
}

@Composable
fun ZmStripeView(
    modifier: Modifier,
    pageIndex: Int,
    streams: List<SpeakerStream>,
    onPageCountChanged: (Int) -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current

    Box(
        modifier = modifier,
    ) {

        AndroidView(
            factory = { context ->
                ZmStripeRenderView(context).apply {
                    init(context, VideoRenderer.Type.StripeVideo, true, true)
                    bindLifecycle(lifecycleOwner)
                    // The page-count callback is handed over only here. The update block passes
                    // just pageIndex and streams, so a different callback passed in a later
                    // recomposition is never delivered to the view.
                    setStreams(pageIndex, streams, onPageCountChanged)
                }
            },

            modifier = Modifier
                .fillMaxSize(),

            update = { view ->
                view.updateStreams(pageIndex, streams)
            }
        )
    }
}


@Composable
fun TurnPageButton(
    enabled: Boolean = true,
    @StringRes nameId: Int,
    @DrawableRes iconId: Int,
    onClick: () -> Unit,
) {
    val disabledSemantics = stringResource(id = us.zoom.videomeetings.R.string.zm_accessbility_btn_disabled_453189)
    val name = stringResource(nameId)
    // The button's name is formatted into the generic accessibility button template to form its
    // content description.
    val axText = stringResource(us.zoom.videomeetings.R.string.zm_accessibility_button_99142, name)

    // A disabled button stays in the layout but is fully transparent
    val commonSemanticsModifier = Modifier
        .fillMaxHeight()
        .width(24.dp)
        .background(Color.Black)
        .alpha(if (enabled) 1f else 0f)
        .semantics(mergeDescendants = true) {
            // Disabled buttons announce the localized disabled label as their state. Enabled ones
            // get an empty state. The content description is set in both cases.
            stateDescription = if (!enabled) disabledSemantics else ""
            contentDescription = axText
        }

    // Click handling is attached only when enabled, so the invisible disabled button ignores taps
    // while still occupying its 24.dp width.
    val semanticsModifier = if (enabled) {
        commonSemanticsModifier.clickable(onClick = { onClick() })
    } else {
       commonSemanticsModifier
    }

    Box(
        contentAlignment = Alignment.Center,
        modifier = semanticsModifier,
    ) {

        // The icon gets an empty description because the parent box's merged semantics already
        // describe the button.
        Image(
            painter = painterResource(id = iconId),
            contentDescription = "",
            modifier = Modifier
                .size(16.dp),
            contentScale = ContentScale.Fit
        )
    }
}

@Preview
@Composable
fun PreviewTurnPageButton() {
    // Wraps the sample buttons in the dark theme flavor so the preview matches the in-meeting
    // look.
    ZMPrismTheme(ZMPrismThemeFlavor.DarkFlavor) {
        turnPageButtonsSample()
    }
}
