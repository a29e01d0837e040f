package colorspace

import android.graphics.ColorSpace
import android.os.Build
import java.util.function.DoubleUnaryOperator
import x0.F_2
import x0.c_2
import x0.k_2

/**
 * Maps a c_2 to an Android ColorSpace. Each branch matches by equality against the value from
 * k_2.a, so a c_2 that is equal but not identical still maps to the named space.
 */
internal object ColorSpaceMapper {
    fun toColorSpace(cs: c_2): ColorSpace = when (cs) {
        k_2.a.G() -> ColorSpace.get(ColorSpace.Named.SRGB)
        k_2.a.m() -> ColorSpace.get(ColorSpace.Named.ACES)
        k_2.a.n() -> ColorSpace.get(ColorSpace.Named.ACESCG)
        k_2.a.o() -> ColorSpace.get(ColorSpace.Named.ADOBE_RGB)
        k_2.a.p() -> ColorSpace.get(ColorSpace.Named.BT2020)
        k_2.a.s() -> ColorSpace.get(ColorSpace.Named.BT709)
        k_2.a.t() -> ColorSpace.get(ColorSpace.Named.CIE_LAB)
        k_2.a.u() -> ColorSpace.get(ColorSpace.Named.CIE_XYZ)
        k_2.a.w() -> ColorSpace.get(ColorSpace.Named.DCI_P3)
        k_2.a.x() -> ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
        k_2.a.y() -> ColorSpace.get(ColorSpace.Named.EXTENDED_SRGB)
        k_2.a.z() -> ColorSpace.get(ColorSpace.Named.LINEAR_EXTENDED_SRGB)
        k_2.a.A() -> ColorSpace.get(ColorSpace.Named.LINEAR_SRGB)
        k_2.a.B() -> ColorSpace.get(ColorSpace.Named.NTSC_1953)
        k_2.a.E() -> ColorSpace.get(ColorSpace.Named.PRO_PHOTO_RGB)
        k_2.a.F() -> ColorSpace.get(ColorSpace.Named.SMPTE_C)

        else -> toOpenColorSpace(cs)
    }

    private fun toOpenColorSpace(cs: c_2): ColorSpace {
        // HdrColorSpaceMapper needs API 34, so it may only be called behind this check. Below 34,
        // HDR inputs fall through to the F_2 path or to sRGB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            HdrColorSpaceMapper.toHdrColorSpace(cs)?.let { return it }
        }

        if (cs is F_2) {
            val whitePoint = cs.F().c()
            val transfer = cs.D()
            val parameters = if (transfer != null) {
                ColorSpace.Rgb.TransferParameters(
                    transfer.a(),
                    transfer.b(),
                    transfer.c(),
                    transfer.d(),
                    transfer.e(),
                    transfer.f(),
                    transfer.g()
                )
            } else {
                null
            }

            // With transfer parameters, the parametric ColorSpace.Rgb constructor is used. Without
            // them, the c_2's own functions are wrapped instead.
            if (parameters != null) {
                return ColorSpace.Rgb(
                    cs.f(),
                    cs.C(),
                    whitePoint,
                    parameters
                )
            } else {
                val name = cs.f()
                val primaries = cs.C()
                val oetf = cs.z()
                val eotf = cs.v()
                return ColorSpace.Rgb(
                    name,
                    primaries,
                    whitePoint,
                    DoubleUnaryOperator { x -> oetf(x) },
                    DoubleUnaryOperator { x -> eotf(x) },
                    cs.d(0),
                    cs.c(0)
                )
            }
        }

        // Any c_2 that is neither named nor an F_2 falls back to sRGB, so this method never
        // returns null.
        return ColorSpace.get(ColorSpace.Named.SRGB)
    }
}
