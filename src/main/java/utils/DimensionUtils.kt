/*
 * A view's display density, and dp times density (8 dp at 2.0 gives 16 px).
 */
package utils

import android.view.View

object DimensionUtils {
    fun getDensity(view: View): Float = view.resources.displayMetrics.density

    fun dpToPx(dp: Float, density: Float): Float = dp * density
}
