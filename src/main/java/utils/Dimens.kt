package utils

import android.content.res.Resources

object Dimens {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
