package app.html

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlUtils {
    fun fromHtml(html: String, flags: Int): Spanned = HtmlCompat.fromHtml(html, flags)

    /** Turns character references such as "&#x1F600;" into the characters they name. */
    fun unescapeHtml(text: String): String = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
}
