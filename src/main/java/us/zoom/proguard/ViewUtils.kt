/*
 * Static helpers for Java and Kotlin callers: a tablet test at a smallest width of 600dp or more,
 * a visibility setter that ignores null views and skips unchanged values, and null-safe emptiness
 * checks.
 */
package us.zoom.proguard

import android.content.Context
import android.view.View

object ViewUtils {
    @JvmStatic fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic fun setVisibility(view: View?, visibility: Int) {
        if (view != null && view.visibility != visibility) view.visibility = visibility
    }
}

object StringUtils {
    @JvmStatic fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic fun safeString(text: String?): String = text ?: ""
}

object ZmStringUtils {
    @JvmStatic fun isEmptyOrNull(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
