/*
 * Holds the prism palette's fifteen base colors and maps each widget role onto one of them. Every
 * role, whether a getter or a function, only returns a base color, so a palette built with other
 * base colors recolors all of its roles together. Compose code reads the palette through
 * PrismTheme.colors, and LightPrismColors keeps one instance with the default colors.
 */
package us.zoom.proguard

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The prism palette: a few base colors, with each role the widgets read mapped onto one of them.
 * The defaults are the light palette.
 */
@Immutable
class PrismColors(
    val primary: Color = Color(0xFF0B5CFF),
    val surface: Color = Color(0xFFFFFFFF),
    val onSurface: Color = Color(0xFF131619),
    val surfaceVariant: Color = Color(0xFFF1F4F6),
    val onSurfaceVariant: Color = Color(0xFF6E7680),
    val border: Color = Color(0xFFC1C6CC),
    val divider: Color = Color(0xFFE4E7EB),
    val disabled: Color = Color(0xFFB7BDC4),
    val disabledVariant: Color = Color(0xFFE9ECEF),
    val destructive: Color = Color(0xFFDE2828),
    val highlight: Color = Color(0xFF00A36C),
    val onFill: Color = Color(0xFFFFFFFF),
    val overlayColor: Color = Color(0x66000000),
    val tipBackground: Color = Color(0xFF232333),
    val onTip: Color = Color(0xFFFFFFFF),
) {
    /**
     * These are computed getters, not stored fields, so each read returns the constructor's base
     * color and two palettes differ only in their base colors.
     */
    val background: Color get() = surface
    val surfaceColor: Color get() = surface
    val onSurfaceColor: Color get() = onSurface
    val containerColor: Color get() = surfaceVariant
    val panelColor: Color get() = surface
    val textColor: Color get() = onSurface
    val labelColor: Color get() = onSurface
    val txtDialogPrimary: Color get() = onSurface
    val textPrimary: Color get() = onSurface
    val textDefault: Color get() = onSurface
    val defaultText: Color get() = onSurface
    val focusedText: Color get() = onSurface
    /**
     * Secondary text uses the muted onSurfaceVariant, while each text role above it reads
     * onSurface.
     */
    val textSecondary: Color get() = onSurfaceVariant
    val textPressed: Color get() = primary
    val textError: Color get() = destructive
    val textDisabled: Color get() = disabled
    val disabledText: Color get() = disabled
    /**
     * The outline shares the disabled color, not border; defaultBorder below is the role that
     * reads border.
     */
    val outline: Color get() = disabled
    val indicator: Color get() = primary
    val cursor: Color get() = primary
    val iconClear: Color get() = onSurfaceVariant
    val dragHandleColor: Color get() = border
    val defaultBorder: Color get() = border
    val pressedBorder: Color get() = primary
    val errorBorder: Color get() = destructive
    val filledBackground: Color get() = surfaceVariant
    val outlinedBackground: Color get() = surface
    val disabledBackground: Color get() = disabledVariant
    val sc3: Color get() = border
    val bg3: Color get() = surfaceVariant
    val aO3: Color get() = disabled

    /**
     * The function-style roles follow the same rule as the getters. dangerFill and destructiveFill
     * both return destructive, so changing that one base color changes both.
     */
    fun primaryFill(): Color = primary
    fun secondaryFill(): Color = surfaceVariant
    fun destructiveFill(): Color = destructive
    fun dangerFill(): Color = destructive
    fun highlightFill(): Color = highlight
    fun onFillContent(): Color = onFill
    /**
     * secondaryContent reads onSurface, not the onSurfaceVariant that featureLabel and iconColor
     * read.
     */
    fun secondaryContent(): Color = onSurface
    fun destructiveContent(): Color = destructive
    fun disabledFill(): Color = disabledVariant
    fun disabledContent(): Color = disabled
    fun iconAccent(): Color = primary
    fun featureLabel(): Color = onSurfaceVariant
    /**
     * The tip roles have their own base colors, so changing the surface colors leaves the tip's
     * background and content as they are.
     */
    fun tipBackgroundColor(): Color = tipBackground
    fun tipContentColor(): Color = onTip
    fun fieldBackground(): Color = surfaceVariant
    fun iconColor(): Color = onSurfaceVariant
    val actionText: Color get() = primary
    val contentText: Color get() = onSurface
    val speakerTagText: Color get() = onSurfaceVariant
    val speakerTagBackground: Color get() = surfaceVariant
}
