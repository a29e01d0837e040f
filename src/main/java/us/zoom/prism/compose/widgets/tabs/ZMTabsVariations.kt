/*
 * Defines tab color variations whose four colors are read from PrismTheme during composition, so
 * each read reflects the current theme.
 */
package us.zoom.prism.compose.widgets.tabs

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import us.zoom.proguard.PrismTheme

sealed class ZMTabsVariations {
    /**
     * Each getter is composable so an override can read PrismTheme.colors from composition.
     */
    @get:Composable
    abstract val indicatorColor: Color

    @get:Composable
    abstract val dividerColor: Color

    @get:Composable
    abstract val selectedContentColor: Color

    @get:Composable
    abstract val unselectedContentColor: Color

    /**
     * Maps each tab color to a same-named or text theme role.
     */
    object Default : ZMTabsVariations() {
        override val indicatorColor: Color
            @Composable get() = PrismTheme.colors.indicator

        override val dividerColor: Color
            @Composable get() = PrismTheme.colors.divider

        override val selectedContentColor: Color
            @Composable get() = PrismTheme.colors.textPrimary

        override val unselectedContentColor: Color
            @Composable get() = PrismTheme.colors.textSecondary
    }
}
