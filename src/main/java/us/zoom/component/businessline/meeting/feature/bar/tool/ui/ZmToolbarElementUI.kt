/*
 * Renders a floating toolbar in Jetpack Compose from up to three lists of toolbar items on a
 * rounded, translucent background. FloatingToolbar lays the start, middle and end lists out left
 * to right in one Row. It maps each item's fields onto the private ToolbarButton. It inserts a
 * thin vertical divider only where two adjacent sections both have items. ToolbarButton builds one
 * accessibility description from the item's label and optional extra text, dims and stops clicks
 * for disabled items, and draws an optional red dot and menu. The two preview functions render one
 * button and a full toolbar under the dark theme flavor.
 */
package us.zoom.component.businessline.meeting.feature.bar.tool.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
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
import us.zoom.component.businessline.meeting.feature.bar.tool.data.ZmToolbarItem
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.PrismTheme
import us.zoom.proguard.ToolbarMenu
import us.zoom.proguard.PrismVerticalSpacer
import us.zoom.videomeetings.R

/**
 * Shared size for every button icon; the icon is drawn with ContentScale.Fit, so drawables of
 * other aspect ratios are scaled to fit inside a 24dp square.
 */
private val iconSize = 24.dp

/**
 * Each section parameter may be null or empty, and both cases are handled the same way: no
 * buttons, and no divider next to that section. Items keep the order of their list, and sections
 * always appear in the order start, middle, end.
 */
@Composable
fun FloatingToolbar(
    modifier: Modifier = Modifier,
    itemsStart: List<ZmToolbarItem>? = null,
    itemsMiddle: List<ZmToolbarItem>? = null,
    itemsEnd: List<ZmToolbarItem>? = null,
) {
    // These flags only decide the dividers, since the forEach calls already do nothing on null or
    // empty lists. For example, with start and end non-empty and middle empty, no divider is drawn
    // at all, because each divider needs the middle section on one side.
    val hasStart = !itemsStart.isNullOrEmpty()
    val hasMiddle = !itemsMiddle.isNullOrEmpty()
    val hasEnd = !itemsEnd.isNullOrEmpty()
    // The background is applied before the horizontal padding, so the 8dp padding sits inside the
    // rounded shape and insets the first and last buttons from its edges. The Row wraps its
    // content unless the caller's modifier gives it a size.
    Row(
        modifier = modifier
            .background(
                color = Color(0xBF000000),
                shape = RoundedCornerShape(20.dp)
            )
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // start section
        itemsStart?.forEach { item ->
            ToolbarButton(
                iconId = item.iconId,
                nameId = item.nameId,
                enabled = item.enabled,
                showRedDot = item.showRedDot,
                extraAccText = item.extraAccText,
                onClick = item.onClick,
                menu = item.menu,
            )
        }
        // Divider between start and middle: a 2dp by 48dp rounded bar. With 8dp padding on each
        // side and 6dp above and below, it takes up 18dp by 60dp in the row.
        if (hasStart && hasMiddle) {
            Spacer(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 6.dp)
                    .width(2.dp)
                    .height(48.dp)
                    .background(Color(0xB2474750), RoundedCornerShape(4.dp))
            )
        }
        // middle section
        itemsMiddle?.forEach { item ->
            ToolbarButton(
                iconId = item.iconId,
                nameId = item.nameId,
                enabled = item.enabled,
                showRedDot = item.showRedDot,
                extraAccText = item.extraAccText,
                onClick = item.onClick,
                menu = item.menu,
            )
        }
        // Divider between middle and end, drawn only when both neighbours exist; a toolbar with
        // only end items starts directly with its first button.
        if (hasMiddle && hasEnd) {
            Spacer(
                modifier = Modifier
                    .padding(start = 8.dp, end = 6.dp)
                    .width(2.dp)
                    .height(48.dp)
                    .background(Color(0xB2474750), RoundedCornerShape(4.dp))
            )
        }
        // end section
        itemsEnd?.forEach { item ->
            ToolbarButton(
                iconId = item.iconId,
                nameId = item.nameId,
                enabled = item.enabled,
                showRedDot = item.showRedDot,
                extraAccText = item.extraAccText,
                onClick = item.onClick,
                menu = item.menu,
            )
        }
    }
}

/**
 * Draws one 64dp square button with the icon above the label, both centered. The whole box is
 * exposed to accessibility services as a single merged node.
 */
