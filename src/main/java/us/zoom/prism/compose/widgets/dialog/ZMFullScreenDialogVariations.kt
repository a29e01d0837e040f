/*
 * Supplies the colours for full-screen dialogs through a sealed family with one Default member,
 * whose composable getter reads PrismTheme.colors on every access.
 */
package us.zoom.prism.compose.widgets.dialog

import androidx.compose.runtime.Composable
import us.zoom.proguard.FullScreenDialogColors
import us.zoom.proguard.PrismTheme

sealed class ZMFullScreenDialogVariations {
    object Default : ZMFullScreenDialogVariations() {
        override val colors: FullScreenDialogColors
            /**
             * The body uses surfaceVariant and the top app bar uses surface, while the title and
             * trailing text both use onSurface.
             */
            @Composable
            get() = FullScreenDialogColors(
                containerColor = PrismTheme.colors.surfaceVariant,
                topAppBarContainerColor = PrismTheme.colors.surface,
                titleColor = PrismTheme.colors.onSurface,
                trailingTextColor = PrismTheme.colors.onSurface,
            )
    }

    abstract val colors: FullScreenDialogColors
        @Composable get
}
