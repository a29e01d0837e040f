package us.zoom.proguard

import android.util.AttributeSet
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/**
 * Applies the line height of a text appearance, which TextView itself reads from a text
 * appearance only from API 28.
 */
class TextHelper(private val view: TextView) {

    fun loadAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val a = view.context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textAppearance), defStyleAttr, 0)
        try {
            val resId = a.getResourceId(0, 0)
            if (resId != 0) applyTextAppearance(resId)
        } finally {
            a.recycle()
        }
    }

    fun applyTextAppearance(resId: Int) {
        val a = view.context.obtainStyledAttributes(resId, intArrayOf(android.R.attr.lineHeight))
        try {
            val lineHeight = a.getDimensionPixelSize(0, -1)
            if (lineHeight > 0) TextViewCompat.setLineHeight(view, lineHeight)
        } finally {
            a.recycle()
        }
    }
}
