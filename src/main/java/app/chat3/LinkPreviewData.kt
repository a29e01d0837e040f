package app.chat3

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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

/** A card for one link preview: the page's title, description and address; a tap opens the page. */
@Composable
fun LinkPreviewCard(preview: LinkPreviewData) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, Color.LightGray, RoundedCornerShape(8.dp))
            .clickable {
                val url = preview.url.let { if (Uri.parse(it).scheme.isNullOrEmpty()) "https://$it" else it }
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                }
            }
            .padding(8.dp)
    ) {
        preview.title?.let { Text(it, fontWeight = FontWeight.Bold, fontSize = 13.sp) }
        preview.description?.let { Text(it, fontSize = 12.sp, color = Color.DarkGray) }
        Text(preview.url, fontSize = 11.sp, color = Color.Blue)
    }
}
