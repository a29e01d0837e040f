/*
 * Supplies the colours for dropdown menu items. Default starts from Material's
 * MenuDefaults.itemColors and overrides only the text and icon slots, so any slot not named here
 * keeps its Material default.
 */
package us.zoom.prism.compose.widgets.menu

import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.MenuItemColors
import androidx.compose.runtime.Composable
import us.zoom.proguard.PrismTheme

sealed class ZMMenuItemVariations {
    object Default : ZMMenuItemVariations() {

        override val colors: MenuItemColors
            @Composable
            get() {
                // Read once, so all six overridden slots come from the same theme lookup.
                val colorScheme = PrismTheme.colors
                // Enabled text and icons use onSurface, and disabled ones use outline, so a
                // disabled item changes only in colour here.
                return MenuDefaults.itemColors(
                    textColor = colorScheme.onSurface,
                    leadingIconColor = colorScheme.onSurface,
                    trailingIconColor = colorScheme.onSurface,
                    disabledTextColor = colorScheme.outline,
                    disabledLeadingIconColor = colorScheme.outline,
                    disabledTrailingIconColor = colorScheme.outline,
                )
            }
    }

    abstract val colors: MenuItemColors
        @Composable get
}
