package colorspace

import android.graphics.ColorSpace
import android.os.Build
import androidx.annotation.RequiresApi
import x0.c_2
import x0.k_2

@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
internal object HdrColorSpaceMapper {
    /**
     * Returns null for anything other than the two HLG and PQ spaces, so the caller can keep
     * looking.
     */
    fun toHdrColorSpace(cs: c_2): ColorSpace? = when (cs) {
        k_2.a.q() -> ColorSpace.get(ColorSpace.Named.BT2020_HLG)
        k_2.a.r() -> ColorSpace.get(ColorSpace.Named.BT2020_PQ)

        else -> null
    }
}
