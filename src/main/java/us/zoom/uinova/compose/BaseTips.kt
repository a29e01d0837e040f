/*
 * Draws a one-row tip banner. ZmNormalTip takes its colors from the current LocalZMPrismColors and
 * hands them to ZmBaseTip, along with the message and the optional icon. ZmBaseTip then lays out
 * the icon, a spacer and the message text. The text is exposed to accessibility as an assertive
 * live region, so a changed message is spoken.
 */
package us.zoom.uinova.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.prism.compose.theme.LocalZMPrismColors
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.PrismHorizontalSpacer

@Composable
fun ZmNormalTip(
    modifier: Modifier = Modifier,
    message: String,
    // optional icon shown before the message
    iconStart: (@Composable () -> Unit)? = null,
) {
    // Colors come from the nearest LocalZMPrismColors provider, such as ZMPrismTheme, so the tip
    // follows whatever theme flavor wraps it.
    val colors = LocalZMPrismColors.current
    ZmBaseTip(
        modifier,
        message,
        containerColor = colors.containerColor,
        textColor = colors.textColor,
        iconStart,
    )
}

@Composable
fun ZmBaseTip(
    modifier: Modifier = Modifier,
    message: String,
    containerColor: Color,
    textColor: Color,
    iconStart: (@Composable () -> Unit)? = null,
) {
    // The background is applied before the padding, so the container color also fills the 8dp
    // inset around the icon and text.
    Row(
        modifier = modifier
            .background(containerColor)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and its 8-wide spacer are added together only when an icon is given, so a tip
        // without one starts directly with the text.
        if (iconStart != null) {
            iconStart()
            PrismHorizontalSpacer(width = 8f, Modifier)
        }
        Text(
            modifier = Modifier.clearAndSetSemantics {
                contentDescription = message
                liveRegion = LiveRegionMode.Assertive
            },
            text = message,
            color = textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
    }
}

@Preview
@Composable
fun PreviewZmNormalTip() {
    ZMPrismTheme(flavor = ZMPrismThemeFlavor.DarkFlavor) {
    }
}
