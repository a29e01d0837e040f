package colorspace

import android.graphics.ColorSpace
import android.os.Build
import java.util.function.DoubleUnaryOperator
import androidx.compose.ui.graphics.colorspace.ColorSpace as ComposeColorSpace
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.colorspace.Rgb as ComposeRgb

/**
 * Maps a ComposeColorSpace to an Android ColorSpace. Each branch matches by equality against the value from
 * ColorSpaces, so a ComposeColorSpace that is equal but not identical still maps to the named space.
 */
internal object ColorSpaceMapper {
    fun toColorSpace(cs: ComposeColorSpace): ColorSpace = when (cs) {
        ColorSpaces.Srgb -> ColorSpace.get(ColorSpace.Named.SRGB)
        ColorSpaces.Aces -> ColorSpace.get(ColorSpace.Named.ACES)
        ColorSpaces.Acescg -> ColorSpace.get(ColorSpace.Named.ACESCG)
        ColorSpaces.AdobeRgb -> ColorSpace.get(ColorSpace.Named.ADOBE_RGB)
        ColorSpaces.Bt2020 -> ColorSpace.get(ColorSpace.Named.BT2020)
        ColorSpaces.Bt709 -> ColorSpace.get(ColorSpace.Named.BT709)
        ColorSpaces.CieLab -> ColorSpace.get(ColorSpace.Named.CIE_LAB)
        ColorSpaces.CieXyz -> ColorSpace.get(ColorSpace.Named.CIE_XYZ)
        ColorSpaces.DciP3 -> ColorSpace.get(ColorSpace.Named.DCI_P3)
        ColorSpaces.DisplayP3 -> ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
        ColorSpaces.ExtendedSrgb -> ColorSpace.get(ColorSpace.Named.EXTENDED_SRGB)
        ColorSpaces.LinearExtendedSrgb -> ColorSpace.get(ColorSpace.Named.LINEAR_EXTENDED_SRGB)
        ColorSpaces.LinearSrgb -> ColorSpace.get(ColorSpace.Named.LINEAR_SRGB)
        ColorSpaces.Ntsc1953 -> ColorSpace.get(ColorSpace.Named.NTSC_1953)
        ColorSpaces.ProPhotoRgb -> ColorSpace.get(ColorSpace.Named.PRO_PHOTO_RGB)
        ColorSpaces.SmpteC -> ColorSpace.get(ColorSpace.Named.SMPTE_C)

        else -> toOpenColorSpace(cs)
    }

    private fun toOpenColorSpace(cs: ComposeColorSpace): ColorSpace {
        // HdrColorSpaceMapper needs API 34, so it may only be called behind this check. Below 34,
        // HDR inputs fall through to the ComposeRgb path or to sRGB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            HdrColorSpaceMapper.toHdrColorSpace(cs)?.let { return it }
        }

        if (cs is ComposeRgb) {
            val whitePoint = cs.whitePoint.let { floatArrayOf(it.x, it.y) }
            val transfer = cs.transferParameters
            val parameters = if (transfer != null) {
                ColorSpace.Rgb.TransferParameters(
                    transfer.a,
                    transfer.b,
                    transfer.c,
                    transfer.d,
                    transfer.e,
                    transfer.f,
                    transfer.gamma
                )
            } else {
                null
            }

            // With transfer parameters, the parametric ColorSpace.Rgb constructor is used. Without
            // them, the ComposeColorSpace's own functions are wrapped instead.
            if (parameters != null) {
                return ColorSpace.Rgb(
                    cs.name,
                    cs.getPrimaries(),
                    whitePoint,
                    parameters
                )
            } else {
                val name = cs.name
                val primaries = cs.getPrimaries()
                val oetf = cs.oetf
                val eotf = cs.eotf
                return ColorSpace.Rgb(
                    name,
                    primaries,
                    whitePoint,
                    DoubleUnaryOperator { x -> oetf(x) },
                    DoubleUnaryOperator { x -> eotf(x) },
                    cs.getMinValue(0),
                    cs.getMaxValue(0)
                )
            }
        }

        // Any ComposeColorSpace that is neither named nor a ComposeRgb falls back to sRGB, so this method never
        // returns null.
        return ColorSpace.get(ColorSpace.Named.SRGB)
    }
}
