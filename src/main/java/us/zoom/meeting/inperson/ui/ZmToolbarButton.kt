/*
 * Draws a square toolbar button with an icon over a label, which accessibility services read as a
 * single element. The label and the spoken description both come from string resources. smallMode
 * switches between two size presets. A disabled button is dimmed, announced as disabled and gets
 * no click handler. The label's own semantics are cleared, so the merged description built on the
 * box is what gets announced.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.PrismTheme
import us.zoom.videomeetings.R

/**
 * Callers pass resource ids rather than strings. nameId supplies both the visible label and the
 * spoken text, and extraAccText, when given, is appended after it.
 */
@Composable
fun ToolbarButton(
    modifier: Modifier,
    iconId: Int,
    nameId: Int,
    enabled: Boolean = true,
    smallMode: Boolean = false,
    extraAccText: String? = null,
    onClick: () -> Unit,
) {
    val stateDisabled = stringResource(R.string.zm_accessbility_btn_disabled_453189)
    val name = stringResource(id = nameId)
    val accTextBuilder = StringBuilder()
    // The name is inserted into a formatted accessibility string. With extraAccText set to muted,
    // the result is that formatted text followed by a comma, a space and muted.
    accTextBuilder.append(stringResource(R.string.zm_accessibility_button_99142, name))
    if (extraAccText != null) {
        accTextBuilder.append(", $extraAccText")
    }
    // The box is 68 dp, or 56 dp in small mode, and a disabled button is drawn at half opacity.
    // mergeDescendants makes the box one accessibility node that carries the combined description
    // and, when disabled, the disabled state text.
    val btnModifier =
        modifier
            .size(if (smallMode) 56.dp else 68.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .semantics(mergeDescendants = true) {
                stateDescription = if (!enabled) stateDisabled else ""
                contentDescription = accTextBuilder.toString()
            }

    // Only an enabled button gets clickable, so taps on a disabled button do nothing. indication
    // is null, so a press shows no ripple or highlight.
    val clickModifier = if (enabled) {
        val interactionSource = remember {
            MutableInteractionSource()
        }

        Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick
        )
    } else {
        Modifier
    }
    // The click modifier is chained after size, alpha and semantics, so it applies to the whole
    // sized box.
    Box(modifier = btnModifier.then(clickModifier)) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon is 48 dp, or 36 dp in small mode, and is scaled to fit inside that size
            // without cropping.
            Image(
                painter = painterResource(iconId),
                contentDescription = "",
                modifier = Modifier.size(if (smallMode) 36.dp else 48.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Semantics are cleared on the label so that it is not announced separately from the
            // merged content description, which already contains the name.
            Text(
                text = name,
                modifier = Modifier.clearAndSetSemantics {
                },
                color = PrismTheme.colors.textColor,
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = 12.sp
            )
        }
    }
}

@Preview
@Composable
fun PreviewToolbarButton() {
    ZMPrismTheme(ZMPrismThemeFlavor.LightFlavor) {
        // The trailing empty lambda is the onClick argument. The remaining defaults give an
        // enabled, full-size button with no extra accessibility text.
        ToolbarButton(modifier = Modifier, iconId = R.drawable.zm_ai_companion_stop_icon, nameId = R.string.zm_btn_leave) {

        }
    }
}
