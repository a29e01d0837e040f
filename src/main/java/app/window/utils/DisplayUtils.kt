/*
 * Forwards to Display.getRealSize, which fills the given Point with the display's full size.
 */
package app.window.utils

import android.graphics.Point
import android.view.Display

object DisplayUtils {

  fun getRealSize(display: Display, point: Point) = display.getRealSize(point)
}
