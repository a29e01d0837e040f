/*
 * Builds Material 3 colors and a text style for a text field from the caller's TextFieldState,
 * TextFieldVariation and TextFieldSize, taking palette values from PrismTheme. zmTextFieldColors
 * picks one background and one underline color and puts each into the focused, unfocused, disabled
 * and error slots. Because of that, the text field's own focus and error flags never change them,
 * and only the passed state does. zmTextFieldTextStyle starts from the ambient LocalTextStyle and
 * overrides only the color and the size metrics.
 */
package us.zoom.prism.compose.widgets.textfield

import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import us.zoom.proguard.PrismTheme

@Composable
internal fun zmTextFieldColors(
    state: TextFieldState,
    variations: TextFieldVariation
): TextFieldColors {
    // Only Disabled changes the background, and Underlined stays transparent in every state.
    val backgroundColor = if (state == TextFieldState.Disabled) {
        when (variations) {
            TextFieldVariation.Filled -> PrismTheme.colors.disabledBackground
            TextFieldVariation.Outlined -> PrismTheme.colors.disabledBackground
            TextFieldVariation.Underlined -> Color.Transparent
        }
    } else {
        when (variations) {
            TextFieldVariation.Filled -> PrismTheme.colors.filledBackground
            TextFieldVariation.Outlined -> PrismTheme.colors.outlinedBackground
            TextFieldVariation.Underlined -> Color.Transparent
        }
    }

    // Filled and Outlined show an underline only when Pressed or in Error: Filled with Error gives
    // errorBorder, and Filled with Focused gives transparent. Underlined shows defaultBorder, or
    // disabledBackground when disabled.
    val underlineColor = when {
        state == TextFieldState.Pressed -> PrismTheme.colors.pressedBorder
        state == TextFieldState.Error -> PrismTheme.colors.errorBorder
        state == TextFieldState.Disabled -> {
            when (variations) {
                TextFieldVariation.Filled -> Color.Transparent
                TextFieldVariation.Outlined -> Color.Transparent
                TextFieldVariation.Underlined -> PrismTheme.colors.disabledBackground
            }
        }

        else -> {
            when (variations) {
                TextFieldVariation.Filled -> Color.Transparent
                TextFieldVariation.Outlined -> Color.Transparent
                TextFieldVariation.Underlined -> PrismTheme.colors.defaultBorder
            }
        }
    }

    return TextFieldDefaults.colors(
        focusedContainerColor = backgroundColor,
        unfocusedContainerColor = backgroundColor,
        disabledContainerColor = backgroundColor,
        errorContainerColor = backgroundColor,
        cursorColor = PrismTheme.colors.cursor,
        errorCursorColor = PrismTheme.colors.cursor,
        selectionColors = LocalTextSelectionColors.current,
        focusedIndicatorColor = underlineColor,
        unfocusedIndicatorColor = underlineColor,
        disabledIndicatorColor = underlineColor,
        errorIndicatorColor = underlineColor
    )
}

@Composable
internal fun zmTextFieldTextStyle(
    colorSpecs: Color? = null,
    state: TextFieldState,
    size: TextFieldSize
): TextStyle {
    // An explicit colorSpecs wins. Otherwise Error, Hovered and Pressed all fall back to
    // defaultText.
    return LocalTextStyle.current.copy(
        color = colorSpecs ?: when (state) {
            TextFieldState.Focused -> PrismTheme.colors.focusedText
            TextFieldState.Disabled -> PrismTheme.colors.disabledText
            else -> PrismTheme.colors.defaultText
        },
        fontSize = size.textSize,
        fontWeight = size.fontWeight,
        lineHeight = size.lineHeight
    )
}
