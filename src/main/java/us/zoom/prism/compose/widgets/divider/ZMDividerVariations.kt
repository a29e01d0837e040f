/*
 * Defines divider styling: a composable colour taken from the theme's divider entry and a fixed
 * thickness, with Default as the only variation.
 */
package us.zoom.prism.compose.widgets.divider

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import us.zoom.proguard.PrismTheme

sealed class ZMDividerVariations {
    object Default : ZMDividerVariations() {
        override val color: Color
            @Composable
            get() = PrismTheme.colors.divider

        /**
         * A plain function rather than a composable getter, so the thickness can be read outside
         * composition.
         */
        override fun getThickness() = 1.dp
    }

    abstract val color: Color
        @Composable get

    abstract fun getThickness(): Dp
}
