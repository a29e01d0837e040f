/*
 * Supplies the colours for alert dialogs. The one Default member builds a DialogColors from the
 * surface, onSurface and onSurfaceVariant entries of PrismTheme.colors each time it is read during
 * composition.
 */
package us.zoom.prism.compose.widgets.dialog

import androidx.compose.runtime.Composable
import us.zoom.proguard.DialogColors
import us.zoom.proguard.PrismTheme

sealed class ZMAlertDialogVariations {
    object Default : ZMAlertDialogVariations() {
        override val colors: DialogColors
            @Composable
            get() = DialogColors(
                containerColor = PrismTheme.colors.surface,
                titleColor = PrismTheme.colors.onSurface,
                textColor = PrismTheme.colors.onSurfaceVariant,
            )
    }

    abstract val colors: DialogColors
        @Composable get
}