@Composable
private fun ToolbarButton(
    @DrawableRes iconId: Int,
    @StringRes nameId: Int,
    showRedDot: Boolean = false,
    enabled: Boolean = true,
    extraAccText: String? = null,
    onClick: () -> Unit,
    menu: ToolbarMenu? = null
) {
    // Both strings are resolved during composition, so they follow the current locale and
    // configuration.
    val disabledText = stringResource(R.string.zm_accessbility_btn_disabled_453189)
    val text = stringResource(id = nameId)
    // The label is formatted into the accessibility template, and any extra text is appended after
    // a comma. For label "Mute" and extraAccText "2 new", the result is the formatted template
    // followed by ", 2 new". A null extraAccText adds nothing.
    val accText = buildString {
        append(stringResource(R.string.zm_accessibility_button_99142, text))
        extraAccText?.let {
            append(", $it")
        }
    }

    // Modifier order matters here. When disabled, alpha dims everything in the box to 0.38,
    // including the red dot and menu. Clickable comes last, so its ripple and touch target cover
    // the full 64dp square. A disabled button gets no clickable, so taps do nothing and no click
    // action is exposed to accessibility.
    Box(
        modifier = Modifier
            .size(64.dp)
            .alpha(if (enabled) 1f else 0.38f)
            .then(
                Modifier.semantics(
                    mergeDescendants = true
                ) {
                    // Enabled buttons get an empty state description, so only disabled ones
                    // announce the extra disabled string.
                    stateDescription = if (!enabled) disabledText else ""
                    contentDescription = accText
                }
            )
            .then(
                if (enabled) Modifier.clickable(onClick = onClick)
                else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {
        // The dot is aligned to the top-end corner and inset 8dp by its padding. It sits over the
        // button without shifting the centered column.
        if (showRedDot) {
            Spacer(
                modifier = Modifier
                    .padding(8.dp)
                    .size(6.dp)
                    .background(Color(0xFFE8173D), CircleShape)
                    .align(alignment = Alignment.TopEnd)
            )
        }
        // The column is aligned on its own, apart from the red dot, so toggling showRedDot never
        // moves the icon or label.
        Column(
            modifier = Modifier.align(alignment = Alignment.Center),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon has an empty description and the label clears its own semantics below.
            // Screen readers therefore get the box's combined accText instead of reading the label
            // a second time.
            Image(
                painter = painterResource(iconId),
                contentDescription = "",
                modifier = Modifier.size(iconSize),
                contentScale = ContentScale.Fit
            )
            PrismVerticalSpacer(4f, Modifier)
            // The label uses the theme's label color. Its width is bounded by the 64dp box, so
            // longer labels wrap at 10sp with a 12sp line height.
            Text(
                text = text,
                modifier = Modifier.clearAndSetSemantics { },
                color = PrismTheme.colors.labelColor,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 12.sp
            )
        }
        // The menu is composed only when present and comes last in the box, so anything it draws
        // appears over the icon and label.
        menu?.MainPage()
    }
}

/**
 * Preview of a single enabled button with default flags: no red dot, no extra accessibility text
 * and no menu.
 */
@Preview(showBackground = true)
@Composable
fun PreviewToolbarButton() {
    ZMPrismTheme(flavor = ZMPrismThemeFlavor.DarkFlavor) {
        ToolbarButton(
            iconId = R.drawable.zm_ic_toolbar_mic_on,
            nameId = R.string.zm_mic_stop_96775,
            onClick = { }
        )
    }
}

/**
 * Preview filling all three sections so both dividers appear. The second start item supplies a
 * menu to show how menu content layers over its button.
 */
@Preview(showBackground = true)
@Composable
fun PreviewToolbar() {
    ZMPrismTheme(flavor = ZMPrismThemeFlavor.DarkFlavor) {
        FloatingToolbar(
            itemsStart = listOf(
                ZmToolbarItem(
                    iconId = R.drawable.zm_ic_toolbar_mic_off,
                    nameId = R.string.zm_mic_start_96775,
                    nameString = "",
                    enabled = true,
                    showRedDot = false,
                    extraAccText = null,
                    onClick = {}
                ), ZmToolbarItem(
                    iconId = R.drawable.zm_ic_toolbar_speaker_off,
                    nameId = R.string.zm_btn_unmute_48629,
                    nameString = "",
                    enabled = true,
                    showRedDot = false,
                    extraAccText = null,
                    onClick = {},
                    menu = ToolbarMenu {
                        // The preview menu is just an up-arrow icon with a null description, so it
                        // adds nothing to the button's merged accessibility text.
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowUp,
                            contentDescription = null,
                            tint = Color(0xFFE2E8F0)
                        )
                    }
                )
            ),
            itemsMiddle = listOf(
                ZmToolbarItem(
                    iconId = R.drawable.zm_ic_toolbar_start_video,
                    nameId = R.string.zm_video_start_36225,
                    nameString = "",
                    enabled = true,
                    showRedDot = false,
                    extraAccText = null,
                    onClick = {}
                )
            ),
            itemsEnd = listOf(
                ZmToolbarItem(
                    iconId = R.drawable.zm_ic_toolbar_share_screen_off,
                    nameId = R.string.zm_btn_share_screen_96775,
                    nameString = "",
                    enabled = true,
                    showRedDot = false,
                    extraAccText = null,
                    onClick = {}
                ),
                ZmToolbarItem(
                    iconId = R.drawable.zm_ic_toolbar_more,
                    nameId = R.string.zm_btn_toolbar_more_124777,
                    nameString = "",
                    enabled = true,
                    showRedDot = false,
                    extraAccText = null,
                    onClick = {}
                ),
                ZmToolbarItem(
                    iconId = R.drawable.zm_ic_toolbar_leave,
                    nameId = R.string.zm_btn_leave_96775,
                    nameString = "",
                    enabled = true,
                    showRedDot = false,
                    extraAccText = null,
                    onClick = {}
                )
            )
        )
    }
}
