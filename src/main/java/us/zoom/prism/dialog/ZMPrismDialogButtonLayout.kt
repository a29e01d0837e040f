/*
 * Lays out dialog buttons as a horizontal row and switches to a vertical stack when the row
 * overflows the width it is given. onMeasure decides on the switch and retries the row whenever
 * the available width grows. setStacked applies the switch by changing orientation, gravity, the
 * spacer's visibility and the child order. After measuring, the layout sets its own minimum height
 * from the first visible button, plus the start of the second one when stacked.
 */
package us.zoom.prism.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import us.zoom.prism.layout.ZMPrismLinearLayout
import us.zoom.videomeetings.R

class ZMPrismDialogButtonLayout(
    context: Context,
    attrs: AttributeSet?
) : ZMPrismLinearLayout(context, attrs) {

    private var stacked: Boolean = false
    /**
     * Because this starts at -1, the first measure pass always counts as a width increase and
     * unstacks a layout that init stacked.
     */
    private var lastWidth = -1

    init {
        if (orientation == VERTICAL) {
            setStacked(true)
        }
    }

    /**
     * Returns the first VISIBLE child at or after start, or -1 if there is none. INVISIBLE and
     * GONE children are both skipped.
     */
    private fun indexOfVisibleChild(start: Int): Int {
        var count = childCount

        for (i in start until count) {
            if (getChildAt(i).visibility == VISIBLE) {
                return i
            }
        }
        return -1
    }

    private fun setStacked(stacked: Boolean) {
        if (this.stacked != stacked) {
            this.stacked = stacked
            orientation = if (stacked) VERTICAL else HORIZONTAL
            gravity = if (stacked) Gravity.END else Gravity.BOTTOM
            // GONE removes the spacer from a stacked column, while INVISIBLE keeps its space in a
            // row.
            findViewById<View>(R.id.spacer)?.visibility = if (stacked) View.GONE else View.INVISIBLE
            run {
                // Moves the children from index count-2 down to 0 to the end, which reverses their
                // order. A,B,C becomes A,C,B and then C,B,A, so each toggle flips the button
                // order.
                var childCount = childCount - 2
                while (childCount >= 0) {
                    bringChildToFront(getChildAt(childCount))
                    childCount--
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var allowStackingChanged = false
        val childWidthMeasureSpec: Int
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        // A wider spec may fit the row again, so the layout unstacks before measuring.
        if (maxWidth > lastWidth) {
            if (stacked) {
                setStacked(false)
            }
        }
        lastWidth = maxWidth
        // Measuring the row at AT_MOST lets the size resolution flag MEASURED_STATE_TOO_SMALL when
        // the buttons overflow, which an EXACTLY spec would not.
        if (!stacked && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
            allowStackingChanged = true
        } else {
            childWidthMeasureSpec = widthMeasureSpec
        }
        super.onMeasure(childWidthMeasureSpec, heightMeasureSpec)
        // On overflow the layout stacks and remeasures with the original spec. Otherwise it
        // repeats the AT_MOST pass with the exact spec so the final size matches the parent.
        if (!stacked && measuredWidthAndState and MEASURED_SIZE_MASK.inv()
            == MEASURED_STATE_TOO_SMALL
        ) {
            setStacked(true)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else if (allowStackingChanged) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        var minHeight = 0
        val firstVisible = indexOfVisibleChild(0)
        if (firstVisible >= 0) {
            val firstChild: View = getChildAt(firstVisible)
            val lp: LinearLayout.LayoutParams = firstChild.layoutParams as LinearLayout.LayoutParams
            minHeight = (paddingTop + firstChild.measuredHeight +
                    lp.topMargin + lp.bottomMargin)
            if (stacked) {
                val secondVisible = indexOfVisibleChild(firstVisible + 1)
                if (secondVisible >= 0) {
                    // At density 2 the spacing adds 32 px on top of the second button's top
                    // padding.
                    minHeight += getChildAt(secondVisible).paddingTop +
                            (SPACING_DP * resources.displayMetrics.density).toInt()
                }
            } else {
                minHeight += paddingBottom
            }
        }

        if (ViewCompat.getMinimumHeight(this) != minHeight) {
            minimumHeight = minHeight
            // A spec of 0 is UNSPECIFIED with size 0, so the layout remeasures to let the new
            // minimum take effect.
            if (heightMeasureSpec == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    companion object {
        private const val SPACING_DP = 16
    }
}
