package common

import android.content.res.Resources

/** dp to pixels at the device's density. */
fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
