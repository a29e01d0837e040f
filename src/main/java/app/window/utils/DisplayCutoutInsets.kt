/*
 * Exposes the four safe-area insets of a DisplayCutout, in pixels, as plain getters that read the
 * matching cutout property.
 */
package app.window.utils

import android.view.DisplayCutout

object DisplayCutoutInsets {

  fun getSafeLeftInset(displayCutout: DisplayCutout): Int = displayCutout.safeInsetLeft

  fun getSafeTopInset(displayCutout: DisplayCutout): Int = displayCutout.safeInsetTop

  fun getSafeRightInset(displayCutout: DisplayCutout): Int = displayCutout.safeInsetRight

  fun getSafeBottomInset(displayCutout: DisplayCutout): Int = displayCutout.safeInsetBottom
}
