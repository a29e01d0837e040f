/*
 * Maps each button style to a Material3 ButtonColors built from PrismTheme color tokens, so a
 * Material3 Button's colors parameter can take the result of getColors(). Because the class is
 * sealed, a when over its six objects can be exhaustive. getColors is @Composable because
 * ButtonDefaults.buttonColors and the theme lookups read composition state. It must therefore be
 * called during composition, and its result follows theme changes on recomposition.
 */
package us.zoom.prism.compose.widgets.button

import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import us.zoom.proguard.PrismTheme
import androidx.compose.ui.graphics.Color

/**
 * Shares its simple name with androidx.compose.material3.ButtonColors, which is why every return
 * type below is written fully qualified instead of imported.
 */
internal sealed class ButtonColors {
    @Composable
    abstract fun getColors(): androidx.compose.material3.ButtonColors

    object Primary : ButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.ButtonColors {
            // Filled style: the primary fill goes behind the on-fill content token so text reads
            // against it. When the button is not enabled, Material uses the shared disabled fill
            // and content pair instead.
            return ButtonDefaults.buttonColors(
                containerColor = PrismTheme.colors.primaryFill(),
                contentColor = PrismTheme.colors.onFillContent(),
                disabledContainerColor = PrismTheme.colors.disabledFill(),
                disabledContentColor = PrismTheme.colors.disabledContent()
            )
        }
    }

    object Secondary : ButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.ButtonColors {
            // Keeps the same disabled pair as Primary; only the enabled fill and content tokens
            // differ.
            return ButtonDefaults.buttonColors(
                containerColor = PrismTheme.colors.secondaryFill(),
                contentColor = PrismTheme.colors.secondaryContent(),
                disabledContainerColor = PrismTheme.colors.disabledFill(),
                disabledContentColor = PrismTheme.colors.disabledContent()
            )
        }
    }

    object Tertiary : ButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.ButtonColors {
            // No container is drawn in either state, so disabling a tertiary button changes only
            // its content color; it never shows disabledFill the way the filled styles do.
            return ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = PrismTheme.colors.secondaryContent(),
                disabledContainerColor = Color.Transparent,
                disabledContentColor = PrismTheme.colors.disabledContent()
            )
        }
    }

    object DestructivePrimary : ButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.ButtonColors {
            // Mirrors Primary with the destructive fill in place of the primary fill.
            return ButtonDefaults.buttonColors(
                containerColor = PrismTheme.colors.destructiveFill(),
                contentColor = PrismTheme.colors.onFillContent(),
                disabledContainerColor = PrismTheme.colors.disabledFill(),
                disabledContentColor = PrismTheme.colors.disabledContent()
            )
        }
    }

    object DestructiveSecondary : ButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.ButtonColors {
            // Mirrors Secondary, but draws destructive content over the secondary fill.
            return ButtonDefaults.buttonColors(
                containerColor = PrismTheme.colors.secondaryFill(),
                contentColor = PrismTheme.colors.destructiveContent(),
                disabledContainerColor = PrismTheme.colors.disabledFill(),
                disabledContentColor = PrismTheme.colors.disabledContent()
            )
        }
    }

    object DestructiveTertiary : ButtonColors() {
        @Composable
        override fun getColors(): androidx.compose.material3.ButtonColors {
            // Mirrors Tertiary with destructive content and stays transparent when disabled.
            return ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = PrismTheme.colors.destructiveContent(),
                disabledContainerColor = Color.Transparent,
                disabledContentColor = PrismTheme.colors.disabledContent()
            )
        }
    }
}
