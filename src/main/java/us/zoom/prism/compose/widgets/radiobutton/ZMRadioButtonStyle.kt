/*
 * Defines the color sets a ZMRadioButton can take, as a sealed hierarchy whose only variant is
 * Default. Callers choose a style by passing an object rather than building colors themselves.
 * Each variant supplies its RadioButtonColors through a composable getter, because the colors are
 * read from the current PrismTheme.
 */
package us.zoom.prism.compose.widgets.radiobutton

import androidx.compose.material3.RadioButtonColors
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import us.zoom.proguard.PrismTheme

/**
 * Contains all the style for [ZMRadioButton]
 *
 */

public sealed class ZMRadioButtonVariations {
    /**
     * The getter has no backing field, so it builds a fresh color set on each read, and it can
     * only be read from composable code.
     */
    public abstract val colors: RadioButtonColors
        @Composable get

    /**
     * Sets the default values and color tokens for [ZMRadioButton].
     */
    public object Default : ZMRadioButtonVariations() {
        override val colors: RadioButtonColors
            @Composable
            get() {
                // Both disabled states map to aO3, so a disabled button shows selection only by
                // whether the dot is drawn and not by its color.
                return RadioButtonDefaults.colors(
                    selectedColor = PrismTheme.colors.primary,
                    unselectedColor = PrismTheme.colors.sc3,
                    disabledSelectedColor = PrismTheme.colors.aO3,
                    disabledUnselectedColor = PrismTheme.colors.aO3,
                )
            }
    }
}
