/*
 * Draws the reaction menu's button rows in Compose: a plain emoji row, a second emoji row on
 * tinted gradient tiles, a row of five toggle-style buttons, and a full-width raise-hand button.
 * The public panel functions hold no state of their own. The caller passes the enabled flags,
 * selection flags, a skin tone and one click callback per button, and the panels hand these down
 * to private button composables. Skin tone goes through `when` lookups that turn it into a
 * drawable id. Each button builds its spoken label and state text from string resources, merges
 * them into one accessibility node, and fades to 0.38 alpha when disabled.
 */
package us.zoom.component.businessline.meeting.feature.bar.tool.menu.reaction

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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.PrismTheme
import us.zoom.videomeetings.R

/**
 * Both gradient stops are fully transparent (ARGB alpha byte 00), so this brush paints nothing
 * visible, whatever the start and end points span. It is the default for `EmojiButton`, and the
 * plain emoji row uses it for every tile.
 */
private val defaultBrush = Brush.linearGradient(
    colors = listOf(Color(0x00000000), Color(0x00000000)),
    start = Offset.Zero,
    end = Offset.Infinite
)
/**
 * The leading 0x33 of each color is the alpha byte in Compose's ARGB layout, about 20% opacity, so
 * these gradients only tint the area behind an icon. Each runs left to right across the 32dp tile.
 */
private val heartBrush = Brush.horizontalGradient(colors = listOf(Color(0x33FF2920), Color(0x335C0703)))
private val balloonBrush = Brush.horizontalGradient(colors = listOf(Color(0x330094FF), Color(0x333008A3)))
private val joyBrush = Brush.horizontalGradient(colors = listOf(Color(0x33F4B623), Color(0x33B66110)))
private val tadaBrush = Brush.horizontalGradient(colors = listOf(Color(0x33C76CFF), Color(0x330063FF)))
private val openMouthBrush = Brush.horizontalGradient(colors = listOf(Color(0x3345C7FF), Color(0x331084B6)))
/**
 * Uses the same two colors as `joyBrush` but is a separate instance, so changing one does not
 * change the other.
 */
private val thumbsUpBrush = Brush.horizontalGradient(colors = listOf(Color(0x33F4B623), Color(0x33B66110)))

/**
 * Only the heart gradient is exposed outside this file; callers elsewhere get the same instance as
 * the heart tile in the dynamic emoji row.
 */
fun getHeartBrush(): Brush = heartBrush

// skinTone 1 为默认肤色，2~6 对应五种肤色修饰
private fun getClapDrawable(skinTone: Int): Int {
    // Any value outside 1 to 6 (for example 0 or 7) falls through to the same drawable as tone 1,
    // so the lookup always returns a real drawable id.
    return when (skinTone) {
        1 -> R.drawable.reaction_1f44f
        2 -> R.drawable.reaction_1f44f_1f3fb
        3 -> R.drawable.reaction_1f44f_1f3fc
        4 -> R.drawable.reaction_1f44f_1f3fd
        5 -> R.drawable.reaction_1f44f_1f3fe
        6 -> R.drawable.reaction_1f44f_1f3ff
        else -> R.drawable.reaction_1f44f
    }
}

private fun getThumbsUpDrawable(skinTone: Int): Int {
    // Same tone mapping and fallback as the clap lookup. Both emoji rows use it, so one skin tone
    // value changes the thumbs-up icon in both.
    return when (skinTone) {
        1 -> R.drawable.reaction_1f44d
        2 -> R.drawable.reaction_1f44d_1f3fb
        3 -> R.drawable.reaction_1f44d_1f3fc
        4 -> R.drawable.reaction_1f44d_1f3fd
        5 -> R.drawable.reaction_1f44d_1f3fe
        6 -> R.drawable.reaction_1f44d_1f3ff
        else -> R.drawable.reaction_1f44d
    }
}

/**
 * Unlike the clap and thumbs-up lookups, this one returns 0 for any value outside 1 to 6 instead
 * of the tone-1 drawable. Whatever uses the result gets that 0 as its drawable id.
 */
fun getRaiseHandDrawable(skinTone: Int): Int {
    return when (skinTone) {
        1 -> R.drawable.reaction_270b
        2 -> R.drawable.reaction_270b_1f3fb
        3 -> R.drawable.reaction_270b_1f3fc
        4 -> R.drawable.reaction_270b_1f3fd
        5 -> R.drawable.reaction_270b_1f3fe
        6 -> R.drawable.reaction_270b_1f3ff
        else -> 0
    }
}

