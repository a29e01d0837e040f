/*
 * Holds one dark-theme PrismColors instance, built once, which get returns to every caller.
 */
package us.zoom.proguard

import androidx.compose.ui.graphics.Color

/** The dark prism palette. */
object DarkPrismColors {
    /**
     * Each color is an ARGB value with full alpha.
     */
    private val colors = PrismColors(
        primary = Color(0xFF4A8CFF),
        surface = Color(0xFF1A1D21),
        onSurface = Color(0xFFF1F4F6),
        surfaceVariant = Color(0xFF2A2E33),
        onSurfaceVariant = Color(0xFFA4ABB3),
        border = Color(0xFF4A5058),
        divider = Color(0xFF33383E),
        disabled = Color(0xFF5C636B),
        disabledVariant = Color(0xFF2F3338),
        destructive = Color(0xFFFF5C5C),
        highlight = Color(0xFF2BC48A),
        tipBackground = Color(0xFFF1F4F6),
        onTip = Color(0xFF131619),
    )

    fun get(): PrismColors = colors
}
