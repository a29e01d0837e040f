/*
 * Turns a player intent into at most one MediaItem. It returns none when the intent has no data
 * URI; otherwise it returns that URI with its optional mime type and subtitle.
 */
package playback

import android.content.Intent
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem

/** Reads the player intent: the video is its data URI, with the subtitle track its extras name. */
object IntentUtil {
    @JvmStatic
    fun createMediaItemsFromIntent(intent: Intent): List<MediaItem> {
        val uri = intent.data ?: return emptyList()
        val item = MediaItem.Builder().setUri(uri).setMimeType(intent.getStringExtra("mime_type"))
        // A subtitle is attached only when subtitle_uri is present, and it is flagged as the
        // default text track.
        intent.getStringExtra("subtitle_uri")?.let {
            item.setSubtitleConfigurations(listOf(
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(it))
                    .setMimeType(intent.getStringExtra("subtitle_mime_type"))
                    .setLanguage(intent.getStringExtra("subtitle_language"))
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()
            ))
        }
        return listOf(item.build())
    }
}