/**
 * Preview of the five toggle-style buttons on a tablet canvas, showing one selected button and one
 * disabled button next to normal ones.
 */
@Preview(showSystemUi = true, device = Devices.TABLET)
@Composable
fun PreviewNVFButton() {
    // Uses the dark theme flavor, so theme-derived colors render as they do in that flavor.
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DarkFlavor
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // Each button gets weight 1 plus 2dp side padding, the same layout `NVFPanel` uses.
            // The preview therefore shows the real equal-width sizing.
            NVFButton(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 2.dp),
                nameId = R.string.zm_reaction_label_yes_211853,
                vectorIconId = R.drawable.reaction_yes,
                onClick = {},
                selected = false,
                enabled = true
            )
            NVFButton(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 2.dp),
                nameId = R.string.zm_reaction_label_no_211853,
                vectorIconId = R.drawable.reaction_no,
                onClick = {},
                selected = false,
                enabled = true
            )
            // `selected = true` here shows the 0xFF707070 selected fill. The coffee button below
            // shows the disabled look.
            NVFButton(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 2.dp),
                nameId = R.string.zm_reaction_label_slow_234726,
                vectorIconId = R.drawable.reaction_slower,
                onClick = {},
                selected = true,
                enabled = true
            )
            NVFButton(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 2.dp),
                nameId = R.string.zm_reaction_label_fast_234726,
                vectorIconId = R.drawable.reaction_faster,
                onClick = {},
                selected = false,
                enabled = true
            )
            NVFButton(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 2.dp),
                nameId = R.string.zm_reaction_label_coffee_283801,
                vectorIconId = R.drawable.reaction_coffee_new,
                onClick = {},
                selected = false,
                enabled = false
            )
        }
    }
}

/**
 * Preview of a plain emoji row built from `EmojiButton` calls directly, all on the transparent
 * default brush, with two buttons disabled.
 */
@Preview(showSystemUi = true, device = Devices.TABLET)
@Composable
fun PreviewEmojiPanel() {
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DarkFlavor
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = stringResource(id = R.string.zm_meeting_video_normal_emoji_title_667804))
            Spacer(modifier = Modifier.height(10.dp))
            // This row sets no horizontal arrangement, so the 32dp buttons pack against the start
            // edge. `NormalEmojiPanel` instead spreads them with SpaceBetween.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                EmojiButton(
                    nameId = R.string.zm_accessibility_button_reaction_emoji_clap_122373,
                    vectorIconId = R.drawable.reaction_1f44d,
                    onClick = { },
                    audible = false,
                    enabled = true,
                    bgBrush = defaultBrush
                )
                EmojiButton(
                    nameId = R.string.zm_accessibility_button_reaction_emoji_thumbsup_122373,
                    vectorIconId = R.drawable.reaction_1f44d,
                    onClick = { },
                    audible = false,
                    enabled = true,
                    bgBrush = defaultBrush
                )
                EmojiButton(
                    nameId = R.string.zm_accessibility_button_reaction_emoji_heart_146307,
                    vectorIconId = R.drawable.reaction_2764,
                    onClick = { },
                    audible = false,
                    enabled = true,
                    bgBrush = defaultBrush
                )
                EmojiButton(
                    nameId = R.string.zm_accessibility_button_reaction_emoji_joy_146307,
                    vectorIconId = R.drawable.reaction_1f602,
                    onClick = { },
                    audible = false,
                    enabled = false,
                    bgBrush = defaultBrush
                )
                EmojiButton(
                    nameId = R.string.zm_accessibility_button_reaction_emoji_open_hand_146307,
                    vectorIconId = R.drawable.reaction_1f62e,
                    onClick = { },
                    audible = false,
                    enabled = true,
                    bgBrush = defaultBrush
                )
                EmojiButton(
                    nameId = R.string.zm_accessibility_button_reaction_emoji_tada_146307,
                    vectorIconId = R.drawable.reaction_1f389,
                    onClick = { },
                    audible = false,
                    enabled = false,
                    bgBrush = defaultBrush
                )
            }
        }
    }
}

