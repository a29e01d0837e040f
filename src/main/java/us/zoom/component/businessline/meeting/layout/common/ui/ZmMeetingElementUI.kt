/*
 * Provides small Compose building blocks for meeting layouts: a status tip that pairs a localized
 * message with a small spinner, and a narrow rounded grab bar. Each comes with a preview function
 * that wraps it in the default Prism theme flavor. The tip reads its background and content colors
 * from the current Prism palette, so its look follows whichever Prism theme encloses it.
 */
package us.zoom.component.businessline.meeting.layout.common.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import us.zoom.prism.compose.theme.LocalZMPrismColors
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.uinova.compose.ZmBaseTip
import us.zoom.videomeetings.R

@Composable
fun MeetingStatusTip(
    modifier: Modifier = Modifier,
    @StringRes messageId: Int
) {
    // messageId must be a valid string resource id. stringResource resolves it against the current
    // configuration, so the text follows the device locale and updates when the configuration
    // changes.
    val message = stringResource(messageId)
    ZmBaseTip(
        modifier,
        message,
        LocalZMPrismColors.current.tipBackgroundColor(),
        LocalZMPrismColors.current.tipContentColor()
    ) {
        // The spinner is indeterminate and tinted with the tip's content color, so it matches the
        // message text.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = LocalZMPrismColors.current.tipContentColor(),
            strokeWidth = 2.dp
        )
    }
}

@Composable
fun PreviewMeetingStatusTip() {
    ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
        MeetingStatusTip(
            Modifier.fillMaxWidth(),
            R.string.zm_msg_connecting
        )
    }
}

@Composable
fun VerticalTouchBar(
    modifier: Modifier = Modifier
) {
    // This is a fixed 4 by 44 dp pill. The 10 dp corner radius exceeds half of the 4 dp width, and
    // Compose clamps it, so both short ends render fully rounded.
    Box(
        modifier = modifier
            .width(4.dp)
            .height(44.dp)
            .background(
                color = Color(0xFF8E8E93),
                shape = RoundedCornerShape(10.dp)
            )
    )
}

@Composable
fun PreviewVerticalTouchBar() {
    ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
        Row(
            modifier = Modifier
                .background(Color(0xFF1C1C1E))
                .padding(20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            VerticalTouchBar(
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }
    }
}
