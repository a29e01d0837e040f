package com.galridex.reader.utility

import android.app.Activity
import android.view.View

/** Edge-to-edge for a screen whose content root is rootView (see enableEdgeToEdge). */
object InsetsUtils {
    fun applyWindowInsets(activity: Activity, rootView: View, safeMode: Boolean) = activity.enableEdgeToEdge(rootView, safeMode)
}