/**
 * Preview of single emoji tiles on a black rounded strip, showing the gradient backgrounds and the
 * speaker badge that `audible = true` adds.
 */
@Preview(showSystemUi = true, device = Devices.TABLET)
@Composable
fun PreviewEmojiButton() {
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DarkFlavor
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.Black,
                    shape = RoundedCornerShape(14.dp)
                ),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            EmojiButton(
                nameId = R.string.zm_accessibility_button_reaction_emoji_clap_122373,
                vectorIconId = R.drawable.reaction_1f44d,
                onClick = { },
                audible = false,
                enabled = true,
                bgBrush = defaultBrush
            )
            EmojiButton(
                nameId = R.string.zm_accessibility_button_reaction_emoji_balloon_122373,
                vectorIconId = R.drawable.reaction_balloon_1f388,
                onClick = { },
                audible = true,
                enabled = true,
                bgBrush = balloonBrush
            )
            // Combines `audible = true` with `enabled = false`, so the preview shows the badge and
            // the faded state together.
            EmojiButton(
                nameId = R.string.zm_accessibility_button_reaction_emoji_joy_146307,
                vectorIconId = R.drawable.reaction_1f62e,
                onClick = { },
                audible = true,
                enabled = false,
                bgBrush = joyBrush
            )
            EmojiButton(
                nameId = R.string.zm_accessibility_button_reaction_emoji_open_hand_146307,
                vectorIconId = R.drawable.reaction_1f62e,
                onClick = { },
                audible = false,
                enabled = true,
                bgBrush = thumbsUpBrush
            )
        }
    }
}

// 表情按钮
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EmojiButton(
    @StringRes nameId: Int,
    @DrawableRes vectorIconId: Int,
    onClick: () -> Unit,
    audible: Boolean = false,
    enabled: Boolean = true,
    bgBrush: Brush = defaultBrush
) {
    // Spoken as this button's state description only while it is disabled.
    val stateDisabled = stringResource(id = R.string.zm_accessbility_btn_disabled_453189)
    val nameText = stringResource(id = nameId)
    // When audible, the emoji name is fed into the audible-suffix format string as its argument.
    // Otherwise the bare name is used. The result then becomes the argument of the generic button
    // format below.
    val labelText = if (audible)
        stringResource(R.string.zm_accessibility_btn_meeting_reactions_audible_suffix_399401, nameText)
    else
        nameText
    // `axText` becomes the content description of the merged node, so screen readers hear this
    // text rather than the inner icons, whose descriptions are empty.
    val axText = stringResource(R.string.zm_accessibility_button_99142, labelText)
    // Turning off Material3's minimum interactive size lets `size(32.dp)` take effect. Without
    // this, `IconButton` would pad its touch target out to the larger minimum and shift the row
    // layout.
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        // Modifier order matters here: the background is drawn before `alpha` wraps the rest, so a
        // disabled tile keeps its full-strength backdrop while the content inside fades.
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .size(32.dp)
                .background(bgBrush, RoundedCornerShape(10.dp))
                .alpha(if (enabled) 1f else 0.38f)
                .semantics(mergeDescendants = true) {
                    // An enabled button gets an empty state description, so only the label is
                    // announced.
                    stateDescription = if (!enabled) stateDisabled else ""
                    // With `mergeDescendants = true`, the icon and speaker badge fold into this
                    // node and `axText` describes the whole button.
                    contentDescription = axText
                },
            enabled = enabled
        ) {
            // The Box stacks the speaker badge over the 24dp emoji inside the 32dp tile.
            Box {
                Icon(
                    imageVector = ImageVector.vectorResource(id = vectorIconId),
                    contentDescription = "",
                    modifier = Modifier
                        .size(24.dp)
                        .alpha(
                            if (enabled) 1f else 0.38f
                        ),
                    tint = Color.Unspecified
                )
                // The speaker badge is a 12x10dp image pinned to the bottom-end corner with 2dp
                // bottom padding. `FillBounds` stretches the drawable to exactly that box.
                if (audible) {
                    Image(
                        painter = painterResource(id = R.drawable.icon_reaction_speaker),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(bottom = 2.dp)
                            .width(12.dp)
                            .height(10.dp)
                            .align(Alignment.BottomEnd),
                        contentScale = ContentScale.FillBounds
                    )
                }
            }
        }
    }
}

