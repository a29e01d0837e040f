package us.zoom.proguard

/** The light prism palette. */
object LightPrismColors {
    private val colors = PrismColors()

    fun get(): PrismColors = colors
}
