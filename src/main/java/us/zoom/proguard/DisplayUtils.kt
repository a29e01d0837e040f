/*
 * Converts between dp and pixels and reads display metrics from a context or from the system.
 */
package us.zoom.proguard

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import kotlin.math.roundToInt

object DisplayUtils {
    /** Converts dp to pixels with the system display density. */
    fun dip2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /**
     * A null context gives null.
     */
    fun getDisplayMetrics(context: Context?): DisplayMetrics? = context?.resources?.displayMetrics

    fun screenWidthPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * Example: 300 px at density 2.75 is about 109.09, which rounds to 109.
     */
    fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density).roundToInt()
}