// NVF面板单个按钮
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NVFButton(
    modifier: Modifier = Modifier,
    @StringRes nameId: Int,
    @DrawableRes vectorIconId: Int,
    onClick: () -> Unit,
    selected: Boolean = false,
    enabled: Boolean = true,
) {
    // Both strings are read on every composition; the state text below is built from them.
    val selectedText=stringResource(id = R.string.zm_accessibility_icon_item_selected_19247)
    val disabledText= stringResource(id = R.string.zm_accessbility_btn_disabled_453189)
    // Builds the spoken state from the two flags. Selected and enabled gives "<selected>,",
    // disabled and unselected gives "<disabled>", both gives "<selected>,<disabled>", and neither
    // gives "".
    val stateDescription = kotlin.run {
        var des = ""
        if (selected)
            des += "$selectedText,"
        if (!enabled)
            des += disabledText
        return@run des
    }
    // The label is the button name wrapped in the generic button format. Unlike `EmojiButton`,
    // there is no audible variant.
    val axText = stringResource(R.string.zm_accessibility_button_99142, stringResource(id = nameId))

    // As in `EmojiButton`, this removes the minimum touch-target size so the 32dp height holds.
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        // The caller's modifier comes first, so its weight and padding apply before the fixed 32dp
        // height and the background. The fill switches between 0xFF707070 when selected and
        // 0x1AFFFFFF (white at alpha 0x1A) otherwise.
        IconButton(
            onClick = onClick,
            modifier = modifier
                .height(32.dp)
                .background(
                    if (selected) Color(0xFF707070)
                    else Color(0x1AFFFFFF),
                    shape = RoundedCornerShape(10.dp)
                )
                .alpha(
                    if (enabled) 1f else 0.38f
                )
                .semantics(mergeDescendants = true) {
                    // The `this.` qualifier is needed because the local `stateDescription` string
                    // shadows the semantics property of the same name.
                    this.stateDescription = stateDescription
                    contentDescription = axText
                },
            enabled = enabled
        ) {
            // The 18dp icon is centered in whatever width the caller's weight gives the button,
            // with `Color.Unspecified` keeping the drawable's own colors.
            Icon(
                imageVector = ImageVector.vectorResource(id = vectorIconId),
                contentDescription = "",
                modifier = Modifier
                    .size(18.dp)
                    .alpha(
                        if (enabled) 1f else 0.38f
                    ),
                tint = Color.Unspecified
            )
        }
    }
}

/**
 * Builds its button from a clickable `Row` rather than `IconButton`, so it can show an icon and a
 * text label side by side across the full width.
 */
@Composable
private fun RaiseHandButton(
    skinTone: Int,
    onClick: () -> Unit,
    selected: Boolean = false,
    enabled: Boolean = true,
) {
    val selectedText=stringResource(id = R.string.zm_accessibility_icon_item_selected_19247)
    val disabledText= stringResource(id = R.string.zm_accessbility_btn_disabled_453189)
    // Same state-text rule as `NVFButton`: for example, selected and disabled gives
    // "<selected>,<disabled>".
    val stateDescription = kotlin.run {
        var des = ""
        if (selected)
            des += "$selectedText,"
        if (!enabled)
            des += disabledText
        return@run des
    }
    // The label reflects the current state: a selected button offers "lower hand", an unselected
    // one offers "raise hand". The same text is shown on screen and used in the spoken label.
    val text = if (selected)
        stringResource(id = R.string.zm_btn_lower_hand)
    else
        stringResource(id = R.string.zm_btn_raise_hand)
    val axText = stringResource(R.string.zm_accessibility_button_99142, text)
    // This chain has the same layout as `NVFButton`'s but fills the parent's width. `var` lets
    // click handling be appended afterwards.
    var baseModifier = Modifier
        .height(32.dp)
        .fillMaxWidth()
        .background(
            if (selected) Color(0xFF707070)
            else Color(0x1AFFFFFF),
            shape = RoundedCornerShape(10.dp)
        )
        .alpha(
            if (enabled) 1f else 0.38f
        )
        .semantics(mergeDescendants = true) {
            // `this.` distinguishes the semantics property from the local string that shadows its
            // name.
            this.stateDescription = stateDescription
            contentDescription = axText
        }
    // When disabled, `clickable` is never attached, so the row has no click handling or press
    // indication at all, not merely a disabled click.
    if (enabled) {
        baseModifier = baseModifier.clickable(
            onClick = onClick
        )
    }
    // Centering both axes keeps the icon, the 2dp gap and the label grouped in the middle of the
    // full-width pill.
    Row(
        modifier = baseModifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The drawable id comes straight from `getRaiseHandDrawable`, so the hand matches the skin
        // tone passed to the panel.
        Icon(
            imageVector = ImageVector.vectorResource(id = getRaiseHandDrawable(skinTone)),
            contentDescription = axText,
            modifier = Modifier
                .size(18.dp)
                .alpha(
                    if (enabled) 1f else 0.38f
                ),
            tint = Color.Unspecified
        )
        Spacer(modifier = Modifier.width(2.dp))
        // The font size and line height are both 12sp, which keeps the label tight within the 32dp
        // row height.
        Text(
            text = text,
            color = PrismTheme.colors.textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = 12.sp
        )
    }
}

