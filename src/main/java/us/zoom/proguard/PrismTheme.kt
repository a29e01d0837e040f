package us.zoom.proguard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import us.zoom.prism.compose.theme.LocalZMPrismColors

/** Reads the prism palette that the nearest ZMPrismTheme provides. */
object PrismTheme {
    val colors: PrismColors
        @Composable
        @ReadOnlyComposable
        get() = LocalZMPrismColors.current
}
