package us.zoom.proguard

import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources

/**
 * Sets a prism view's background. The view's own setBackgroundResource hands over to this helper,
 * so the helper sets the drawable directly instead of calling back into it.
 */
class BackgroundHelper(private val view: View) {

    fun loadAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val a = view.context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.background), defStyleAttr, 0)
        try {
            val resId = a.getResourceId(0, 0)
            if (resId != 0) applyBackgroundResource(resId)
        } finally {
            a.recycle()
        }
    }

    fun applyBackgroundResource(resId: Int) {
        view.background = if (resId == 0) null else AppCompatResources.getDrawable(view.context, resId)
    }
}
