package us.zoom.prism.compose.widgets.button

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Icon
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.widgets.button.ButtonColors as ButtonVariation
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor

/**
 * A basic button widget with horizontal layout.
 * Handles Button composable with text and optional icon
 *
 * @param modifier Modifier for the button component
 * @param enabled Whether the button is enabled
 * @param size Size of the button
 * @param variation Color variation of the button
 * @param text Button label
 * @param onClick Called when this button is clicked
 * @param iconStart Icon to be displayed before the text
 * @param iconEnd Icon to be displayed after the text
 * @param customFontWeight Custom font weight for the text
 * @param customTextColor Custom text color
 * @param customButtonColors Custom button colors
 */
@Composable
internal fun ZmBasicButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    size: ButtonSize,
    variation: ButtonVariation = ButtonVariation.Primary,
    text: String,
    onClick: () -> Unit,
    iconStart: (@Composable () -> Unit)? = null,
    iconEnd: (@Composable () -> Unit)? = null,
    customFontWeight: FontWeight? = null,
    customTextColor: Color? = null,
    customButtonColors: ButtonColors? = null
) {

    // defaultMinSize only sets a floor, so longer text or icons still grow the button. A size
    // fixed earlier in the caller's modifier takes precedence.
    val buttonModifier = modifier
        .defaultMinSize(
            minWidth = size.minSize.width,
            minHeight = size.minSize.height
        )

    val shape: Shape = size.cornerShape

    // A custom ButtonColors replaces the whole variation color set. It does not override single
    // fields.
    val colors: ButtonColors = customButtonColors ?: variation.getColors()

    Button(
        onClick = onClick,
        modifier = buttonModifier,
        enabled = enabled,
        shape = shape,
        colors = colors,
        contentPadding = size.contentPadding
    ) {
        iconStart?.invoke()

        // The gap is added only when there is a start icon, so text-only buttons keep the padding
        // from the size.
        if (iconStart != null) Spacer(modifier = Modifier.width(8.dp))

        // Color.Unspecified makes Text fall back to the content color that Button provides from
        // the chosen colors, so the label follows the enabled and disabled states unless a custom
        // color is passed.
        val textColor = customTextColor ?: Color.Unspecified

        // customFontWeight, when given, overrides the weight that comes with the size.
        Text(
            text = text,
            color = textColor,
            fontSize = size.textSize,
            fontWeight = customFontWeight ?: size.fontWeight,
            textAlign = TextAlign.Center,
            lineHeight = size.lineHeight
        )

        // This mirrors the start icon: the 8.dp gap sits between the text and the end icon and
        // appears only when that icon exists.
        if (iconEnd != null) {
            Spacer(modifier = Modifier.width(8.dp))

            iconEnd.invoke()
        }
    }
}

@Preview
@Composable
fun PreviewBasicButton() {
    // Previews wrap the widget in ZMPrismTheme with the default flavor so the theme-based sizes
    // and colors resolve.
    ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
        Column {
            ZmBasicButton(
                size = ButtonSize.Small,
                variation = ButtonVariation.Secondary,
                text = "Small Button",
                onClick = { }
            )
        }
    }
}

/**
 * Icon Button Widget for Composables
 *
 * @param modifier Modifier for this button composable
 * @param enabled Whether or not this button is enabled
 * @param contentDescription The content description (alt text) used by
 *   accessibility services to describe what this icon represents.
 *   This should always be provided unless this icon is used for decorative purposes,
 *   and does not represent a meaningful action that a user can take. This text
 *   should be localized, such as by using [androidx.compose.ui.res.stringResource]
 *   or similar
 * @param size Size of the button
 * @param variation Color variation of the button
 * @param icon Resource for the icon to be displayed
 * @param onClick Called when this button is clicked
 *
 */
@Composable
internal fun ZmIconButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentDescription: String = "",
    size: FeatureButtonDimensions,
    variation: IconButtonColors,
    icon: ImageVector,
    onClick: () -> Unit
) {

    // Modifier.size fixes the button to size.minSize rather than treating it as a minimum, so icon
    // buttons of one size always match.
    FilledIconButton(
        onClick = onClick,
        modifier = modifier
            .size(size.minSize),
        enabled = enabled,
        shape = size.cornerShape,
        colors = variation.getColors()
    ) {
        // The icon has its own size, so the visible padding is the difference between size.minSize
        // and size.iconSize.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(size.iconSize)
        )
    }
}

/**
 * Feature Button Widget for Composables
 *
 * Shows an icon button with a label below it.
 *
 * @param modifier Modifier for this button composable
 * @param enabled Whether or not this button is enabled
 * @param contentDescription The content description (alt text) used by
 *   accessibility services to describe what this icon represents.
 *   This should always be provided unless this icon is used for decorative purposes,
 *   and does not represent a meaningful action that a user can take. This text
 *   should be localized, such as by using [androidx.compose.ui.res.stringResource]
 *   or similar
 * @param size Size of the button
 * @param variation Color variation of the button
 * @param text Button Label
 * @param icon Resource for the icon to be displayed
 * @param onClick Called when this button is clicked
 */
@Composable
internal fun ZmFeatureButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentDescription: String = "",
    size: ButtonDimensions,
    variation: FeatureButtonColors,
    text: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    // Merging descendants makes accessibility services read the icon and label as one focusable
    // node, announced with this description.
    val currentAccessibilityModifier = modifier.semantics(mergeDescendants = true) {
        this.contentDescription = contentDescription
    }

    Column(
        modifier = currentAccessibilityModifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        FilledIconButton(
            onClick = onClick,
            modifier = Modifier
                .size(size.minSize),
            enabled = enabled,
            shape = size.cornerShape,
            colors = variation.getColors(),
        ) {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                modifier = Modifier.size(size.iconSize)
            )
        }


        // The vertical gap between the icon and the label comes from the size, so it scales with
        // it.
        Spacer(modifier = Modifier.height(size.borderWidth))

        // The label is outside the IconButton and does not get its content color, so its color
        // comes from the variation directly.
        Text(
            text = text,
            color = variation.getLabelColor(),
            fontSize = size.textSize,
            fontWeight = size.fontWeight,
            textAlign = TextAlign.Center,
            lineHeight = size.lineHeight
        )
    }
}

@Preview
@Composable
fun PreviewFeatureButton() {
    ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
        Column {
            ZmFeatureButton(
                modifier = Modifier,
                size = ButtonDimensions.Small,
                variation = FeatureButtonColors.Danger,
                text = "Sample Title",
                icon = ZmIcons.HandRaise,
                onClick = { }
            )
        }
    }
}

@Preview
@Composable
fun PreviewIconButton() {
    ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
        Column {
            ZmIconButton(
                modifier = Modifier,
                enabled = true,
                contentDescription = "Sample Icon",
                size = FeatureButtonDimensions.Medium,
                variation = IconButtonColors.Filled,
                icon = ZmIcons.Hangup,
                onClick = { }
            )
        }
    }
}
