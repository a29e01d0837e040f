/*
 * Checks that ColorSpaceMapper.toColorSpace turns Compose color spaces into matching
 * android.graphics.ColorSpace values. Named spaces must map to the platform's named spaces. A
 * custom Rgb space must come back as a ColorSpace.Rgb that keeps its transfer parameters and its
 * white point.
 */
package colorspace

import android.graphics.ColorSpace
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.colorspace.Rgb
import androidx.compose.ui.graphics.colorspace.TransferParameters
import androidx.compose.ui.graphics.colorspace.WhitePoint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorSpaceMapperTest {
    @Test
    fun hdrStreamsGetTheirTransferFunctionsSpace() {
        // Each HDR space is matched by its transfer function, so HLG and PQ each give the BT2020
        // space of the same name.
        assertEquals(ColorSpace.get(ColorSpace.Named.BT2020_HLG), ColorSpaceMapper.toColorSpace(ColorSpaces.Bt2020Hlg))
        assertEquals(ColorSpace.get(ColorSpace.Named.BT2020_PQ), ColorSpaceMapper.toColorSpace(ColorSpaces.Bt2020Pq))
        assertEquals(ColorSpace.get(ColorSpace.Named.DISPLAY_P3), ColorSpaceMapper.toColorSpace(ColorSpaces.DisplayP3))
    }

    @Test
    fun anOpenRgbSpaceKeepsItsGammaAndWhitePoint() {
        // Gamma 2.2 comes first, with a = 1 and the other parameters 0, so g should come through
        // unchanged.
        val transfer = TransferParameters(2.2, 1.0, 0.0, 0.0, 0.0)
        // The white point x of 0.32 is the value checked after mapping.
        val cs = Rgb("open", floatArrayOf(0.64f, 0.33f, 0.3f, 0.6f, 0.15f, 0.06f), WhitePoint(0.32f, 0.33f), transfer)
        // The cast throws ClassCastException if the mapper returns a space that is not RGB.
        val mapped = ColorSpaceMapper.toColorSpace(cs) as ColorSpace.Rgb
        assertEquals(2.2, mapped.transferParameters!!.g, 1e-9)
        // Only x is checked, with a 1e-4 tolerance for float rounding.
        assertEquals(0.32f, mapped.whitePoint[0], 1e-4f)
    }
}
