package utils

import android.content.Context
import android.content.res.Resources
import android.view.View
import com.google.android.material.snackbar.Snackbar

object Dimens {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    /** A text size in sp on the UI kit's scale, 2 sp a step (8 is the 16 sp dialog title). */
    fun fontSize(step: Int): Float = step * 2f

    /** A short notice at the bottom of [view]'s window: meeting events, a missing name. */
    fun showMessage(context: Context, view: View, message: String) {
        Snackbar.make(context, view, message, Snackbar.LENGTH_SHORT).show()
    }
}