// 动态表情面板
@Composable
fun DynamicEmojiPanel(
    enabled: Boolean = true,
    skinTone: Int,
    onClickBalloon: () -> Unit,
    onClickRocket: () -> Unit,
    onClickThumbup: () -> Unit,
    onClickJoy: () -> Unit,
    onClickTada: () -> Unit,
    onClickHeart: () -> Unit,
) {
    // Stacks a centered title over one row of six emoji tiles. The 4dp horizontal padding insets
    // the row from the panel edges.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.zm_meeting_video_dynamic_emoji_title_667804),
            color = PrismTheme.colors.textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = 12.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
        // SpaceBetween puts the first and last tiles flush with the padded edges and spreads the
        // rest evenly, so the gaps grow with the width available.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Every tile in this row passes `audible = false`, so none shows the speaker badge or
            // gets the audible suffix in its label.
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_balloon_667804,
                vectorIconId = R.drawable.reaction_balloon_1f388,
                onClick = onClickBalloon,
                audible = false,
                enabled = enabled,
                bgBrush = balloonBrush
            )
            // The rocket reuses the balloon gradient; there is no separate rocket brush.
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_rocket_667804,
                vectorIconId = R.drawable.reaction_rocket_1f388,
                onClick = onClickRocket,
                audible = false,
                enabled = enabled,
                bgBrush = balloonBrush
            )
            // The thumbs-up is the only tile here whose icon depends on `skinTone`; tones outside
            // 1 to 6 fall back to the tone-1 drawable.
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_thumbup_122373,
                vectorIconId = getThumbsUpDrawable(skinTone),
                onClick = onClickThumbup,
                audible = false,
                enabled = enabled,
                bgBrush = thumbsUpBrush
            )
            // The `enabled` flag is shared by the whole panel, so every tile is enabled or
            // disabled together.
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_joy_146307,
                vectorIconId = R.drawable.reaction_1f602,
                onClick = onClickJoy,
                audible = false,
                enabled = enabled,
                bgBrush = joyBrush
            )
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_tada_146307,
                vectorIconId = R.drawable.reaction_1f389,
                onClick = onClickTada,
                audible = false,
                enabled = enabled,
                bgBrush = tadaBrush
            )
            // Uses the same brush instance that `getHeartBrush` returns.
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_heart_146307,
                vectorIconId = R.drawable.reaction_2764,
                onClick = onClickHeart,
                audible = false,
                enabled = enabled,
                bgBrush = heartBrush
            )
        }
    }
}

