package app.attachment

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.R

// Function to set padding for system bars
fun View.applyWindowInsetsPadding() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, windowInsets ->
        applySystemBarPadding(v, windowInsets)
    }
}

/**
 * Left and right padding are set to 0, replacing any existing values.
 */
private fun applySystemBarPadding(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
    view.setPadding(
        0, // Left
        windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top, // Top
        0, // Right
        windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom // Bottom
    )
    // Insets are returned unconsumed so child views still receive them.
    return windowInsets
}

fun Activity.configureStatusBar(rootView: View, isDarkTheme: Boolean) {
    // Make the app content draw behind the system bars
    WindowCompat.setDecorFitsSystemWindows(window, false)
    // Strictly greater than UPSIDE_DOWN_CAKE, so this branch is API 35 and up; it picks dark or
    // light status bar icons from the theme.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDarkTheme
        }
    } else {
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false // Set status bar icons to dark/light
        }
    }
    // statusBarColor takes effect only with the translucent flag cleared and bar backgrounds drawn
    // by the app.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
    // Content now draws behind the bars, so padding keeps it clear of them.
    rootView.applyWindowInsetsPadding()
}
