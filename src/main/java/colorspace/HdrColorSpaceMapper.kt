/*
 * Maps the two BT.2020 HDR spaces, HLG and PQ, to Android's named spaces and returns null for any
 * other input. The whole object is limited to API 34 and up.
 */
package colorspace

import android.graphics.ColorSpace
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.ui.graphics.colorspace.ColorSpace as ComposeColorSpace
import androidx.compose.ui.graphics.colorspace.ColorSpaces

@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
internal object HdrColorSpaceMapper {
    fun toHdrColorSpace(cs: ComposeColorSpace): ColorSpace? = when (cs) {
        ColorSpaces.Bt2020Hlg -> ColorSpace.get(ColorSpace.Named.BT2020_HLG)
        ColorSpaces.Bt2020Pq -> ColorSpace.get(ColorSpace.Named.BT2020_PQ)

        else -> null
    }
}
