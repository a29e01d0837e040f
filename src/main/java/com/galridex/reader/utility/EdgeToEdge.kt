/*
 * Extension functions that let an activity draw under the system bars and then push a root view's
 * content back out from under them. Each Activity.enableEdgeToEdge* call turns off decor fitting
 * and sets the status bar icon style and color by API level. It then installs one of the
 * View.apply* listeners on rootView. Those listeners run whenever window insets are dispatched,
 * read the status bar, navigation bar or cutout sizes, and write them as padding or margin. Each
 * listener returns the insets unconsumed, so child views still receive them.
 */
package com.galridex.reader.utility

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import resources.R

/**
 * Sets the end margin to the right-hand display cutout inset. The view must already hold
 * MarginLayoutParams from its parent, or the cast throws ClassCastException when insets arrive.
 */
@Suppress("DEPRECATION")
fun View.applyEndMargin() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val cutouts = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        val mLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
        mLayoutParams.marginEnd = cutouts.right
        // Reassigning layoutParams requests a new layout, so the changed margin takes effect.
        v.layoutParams = mLayoutParams
        insets
    }
}

/**
 * Applies vertical system bar insets as padding to this view.
 */
fun View.applyVerticalSystemPadding() {
    // A view holds only one insets listener, so installing this one replaces any listener set
    // earlier, including one from the other apply functions here.
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val topOffset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val bottomOffset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

        // Left and right are forced to zero, so horizontal padding from the layout is dropped. For
        // example, a 24px status bar and a 48px navigation bar give padding (0, 24, 0, 48).
        v.updatePadding(
            left = 0,
            top = topOffset,
            right = 0,
            bottom = bottomOffset
        )
        insets
    }
}


/**
 * Applies only top padding for edge-to-edge status bar.
 */
fun View.applyTopPadding() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val topOffset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top

        // Bottom padding is zero, so the lower edge of the view sits behind the navigation bar.
        v.updatePadding(
            left = 0,
            top = topOffset,
            right = 0,
            bottom = 0
        )
        insets
    }
}


/**
 * Adds top padding for status bar + optional extra offset if notch exists,
 * and bottom padding for the navigation bar.
 */
fun View.applyTopPaddingWithPdfOffset() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // Any non-null cutout counts here, whatever its edge or size.
        val hasNotch = insets.displayCutout != null
        val extraOffset = this.resources.getDimensionPixelSize(R.dimen.extra_pdf_top_padding)

        // Example: a 24px status bar, a 16px extra_pdf_top_padding and a present cutout give top
        // padding 40; without a cutout the top is 24.
        v.updatePadding(
            left = 0,
            top = statusBarHeight + if (hasNotch) extraOffset else 0,
            right = 0,
            bottom = bottomInset
        )
        insets
    }
}


/**
 * Enables edge-to-edge mode and applies vertical system bar padding to rootView.
 *
 * @param safeMode not used
 */
fun Activity.enableEdgeToEdge(rootView: View, safeMode: Boolean) {
    // Turning off decor fitting lets content draw behind the system bars, which is why rootView
    // gets the padding listener at the end.
    WindowCompat.setDecorFitsSystemWindows(window, false)

    // On API 35 and later the status bar gets dark icons for a light background; earlier versions
    // get colorPrimaryDark with light icons.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
    } else {
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        WindowCompat.getInsetsController(window, window.decorView).let {
            it.isAppearanceLightStatusBars = false
        }
    }

    // A status bar color only shows once translucent status is cleared and the window draws system
    // bar backgrounds. This color assignment runs on every API level, after the branch above.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor =
        ContextCompat.getColor(this, R.color.colorPrimaryDark)

    rootView.applyVerticalSystemPadding()
}



/**
 * Enables edge-to-edge mode and applies top padding with optional cutout (notch) offset.
 */
@Suppress("DEPRECATION")
fun Activity.enableEdgeToEdgeWithPdfOffset(rootView: View, safeMode: Boolean) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    // Unlike the other two enable functions, this one adds no FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
    // and does not set the color again after the branch.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
    } else {
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        WindowCompat.getInsetsController(window, window.decorView).let {
            it.isAppearanceLightStatusBars = false
        }
    }
    rootView.applyTopPaddingWithPdfOffset()
}

/**
 * Similar to enableEdgeToEdge but applies only the status bar top padding to rootView.
 */
@Suppress("DEPRECATION")
fun Activity.enableEdgeToEdgeTopPadding(rootView: View, safeMode: Boolean) {
    WindowCompat.setDecorFitsSystemWindows(window, false)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
    } else {
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        WindowCompat.getInsetsController(window, window.decorView).let {
            it.isAppearanceLightStatusBars = false
        }
    }

    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

    // Only the status bar height is applied, so content can run under the navigation bar.
    rootView.applyTopPadding()
}
