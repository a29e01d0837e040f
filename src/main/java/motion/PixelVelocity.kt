package motion

/**
 * Represents a two-dimensional velocity in **pixels per second**.
 *
 * The horizontal component is stored in the upper 32 bits and the vertical
 * component in the lower 32 bits of [packed].
 */
@JvmInline
value class PixelVelocity private constructor(
    @PublishedApi internal val packed: Long,
) {

    /** Horizontal velocity component in pixels/sec */
    val x: Float
        /**
         * Arithmetic shr copies the sign bit into the upper half, but toInt() keeps only the low
         * 32 bits, so the stored x bits come back unchanged.
         */
        inline get() = Float.fromBits((packed shr 32).toInt())

    /** Vertical velocity component in pixels/sec */
    val y: Float
        get() = Float.fromBits((packed and 0xFFFFFFFFL).toInt())

    /** Returns a velocity with the given components, defaulting to the current ones. */
    fun copy(x: Float = this.x, y: Float = this.y): PixelVelocity =
        PixelVelocity((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL))

    /** Vector subtraction */
    operator fun minus(other: PixelVelocity): PixelVelocity =
        PixelVelocity(
            ((x - other.x).toRawBits().toLong() shl 32) or ((y - other.y).toRawBits().toLong() and 0xFFFFFFFFL),
        )

    /** Vector addition */
    operator fun plus(other: PixelVelocity): PixelVelocity =
        PixelVelocity(
            ((x + other.x).toRawBits().toLong() shl 32) or ((y + other.y).toRawBits().toLong() and 0xFFFFFFFFL),
        )

    /** Scalar multiplication */
    operator fun times(scalar: Float): PixelVelocity =
        PixelVelocity(
            ((x * scalar).toRawBits().toLong() shl 32) or ((y * scalar).toRawBits().toLong() and 0xFFFFFFFFL),
        )

    /**
     * Both components are printed through the getters, so a negative zero shows as -0.0.
     */
    override fun toString(): String = "($x, $y) px/sec"

    /**
     * All 64 bits zero decode to +0.0f for both x and y.
     */
    companion object {
        /** Zero velocity vector. */
        val zero = PixelVelocity(0L)
    }
}
