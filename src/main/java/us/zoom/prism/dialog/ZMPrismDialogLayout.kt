/*
 * Measures a dialog built from a top panel, a middle panel and a button panel, so the buttons keep
 * at least their minimum height and the middle takes the rest. measureDialogContent reserves the
 * top panel's full height and the button panel's minimum, then gives the middle what is left. Any
 * surplus goes first to the buttons, up to their full height, and then to the middle. When the
 * children don't fit that shape, onMeasure falls back to LinearLayoutCompat. onLayout stacks
 * visible children top to bottom by their measured sizes, and the background goes through
 * BackgroundHelper.
 */
package us.zoom.prism.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import us.zoom.proguard.BackgroundHelper
import us.zoom.videomeetings.R

/**
 * Dialog layout that measures its top, content and button panels itself and
 * falls back to the default measurement for any other children.
 */
class ZMPrismDialogLayout(
    context: Context,
    attrs: AttributeSet?
) : LinearLayoutCompat(context, attrs) {

    /**
     * setBackgroundResource routes to this helper instead of the View's own handling.
     */
    private val backgroundDelegate = BackgroundHelper(this)

    init {
        backgroundDelegate.loadAttributes(attrs, 0)
    }

    /**
     * Precondition: contentPanel and customPanel are mutually exclusive.
     *
     * @return true if the children were measured here, false to fall back to the default measurement.
     */
    private fun measureDialogContent(widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean {
        var topPanel: View? = null
        var buttonPanel: View? = null
        var middlePanel: View? = null
        val childCount = childCount
        // Only GONE children are ignored. A visible child with any other id, or a second
        // contentPanel or customPanel, sends measurement back to LinearLayoutCompat.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) {
                continue
            }
            when (child.id) {
                R.id.topPanel -> {
                    topPanel = child
                }

                R.id.buttonPanel -> {
                    buttonPanel = child
                }

                R.id.contentPanel, R.id.customPanel -> {
                    if (middlePanel != null) {
                        return false
                    }
                    middlePanel = child
                }

                else -> {
                    return false
                }
            }
        }
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var childState = 0
        // usedHeight starts at the vertical padding and grows by each panel's height as that panel
        // is measured.
        var usedHeight = paddingTop + paddingBottom
        var buttonHeight = 0
        var buttonWantsHeight = 0
        var middleHeight = 0
        if (topPanel != null) {
            // MeasureSpec.UNSPECIFIED is 0, the same as an unspecified spec of size 0, so the top
            // panel takes its full natural height whatever space is left.
            topPanel.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED)
            usedHeight += topPanel.measuredHeight
            childState = View.combineMeasuredStates(childState, topPanel.measuredState)
        }
        if (buttonPanel != null) {
            buttonPanel.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED)
            // Only the minimum height is reserved here, and buttonWantsHeight is the rest the
            // panel would like. A panel measured at 120 with a minimum of 56 wants 64 more.
            buttonHeight = measureMinimumHeightOf(buttonPanel)
            buttonWantsHeight = buttonPanel.measuredHeight - buttonHeight
            usedHeight += buttonHeight
            childState = View.combineMeasuredStates(childState, buttonPanel.measuredState)
        }
        if (middlePanel != null) {
            // The middle panel gets the space left after padding, the top panel and the minimum
            // buttons, clamped at 0, in the parent's mode. An unspecified parent leaves it
            // unbounded.
            val scrollSpec = if (heightMode == MeasureSpec.UNSPECIFIED) {
                MeasureSpec.UNSPECIFIED
            } else {
                MeasureSpec.makeMeasureSpec(
                    0.coerceAtLeast(
                        heightSize - usedHeight
                    ),
                    heightMode
                )
            }
            middlePanel.measure(widthMeasureSpec, scrollSpec)
            middleHeight = middlePanel.measuredHeight
            usedHeight += middleHeight
            childState = View.combineMeasuredStates(childState, middlePanel.measuredState)
        }
        // This is negative when the panels already exceed heightSize, and then neither growth step
        // below runs.
        var remainingHeight = heightSize - usedHeight
        if (buttonPanel != null) {
            var originalHeight = usedHeight - buttonHeight
            // Surplus goes to the buttons first. With 40 px left and 64 wanted, the buttons grow
            // by 40 and the middle gets nothing. With 100 left, the buttons take 64 and 36 remain
            // for the middle.
            val addHeight: Int = remainingHeight.coerceAtMost(buttonWantsHeight)
            if (addHeight > 0) {
                remainingHeight -= addHeight
                buttonHeight += addHeight
            }
            // The button panel is remeasured at an exact height even when nothing was added, so it
            // ends at its reserved minimum when space is short. usedHeight then swaps the reserved
            // height for the measured one.
            buttonPanel.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY))
            usedHeight = originalHeight + buttonPanel.measuredHeight
            childState = View.combineMeasuredStates(childState, buttonPanel.measuredState)
        }
        if (middlePanel != null && remainingHeight > 0) {
            val originalHeight = usedHeight - middleHeight
            middleHeight += remainingHeight
            // The leftover is added in the parent's mode, so under AT_MOST the middle panel may
            // still measure smaller than offered.
            middlePanel.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(middleHeight, heightMode))
            usedHeight = originalHeight + middlePanel.measuredHeight
            childState = View.combineMeasuredStates(childState, middlePanel.measuredState)
        }

        // Compute desired width as maximum child width
        var maxWidth = 0
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view.visibility == GONE) {
                continue
            }
            maxWidth = maxWidth.coerceAtLeast(view.measuredWidth)
        }
        // Only the width carries the combined child state. The height is resolved with no state,
        // so a too-small height is not reported to the parent.
        setMeasuredDimension(
            View.resolveSizeAndState(
                maxWidth + paddingLeft + paddingRight, widthMeasureSpec,
                childState
            ),
            View.resolveSizeAndState(usedHeight, heightMeasureSpec, 0)
        )
        // With an exact width every child already saw that width. Otherwise MATCH_PARENT children
        // are remeasured to the width just resolved.
        if (widthMode != MeasureSpec.EXACTLY) {
            forceUniformWidth(childCount, heightMeasureSpec)
        }
        return true
    }

    private fun forceUniformWidth(count: Int, heightMeasureSpec: Int) {
        // Pretend that the linear layout has an exact size.
        val uniformMeasureSpec = MeasureSpec.makeMeasureSpec(
            measuredWidth,
            MeasureSpec.EXACTLY
        )
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                val lp = child.layoutParams as LayoutParams
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // Temporarily force children to reuse their old measured
                    // height.
                    val oldHeight = lp.height
                    lp.height = child.measuredHeight
                    // Remeasure with new dimensions.
                    measureChildWithMargins(
                        child, uniformMeasureSpec, 0,
                        heightMeasureSpec,  /* heightUsed= */0
                    )
                    // Restoring the old value keeps the forced height out of later measure passes.
                    lp.height = oldHeight
                }
            }
        }
    }

    private fun setChildFrame(
        child: View,
        left: Int, top: Int, width: Int, height: Int
    ) {
        child.layout(left, top, left + width, top + height)
    }

    /**
     * Each child is placed below the previous one from its measured size. The layout's vertical
     * gravity moves the whole stack, and each child's horizontal gravity places it within the
     * padded width.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val paddingLeft = paddingLeft
        val width = r - l
        val right = width - paddingRight
        val childSpace = width - paddingLeft - paddingRight
        val totalLength = measuredHeight
        val count = childCount
        val gravity = gravity
        val majorGravity = gravity and Gravity.VERTICAL_GRAVITY_MASK
        val minorGravity = gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
        // totalLength is the whole measured height, padding included. With CENTER_VERTICAL, a
        // height of 800 and a measured height of 600, the first child starts at paddingTop + 100.
        var y = when (majorGravity) {
            Gravity.BOTTOM -> paddingTop + b - t - totalLength
            Gravity.CENTER_VERTICAL -> paddingTop + (b - t - totalLength) / 2
            else -> paddingTop // TOP
        }
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child != null && child.visibility != GONE) {
                val childWidth = child.measuredWidth
                val childHeight = child.measuredHeight
                val lp = child.layoutParams as LayoutParams
                var gravity = lp.gravity
                // A negative child gravity means it is unset, so the layout's horizontal gravity
                // applies.
                if (gravity < 0) {
                    gravity = minorGravity
                }
                val layoutDirection = ViewCompat.getLayoutDirection(
                    this
                )
                // Resolves START and END to LEFT or RIGHT for the current layout direction.
                val absoluteGravity = GravityCompat.getAbsoluteGravity(
                    gravity,
                    layoutDirection
                )
                val x: Int = when (absoluteGravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                    // Centering shifts by the full margin difference. With childSpace 300, width
                    // 100 and leftMargin 10, x is paddingLeft + 110.
                    Gravity.CENTER_HORIZONTAL -> paddingLeft + (childSpace - childWidth) / 2 + lp.leftMargin - lp.rightMargin
                    Gravity.RIGHT -> right - childWidth - lp.rightMargin
                    Gravity.LEFT -> paddingLeft + lp.leftMargin
                    else -> paddingLeft + lp.leftMargin
                }
                // Margins add to the running y, so each child starts below the previous child's
                // bottom margin.
                y += lp.topMargin
                setChildFrame(child, x, y, childWidth, childHeight)
                y += childHeight + lp.bottomMargin
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Falls back to the default measurement whenever measureDialogContent rejects the
        // children.
        if (!measureDialogContent(widthMeasureSpec, heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun setBackgroundResource(resId: Int) {
        // Doesn't call super, so the helper alone applies the resource.
        backgroundDelegate.applyBackgroundResource(resId)
    }

    companion object {
        // Uses the view's own minimum height, else that of its single child.
        private fun measureMinimumHeightOf(view: View): Int {
            // Returns the first positive minimum found down a chain of single-child ViewGroups,
            // otherwise 0. A wrapper whose only child sets a 56 px minimum yields 56.
            val minHeight: Int = ViewCompat.getMinimumHeight(view)
            if (minHeight > 0) {
                return minHeight
            }
            if (view is ViewGroup && view.getChildCount() == 1) {
                return measureMinimumHeightOf(view.getChildAt(0))
            }
            return 0
        }
    }
}
