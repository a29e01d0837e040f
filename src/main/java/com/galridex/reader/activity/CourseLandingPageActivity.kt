package com.galridex.reader.activity

import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import ga.KeyboardCallback

/**
 * Only holds the nested layout listeners below.
 */
class CourseLandingPageActivity {
    class KeyboardVisibilityListener(
        private val view: View,
        private val callback: KeyboardCallback
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        private val minHeight = 100
        /**
         * The threshold is 148 dp. At density 2.0 that is 296 px.
         */
        private val threshold = minHeight + 48
        private val visibleFrame = android.graphics.Rect()
        private var keyboardShown = false

        override fun onGlobalLayout() {
            val heightThreshold = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, threshold.toFloat(), view.resources.displayMetrics
            ).toInt()

            view.getWindowVisibleDisplayFrame(visibleFrame)
            val rootHeight = view.rootView.height
            // Root height minus visible frame height. For example, 2000 − 1600 = 400 px, and 400 ≥
            // 296 counts as keyboard shown.
            val keyboardHeight = rootHeight - visibleFrame.height()

            val keyboardVisible = keyboardHeight >= heightThreshold

            // The callback fires only on a change, not on every layout pass.
            if (keyboardVisible == keyboardShown) return
            keyboardShown = keyboardVisible
            callback.onKeyboardVisibilityChanged(keyboardVisible)
        }
    }

    class TextLayoutListener(
        private val textView: TextView,
        private val lineCount: Int,
        private val colorCode: String,
        private val otherActivity: CourseLandingPageActivity,
        private val showMoreText: Boolean
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removed first, because setting the text below triggers another layout that would run
            // this again.
            textView.viewTreeObserver.removeGlobalOnLayoutListener(this)

            if (lineCount == 0) {
                val lineEnd = textView.layout.getLineEnd(0)
                // Keeps the first line minus colorCode.length − 1 chars, then appends " " +
                // colorCode. For example, lineEnd 40 with a length-10 colorCode keeps 31 chars.
                val text = textView.text.subSequence(0, lineEnd - colorCode.length + 1).toString() + " $colorCode"
                textView.text = text
                textView.movementMethod = LinkMovementMethod.getInstance()
                // The combined string is parsed as HTML, so markup in colorCode is rendered rather
                // than shown as text.
                val sp = Html.fromHtml(textView.text.toString())
                textView.setText(
                    otherActivity.addReadMoreSpan(
                        sp, textView, lineCount, colorCode, showMoreText
                    ),
                    TextView.BufferType.SPANNABLE
                )
            } else if (lineCount > 0 && textView.lineCount >= lineCount) {
                // Applies only when the text reaches at least lineCount lines; it is cut at the
                // end of line number lineCount.
                val lineEnd = textView.layout.getLineEnd(lineCount - 1)
                val text = textView.text.subSequence(0, lineEnd - colorCode.length + 1).toString() + " $colorCode"
                textView.text = text
                textView.movementMethod = LinkMovementMethod.getInstance()
                val sp = Html.fromHtml(textView.text.toString())
                textView.setText(
                    otherActivity.addReadMoreSpan(
                        sp, textView, lineCount, colorCode, showMoreText
                    ),
                    TextView.BufferType.SPANNABLE
                )
            } else {
                // Text shorter than lineCount keeps everything. Here the char offset lineEnd, not
                // lineCount, is passed to addReadMoreSpan.
                val lineEnd = textView.layout.getLineEnd(textView.layout.lineCount - 1)
                val text = textView.text.subSequence(0, lineEnd).toString() + " $colorCode"
                textView.text = text
                textView.movementMethod = LinkMovementMethod.getInstance()
                val sp = Html.fromHtml(textView.text.toString())
                textView.setText(
                    otherActivity.addReadMoreSpan(
                        sp, textView, lineEnd, colorCode, showMoreText
                    ),
                    TextView.BufferType.SPANNABLE
                )
            }

        }
    }
}
