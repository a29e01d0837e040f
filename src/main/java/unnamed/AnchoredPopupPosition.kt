/*
 * Computes a popup's position from anchor measurements kept in shared Compose state instead of
 * from the anchorBounds argument. It also writes the chosen left edge into popupX, which the
 * caller reads to place the picker's arrow.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.roundToInt

/** Centers the popup horizontally on the anchor and places it right above it. */
internal class AnchoredPopupPosition(private val anchorOffset: MutableState<Offset>, private val anchorSize: MutableState<IntSize>, private val popupWidth: MutableState<Float>, private val popupX: MutableState<Float>) : PopupPositionProvider {
	override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize): IntOffset {
		// Centers the popup on the anchor. The anchor width is an Int, so halving it truncates.
		// Example: x 100, width 41, popup 200 gives 100 + 20 - 100 = 20.
		val left = anchorOffset.value.x + anchorSize.value.width / 2 - popupWidth.value / 2
		// Puts the popup's bottom edge on the anchor's top edge. Nothing clamps the result to the
		// window.
		val top = anchorOffset.value.y - popupContentSize.height
		// Positioning itself writes state, so the next composition can compute the arrow fraction
		// from this left edge.
		popupX.value = left
		return IntOffset(left.roundToInt(), top.roundToInt())
	}
}
