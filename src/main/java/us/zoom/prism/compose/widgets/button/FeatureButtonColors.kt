/*
 * Maps each feature button style to Material3 IconButtonColors plus a separate label color, both
 * read from PrismTheme tokens during composition. The three objects share the on-fill content and
 * disabled tokens and differ only in container fill: primary, highlight or danger. getLabelColor
 * returns the featureLabel token for every style and takes no enabled flag. A label drawn with it
 * therefore keeps its color when the button is disabled.
 */
package us.zoom.prism.compose.widgets.button

import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import us.zoom.proguard.PrismTheme
import androidx.compose.ui.graphics.Color

/**
 * The simple name IconButtonColors also names a sealed class in this package, so the Material3
 * type is written out in full.
 */
internal sealed class FeatureButtonColors {
    @Composable
    abstract fun getColors(): androidx.compose.material3.IconButtonColors

    /**
     * Kept apart from getColors because Material3 IconButtonColors holds only container and
     * content colors, with nothing for a text label.
     */
    @Composable
    abstract fun getLabelColor(): Color

    object Primary : FeatureButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.IconButtonColors {
            return IconButtonDefaults.iconButtonColors(
                containerColor = PrismTheme.colors.primaryFill(),
                contentColor = PrismTheme.colors.onFillContent(),
                disabledContainerColor = PrismTheme.colors.disabledFill(),
                disabledContentColor = PrismTheme.colors.disabledContent(),
            )
        }
        @Composable
        override fun getLabelColor(): Color {
            return PrismTheme.colors.featureLabel()
        }
    }

    object Highlight : FeatureButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.IconButtonColors {
            // Differs from Primary only in its container token.
            return IconButtonDefaults.iconButtonColors(
                containerColor = PrismTheme.colors.highlightFill(),
                contentColor = PrismTheme.colors.onFillContent(),
                disabledContainerColor = PrismTheme.colors.disabledFill(),
                disabledContentColor = PrismTheme.colors.disabledContent(),
            )
        }
        @Composable
        override fun getLabelColor(): Color {
            return PrismTheme.colors.featureLabel()
        }
    }

    object Danger : FeatureButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.IconButtonColors {
            // Danger also differs from Primary only in its container token; content and disabled
            // colors are the same.
            return IconButtonDefaults.iconButtonColors(
                containerColor = PrismTheme.colors.dangerFill(),
                contentColor = PrismTheme.colors.onFillContent(),
                disabledContainerColor = PrismTheme.colors.disabledFill(),
                disabledContentColor = PrismTheme.colors.disabledContent(),
            )
        }
        @Composable
        override fun getLabelColor(): Color {
            return PrismTheme.colors.featureLabel()
        }
    }

}
