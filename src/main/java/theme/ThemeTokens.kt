package theme

import app.uikit.ThemeProvider

/** Text sizes (sp) shared by the UI kit's labels, buttons and check boxes. */
object ThemeTokens {
    val typography = Typography(fontSize = 14f)

    /** Corner radius in dp on the UI kit's scale, 0.4 dp a step (10 is a 4 dp rounding). */
    val cornerRadius = DpScale(0.4f)

    /** Stroke width in dp on the UI kit's scale, 0.1 dp a step (10 is a 1 dp outline). */
    fun strokeWidth() = DpScale(0.1f)

    /** A label's fill and text: the brand colour with the text colour that reads on it. */
    fun labelColors() = LabelColors(ThemeProvider.designTokens.colors.brand, ThemeProvider.designTokens.colors.text.onBrand)
}

data class Typography(val fontSize: Float)

class DpScale(private val dpPerStep: Float) {
    fun of(step: Int): Float = step * dpPerStep
}

class LabelColors(private val fill: Int, private val textColor: Int) {
    fun background(): Int = fill

    fun text(): Int = textColor
}
