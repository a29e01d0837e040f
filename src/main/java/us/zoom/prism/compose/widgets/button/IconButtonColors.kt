/*
 * Supplies Material3 IconButtonColors for two icon button styles from PrismTheme tokens during
 * composition. Both use the iconAccent token, as the container fill in Filled and as the icon
 * color in Icon. Both fall back to disabledContent for the icon when disabled.
 */
package us.zoom.prism.compose.widgets.button

import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import us.zoom.proguard.PrismTheme
import androidx.compose.ui.graphics.Color

/**
 * Has the same simple name as the Material3 class it returns, hence the fully qualified return
 * type.
 */
internal sealed class IconButtonColors {
    @Composable
    abstract fun getColors(): androidx.compose.material3.IconButtonColors

    object Filled : IconButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.IconButtonColors {
            return IconButtonDefaults.iconButtonColors(
                containerColor = PrismTheme.colors.iconAccent(),
                contentColor = PrismTheme.colors.onFillContent(),
                disabledContainerColor = PrismTheme.colors.disabledFill(),
                disabledContentColor = PrismTheme.colors.disabledContent(),
            )
        }
    }

    object Icon : IconButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.IconButtonColors {
            // The container is transparent in both states, so only the icon color shows that the
            // button is disabled; Filled instead switches its container to disabledFill.
            return IconButtonDefaults.iconButtonColors(
                containerColor = Color.Transparent,
                contentColor = PrismTheme.colors.iconAccent(),
                disabledContainerColor = Color.Transparent,
                disabledContentColor = PrismTheme.colors.disabledContent(),
            )
        }
    }
}
