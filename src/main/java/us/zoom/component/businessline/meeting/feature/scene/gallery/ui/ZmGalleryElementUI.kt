/*
 * Composables for a meeting gallery page. ZmGalleryView hosts an Android render view inside
 * Compose: it creates the view once with the page index, the stream list and a page-count
 * callback, then hands it the current index and streams when it recomposes. TurnPageButton draws a
 * fixed-size paging control with an icon above a page label. Its accessibility is merged into one
 * node that carries a disabled state, and it responds to clicks only while enabled.
 * PreviewTurnPageButton shows one enabled and one disabled button side by side under the dark
 * theme.
 */
package us.zoom.component.businessline.meeting.feature.scene.gallery.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.viewinterop.AndroidView
import com.belrozo.videobox.view.video.VideoRenderer
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.PrismTheme
import us.zoom.proguard.StreamInfo
import us.zoom.proguard.PrismVerticalSpacer
import us.zoom.videomeetings.R
import androidx.compose.ui.graphics.Color

@Composable
public fun ZmGalleryView(
    modifier: Modifier,
    pageIndex: Int,
    streams: List<StreamInfo>,
    onPageCountChanged: (Int) -> Unit
) {
    // The lifecycle owner is read here during composition because the factory lambda is not
    // composable; the captured owner is what the view gets bound to.
    val lifecycleOwner = LocalLifecycleOwner.current
    Box(modifier = modifier) {
        // Compose runs factory once, when the view is first created, and runs update after
        // creation and again when it recomposes. That second path is how later page changes reach
        // the existing view without rebuilding it.
        AndroidView(
            factory = { context ->
                ZmGalleryRenderView(context).apply {
                    init(context, VideoRenderer.Type.GalleryVideo, true, true)
                    bindLifecycle(lifecycleOwner)
                    setPageData(pageIndex, streams, onPageCountChanged)
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                view.updatePageData(pageIndex, streams)
            },
        )
    }
}

@Composable
public fun TurnPageButton(
    enabled: Boolean = true, nameId: Int, iconId: Int, pageTxt: String, onClick: () -> Unit
) {
    // Both strings are resolved here because stringResource is composable and cannot be called
    // inside the semantics lambda below.
    val stateDisabled = stringResource(R.string.zm_accessbility_btn_disabled_453189)
    val axText = stringResource(
        R.string.zm_accessibility_button_99142, stringResource(nameId)
    )
    // The background comes before alpha in the chain, so the black fill stays opaque and only the
    // icon and text are dimmed to 0.38 when the button is disabled.
    Column(
        modifier = Modifier
            .width(128.dp)
            .height(32.dp)
            .background(Color.Black)
            .alpha(if (enabled) 1f else 0.38f)
            .semantics(mergeDescendants = true) {
                // When enabled, the state description is cleared to an empty string, so only the
                // disabled case adds spoken state.
                this.stateDescription = if (!enabled) stateDisabled else ""
                this.contentDescription = axText
            }
            // Only clickable while enabled
            .then(if (enabled) Modifier.clickable { onClick() } else Modifier),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The empty description keeps the icon from adding its own label, so the merged node uses
        // the button's content description.
        Image(
            painter = painterResource(id = iconId),
            contentDescription = "",
            modifier = Modifier.size(24.dp),
            contentScale = ContentScale.Fit
        )
        PrismVerticalSpacer(4f, Modifier)
        // The button's merged semantics already describe the page text
        Text(
            text = pageTxt,
            modifier = Modifier.clearAndSetSemantics {},
            color = PrismTheme.colors.textColor,
            textAlign = TextAlign.Center,
            fontSize = 10.sp,
            lineHeight = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
public fun PreviewTurnPageButton() {
    // The dark flavor matches the black button background, so the preview shows the colors the
    // buttons are drawn against.
    ZMPrismTheme(ZMPrismThemeFlavor.DarkFlavor
    ) {
        Row(
            modifier = Modifier
                .background(Color.Black)
        ) {
            TurnPageButton(
                nameId = R.string.zm_ax_polling_btn_prev_307501,
                iconId = R.drawable.icon_gallery_turn_left,
                pageTxt = "12/20",
                onClick = {
                },
            )
            // This second copy differs only in being disabled, so the preview shows the dimmed,
            // non-clickable look next to the normal one.
            TurnPageButton(
                enabled = false,
                nameId = R.string.zm_ax_polling_btn_prev_307501,
                iconId = R.drawable.icon_gallery_turn_left,
                pageTxt = "12/20",
                onClick = {
                },
            )
        }
    }
}
