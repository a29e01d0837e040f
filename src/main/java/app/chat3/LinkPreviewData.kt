package app.chat3

import android.util.Patterns

/** What the server found at a link in a chat message. */
data class LinkPreviewData(val url: String = "", val title: String? = null, val description: String? = null, val image: String? = null)

/** The links to preview. */
data class LinkPreviewRequest(val urls: List<String>)

/** The web addresses in a text, in order. */
fun extractUrls(text: String): List<String> {
    val matcher = Patterns.WEB_URL.matcher(text)
    val urls = ArrayList<String>()
    while (matcher.find()) urls.add(matcher.group())
    return urls
}

/** The text without its web addresses. */
fun removeUrls(text: String) = Patterns.WEB_URL.matcher(text).replaceAll("").trim()