// 普通表情面板
@Composable
fun NormalEmojiPanel(
    enabled: Boolean = true,
    audible: Boolean = false,
    skinTone: Int,
    onClickClap: () -> Unit,
    onClickThumbup: () -> Unit,
    onClickHeart: () -> Unit,
    onClickJoy: () -> Unit,
    onClickOpenMouth: () -> Unit,
    onClickTada: () -> Unit,
) {
    // Same title, spacer and SpaceBetween layout as the dynamic panel, but every tile uses the
    // transparent default brush.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title's text style is the same as the dynamic panel's title.
        Text(
            text = stringResource(id = R.string.zm_meeting_video_normal_emoji_title_667804),
            color = PrismTheme.colors.textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = 12.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The panel's `audible` flag reaches only the clap tile. With it set, the clap shows
            // the speaker badge and its label gets the audible suffix, while the other five tiles
            // stay silent.
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_clap_122373,
                vectorIconId = getClapDrawable(skinTone),
                onClick = onClickClap,
                audible = audible,
                enabled = enabled,
                bgBrush = defaultBrush
            )
            // This thumbs-up follows the same skin tone as the dynamic panel's, through the shared
            // lookup.
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_thumbup_122373,
                vectorIconId = getThumbsUpDrawable(skinTone),
                onClick = onClickThumbup,
                audible = false,
                enabled = enabled,
                bgBrush = defaultBrush
            )
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_heart_146307,
                vectorIconId = R.drawable.reaction_2764,
                onClick = onClickHeart,
                audible = false,
                enabled = enabled,
                bgBrush = defaultBrush
            )
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_joy_146307,
                vectorIconId = R.drawable.reaction_1f602,
                onClick = onClickJoy,
                audible = false,
                enabled = enabled,
                bgBrush = defaultBrush
            )
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_open_mouth_146307,
                vectorIconId = R.drawable.reaction_1f62e,
                onClick = onClickOpenMouth,
                audible = false,
                enabled = enabled,
                bgBrush = defaultBrush
            )
            EmojiButton(
                nameId = R.string.zm_accessibility_btn_meeting_reactions_tada_146307,
                vectorIconId = R.drawable.reaction_1f389,
                onClick = onClickTada,
                audible = false,
                enabled = enabled,
                bgBrush = defaultBrush
            )
        }
    }
}

// NVF面板
@Composable
fun NVFPanel(
    enabled: Boolean = true,
    yesSelected: Boolean = false,
    noSelected: Boolean = false,
    slowSelected: Boolean = false,
    fastSelected: Boolean = false,
    coffeeSelected: Boolean = false,
    onClickYes: () -> Unit,
    onClickNo: () -> Unit,
    onClickSlow: () -> Unit,
    onClickFast: () -> Unit,
    onClickCoffee: () -> Unit,
) {
    // Each of the five buttons has weight 1, so together they take all of the row's width, each
    // getting an equal share minus its 2dp side padding. SpaceAround therefore has no leftover
    // space to distribute.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.SpaceAround,
    ) {
        // Each button's selected flag comes from its own parameter, so several can show as
        // selected at once; nothing here makes them exclusive.
        NVFButton(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 2.dp),
            nameId = R.string.zm_reaction_label_yes_211853,
            vectorIconId = R.drawable.reaction_yes,
            onClick = onClickYes,
            selected = yesSelected,
            enabled = enabled
        )
        NVFButton(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 2.dp),
            nameId = R.string.zm_reaction_label_no_211853,
            vectorIconId = R.drawable.reaction_no,
            onClick = onClickNo,
            selected = noSelected,
            enabled = enabled,
        )
        // The shared `enabled` flag disables all five buttons together, and the selected fill
        // stays visible on a disabled button.
        NVFButton(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 2.dp),
            nameId = R.string.zm_reaction_label_slow_234726,
            vectorIconId = R.drawable.reaction_slower,
            onClick = onClickSlow,
            selected = slowSelected,
            enabled = enabled
        )
        NVFButton(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 2.dp),
            nameId = R.string.zm_reaction_label_fast_234726,
            vectorIconId = R.drawable.reaction_faster,
            onClick = onClickFast,
            selected = fastSelected,
            enabled = enabled
        )
        // Trailing commas here and on the "no" button are harmless Kotlin syntax.
        NVFButton(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 2.dp),
            nameId = R.string.zm_reaction_label_coffee_283801,
            vectorIconId = R.drawable.reaction_coffee_new,
            onClick = onClickCoffee,
            selected = coffeeSelected,
            enabled = enabled,
        )
    }
}

/**
 * Wraps the raise-hand button with the same 4dp horizontal padding as the other panels, so its
 * edges line up with theirs.
 */
@Composable
fun RaiseHandPanel(
    skinTone: Int,
    enabled: Boolean = true,
    selected: Boolean = false,
    onClickRaiseHand: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp)
    ) {
        // `selected` drives both the fill color and the raise/lower label. The caller must flip it
        // after `onClickRaiseHand` for the label to change.
        RaiseHandButton(
            skinTone = skinTone,
            onClick = onClickRaiseHand,
            selected = selected,
            enabled = enabled
        )
    }
}
