/*
 * Shows a blocking wait screen: a Box fills the available area with the theme overlay color, and a
 * rounded panel is centered on it with a progress spinner above the message. All colors come from
 * LocalZMPrismColors. Accessibility sees the panel as one node described by the message. The
 * visible Text drops its own semantics so the message is not read twice.
 */
package us.zoom.uinova.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.prism.compose.theme.LocalZMPrismColors
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.PrismVerticalSpacer

@Composable
fun FullScreenWaitingPanel(message: String) {
    val colors = LocalZMPrismColors.current
    // fillMaxSize together with the overlay background covers the whole area the caller gives this
    // composable, dimming what lies beneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.overlayColor)
    ) {
        // Modifier order matters here. The rounded panel background comes before the 20dp padding
        // so it spans it, and align centers the panel inside the Box.
        Column(
            modifier = Modifier
                .background(color = colors.panelColor, shape = RoundedCornerShape(10.dp))
                .padding(20.dp)
                .semantics(mergeDescendants = true) {
                    contentDescription = message
                }
                .align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // No progress value is passed, so the spinner is indeterminate. It uses the text color
            // so it contrasts with the panel color.
            CircularProgressIndicator(
                modifier = Modifier.size(35.dp),
                color = colors.textColor,
                strokeWidth = 3.dp
            )
            PrismVerticalSpacer(space = 10f, Modifier)
            // Clearing this Text's semantics leaves the message only on the merged parent node, so
            // a screen reader announces it once.
            Text(
                modifier = Modifier.clearAndSetSemantics { contentDescription = "" },
                text = message,
                color = colors.textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
        }
    }
}

@Preview
@Composable
fun PreviewFullScreenWaitingPanel() {
    ZMPrismTheme(flavor = ZMPrismThemeFlavor.LightFlavor) {
    }
}
