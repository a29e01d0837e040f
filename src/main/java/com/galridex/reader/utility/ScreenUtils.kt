package com.galridex.reader.utility

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Screen measures and the soft keyboard. */
object ScreenUtils {

    /** dp to whole pixels at the device's density. */
    fun dpToPx(dp: Float): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    fun showKeyboard(view: View, activity: Activity?) {
        view.requestFocus()
        val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
