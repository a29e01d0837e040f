/*
 * Watches global layout changes to tell whether the soft keyboard is showing. It compares the root
 * view's height with the visible window frame. It acts only when that state changes. On a change
 * to showing, it posts a delayed scroll of the message list to position 0, which is skipped while
 * an emoji pick is pending or the fragment is in reply mode.
 */
package app.community.fragments

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import common.LogTag

class KeyboardVisibilityListener(
    private val activityRootView: View,
    private val fragment: MessageFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 48 + 100 = 148 dp; a height gap at least this large counts as the keyboard being open.
     */
    private val SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 48 + DP_THRESHOLD
    private var isKeyboardShowing = false
    private val delayMillis = 100L
    private val rect = Rect()

    override fun onGlobalLayout() {
        // Converts 148 dp to pixels with the screen density, so at density 2.0 the threshold is
        // 296 px.
        val heightDiff = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD.toFloat(),
            activityRootView.resources.displayMetrics
        )

        activityRootView.getWindowVisibleDisplayFrame(rect)
        val currentHeightDiff: Float =
            (activityRootView.rootView.height - (rect.bottom - rect.top)).toFloat()
        val isShowing = currentHeightDiff >= heightDiff
        if (isShowing == isKeyboardShowing) {
            //If the state of the soft keyboard did not change, do nothing.
            //This also avoids duplicate calls to scrollToTop().
            if (isKeyboardShowing) {
                Log.i("Keyboard state", "Ignoring global layout change...")
            }
            return
        }

        isKeyboardShowing = isShowing
        // The scroll is posted 100 ms later on the main looper; a change to hidden only updates
        // the flag and logs.
        if (isKeyboardShowing) {
            //Scroll to top.
            Handler(Looper.getMainLooper()).postDelayed({ scrollToTop(fragment) }, delayMillis)
        }
        Log.d(LogTag.tagOf(this), "onGlobalLayout: $isKeyboardShowing")
    }

    companion object {
        //Dip threshold to make sure the keyboard is shown on all sizes of screens.
        private const val DP_THRESHOLD = 100

        private fun scrollToTop(fragment: MessageFragment) {
            if (!fragment.isEmojiPickerPending() && !fragment.isReplyMode()) {
                fragment.binding.rvMessages.scrollToPosition(0)
            }

            // The pending-emoji flag is cleared whether or not the scroll happened, so it
            // suppresses only one scroll.
            fragment.setEmojiPickerPending(false)
        }
    }

}
