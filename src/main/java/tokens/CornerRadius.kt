package tokens

/** Corner rounding of the UI kit's shapes; [toPx] scales the base size by a [DimensionUnit]. */
enum class CornerRadius(private val baseDp: Float) {
    SHARP(0f),
    ROUNDED(4f),
    EXTRA_ROUNDED(8f),
    CIRCULAR(16f);

    fun toPx(unit: DimensionUnit, density: Float): Float = baseDp * unit.factor * density

    enum class DimensionUnit(val factor: Float) { ONE(1f), TWO(2f), THREE(3f) }
}
