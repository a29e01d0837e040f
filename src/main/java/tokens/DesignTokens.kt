package tokens

/**
 * Colours and corner radius that the UI kit's views paint themselves with. The palette follows the
 * preset's design colours (brand, background, text, text on brand, danger, video background);
 * [app.uikit.ThemeProvider] holds the set in use.
 */
data class DesignTokens(
    val colors: ColorTokens = ColorTokens(),
    val cornerRadius: CornerRadius = CornerRadius.ROUNDED,
)

data class ColorTokens(
    val brand: Int = 0xFF2160FD.toInt(),
    val background: BackgroundColors = BackgroundColors(),
    val text: TextColors = TextColors(),
    val danger: Int = 0xFFFF2D2D.toInt(),
    val videoBackground: Int = 0xFF191919.toInt(),
)

/** Darkest first: the screen, raised panels, filled fields, separators and strokes. */
data class BackgroundColors(
    val primary: Int = 0xFF050505.toInt(),
    val secondary: Int = 0xFF1E1E1E.toInt(),
    val surface: Int = 0xFF2C2C2C.toInt(),
    val contrast: Int = 0xFF4A4A4A.toInt(),
)

data class TextColors(
    val primary: Int = 0xFFFFFFFF.toInt(),
    val secondary: Int = 0xFFB3B3B3.toInt(),
    val onBrand: Int = 0xFFFFFFFF.toInt(),
)
