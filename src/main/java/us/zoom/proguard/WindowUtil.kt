package us.zoom.proguard

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import androidx.core.view.WindowCompat

/** Whether the screen is a tablet's: at least 600dp on its shorter side. */
object WindowUtil {
    fun isTablet(activity: Activity?): Boolean =
        (activity?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600
}

/** Whether the app shows in dark mode, as the system's night setting says. */
object DarkModeUtil {
    fun isDarkMode(): Boolean =
        (android.content.res.Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
}

/** Colours the status bar; light icons are asked for where the bar is light (show). A tablet keeps its bar. */
object StatusBarUtil {
    fun setStatusBarColor(activity: Activity, show: Boolean, color: Int, isTablet: Boolean) {
        if (isTablet) return
        @Suppress("DEPRECATION")
        activity.window.statusBarColor = color
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars =
            show && color != Color.BLACK
    }
}
