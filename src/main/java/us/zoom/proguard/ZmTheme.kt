/*
 * Maps the nearest prism palette to the two meeting colours; every read in composition builds a
 * new ZmThemeColors.
 */
package us.zoom.proguard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/** The in-meeting colours, taken from the nearest prism palette. */
object ZmTheme {
    val colors: ZmThemeColors
        @Composable
        @ReadOnlyComposable
        get() = PrismTheme.colors.let { ZmThemeColors(titleTextColor = it.textColor, backgroundColor = it.background) }
}

class ZmThemeColors(val titleTextColor: Color, val backgroundColor: Color)
