package us.zoom.libtools.helper

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Tells a drag from a click. A drag starts once the pointer moves past the touch slop; its
 * positions are reported as offsets from where the pointer went down. A release without a drag
 * is a click at the release point.
 */
class ZmGestureDetector(context: Context) {
    open class SimpleGestureListener {
        open fun onDragBegan(x: Float, y: Float) {}
        open fun onDragging(x: Float, y: Float, dx: Float, dy: Float) {}
        open fun onClick(x: Float, y: Float) {}
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var listener: SimpleGestureListener? = null
    private var longPressEnabled = true
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    fun setOnGestureListener(listener: SimpleGestureListener?) {
        this.listener = listener
    }

    fun setLongPressEnabled(enabled: Boolean) {
        longPressEnabled = enabled
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        val l = listener ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX; downY = event.rawY
                lastX = downX; lastY = downY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && (abs(event.rawX - downX) > touchSlop || abs(event.rawY - downY) > touchSlop)) {
                    dragging = true
                    l.onDragBegan(downX, downY)
                }
                if (dragging) {
                    l.onDragging(event.rawX - downX, event.rawY - downY, event.rawX - lastX, event.rawY - lastY)
                }
                lastX = event.rawX; lastY = event.rawY
            }
            MotionEvent.ACTION_UP -> if (!dragging) l.onClick(event.x, event.y)
        }
        return true
    }
}
