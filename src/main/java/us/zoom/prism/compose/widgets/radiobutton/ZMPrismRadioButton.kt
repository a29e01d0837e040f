/*
 * Wraps the Material 3 radio button so its colors come from a ZMRadioButtonVariations value, and
 * lays out a sample of its four states. ZMRadioButton passes selection, click handling, modifier
 * and enabled state straight through and adds only the colors read from the variation. Those
 * colors come from a composable getter, so they can only be read during composition.
 * PreviewRadioButton places the samples inside ZMPrismTheme with the default flavor, then shows
 * two rows: enabled selected and unselected, then disabled selected and unselected.
 */
package us.zoom.prism.compose.widgets.radiobutton

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.PrismSpacer
import us.zoom.proguard.PrismTheme

/**
 * The caller owns the selection state: selected has no default, and a tap only calls onClick, so
 * the dot changes only when the caller passes a new selected value.
 */
@Composable
public fun ZMRadioButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    variation: ZMRadioButtonVariations = ZMRadioButtonVariations.Default,
    selected: Boolean,
    onClick: () -> Unit,
) {
    RadioButton(
        selected = selected,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = variation.colors
    )
}

@Composable
public fun PreviewRadioButton() {
    ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
        // A Float treated as dp: 10 becomes 10.dp for the vertical gap between the rows, and the
        // same value is handed to PrismSpacer between the two buttons in each row.
        val space = 10f
        // The column is drawn on the theme's bg3 color, so every sample sits on a themed surface.
        Column(
            modifier =
                Modifier
                    .background(PrismTheme.colors.bg3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Because onClick is a no-op and selected is fixed, tapping a sample never changes
                // its state.
                ZMRadioButton(
                    modifier = Modifier,
                    enabled = true,
                    variation = ZMRadioButtonVariations.Default,
                    selected = true,
                    onClick = {}
                )

                PrismSpacer(space = space, modifier = Modifier)

                ZMRadioButton(
                    modifier = Modifier,
                    enabled = true,
                    variation = ZMRadioButtonVariations.Default,
                    selected = false,
                    onClick = {}
                )
            }

            Spacer(modifier = Modifier.height(space.dp))

            // The second row repeats the first pair with enabled set to false, so both buttons use
            // the disabled colors of the Default variation.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ZMRadioButton(
                    modifier = Modifier,
                    enabled = false,
                    variation = ZMRadioButtonVariations.Default,
                    selected = true,
                    onClick = {}
                )

                PrismSpacer(space = space, modifier = Modifier)

                ZMRadioButton(
                    modifier = Modifier,
                    enabled = false,
                    variation = ZMRadioButtonVariations.Default,
                    selected = false,
                    onClick = {}
                )
            }
        }
    }
}
