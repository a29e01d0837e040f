/*
 * Mostly stateless formatting, media and navigation helpers, alongside a small shared state: the
 * application context stored by setup or initialize, and the selected entity and channel. The
 * paired get/set functions and the current* functions read and write that shared state. Dates go
 * through parseDate, which accepts epoch milliseconds or one of two UTC ISO forms, and the format
 * wrappers turn a failed parse into an empty string. The two media helpers each open a
 * MediaMetadataRetriever, turn any exception into a fallback value and release the retriever in
 * finally.
 */
package app.attachment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.community.activities.ResourceWebViewActivity
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.Entity
import com.galridex.reader.community.Member
import io.socket.client.Ack
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Formatting, media and selection helpers shared by the community screens. */
object ChannelUtils {
    private const val TAG = "ChannelUtils"
    /**
     * The patterns are tried in order, first with milliseconds and then without. Both need a
     * literal Z suffix.
     */
    private val isoFormats = listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'")

    /**
     * Holds the application context rather than the context passed in, so keeping it in this
     * object does not keep an activity alive.
     */
    private var appContext: Context? = null
    private var selectedEntity: Entity? = null
    private var selectedChannel: ChannelModel? = null

    fun setup(context: Context) {
        appContext = context.applicationContext
    }

    fun initialize(context: Context) = setup(context)

    fun getSelectedEntity(): Entity? = selectedEntity

    fun setSelectedEntity(entity: Entity?) {
        selectedEntity = entity
    }

    fun getSelectedChannel(): ChannelModel? = selectedChannel

    fun setSelectedChannel(channel: ChannelModel?) {
        selectedChannel = channel
    }

    fun currentEntity(): Entity? = selectedEntity

    fun currentChannel(): ChannelModel? = selectedChannel

    /**
     * A null channel or a null unreadCount counts as 0 and gives "read". Only a count above zero
     * gives "unread".
     */
    fun getChannelStatus(channel: ChannelModel?): String =
        if ((channel?.unreadCount ?: 0) > 0) "unread" else "read"

    /** The name shown for a member: the name, else first and last name, else the username. */
    fun getDisplayName(member: Member?): String {
        if (member == null) return ""
        if (!member.name.isNullOrBlank()) return member.name
        // Blank names are skipped when joining. For example, firstName "A" with a blank lastName
        // gives "A". If both are blank or null, the result is blank and the username is used, or
        // "" when that is null too.
        val full = getFullName(member)
        return full.ifBlank { member.username ?: "" }
    }

    fun displayName(member: Member?): String = getDisplayName(member)

    fun getFullName(member: Member?): String =
        listOfNotNull(member?.firstName, member?.lastName).filter { it.isNotBlank() }.joinToString(" ")

    /** Turns "1f44d" or "1f469-200d-1f4bb" into the emoji; any other text is kept. */
    fun toEmoji(code: String): CharSequence {
        val parts = code.split("-")
        // The || short-circuits, so toInt(16) runs only on parts that already matched 2 to 6 hex
        // digits. A part like "zz" returns the code unchanged instead of throwing. A code such as
        // "1f469-200d-1f4bb" splits into three parts, each appended as one code point.
        if (parts.any { !it.matches(Regex("[0-9a-fA-F]{2,6}")) || !Character.isValidCodePoint(it.toInt(16)) }) return code
        val sb = StringBuilder()
        parts.forEach { sb.appendCodePoint(it.toInt(16)) }
        return sb.toString()
    }

    fun formatText(text: String?): String? = text?.let { toEmoji(it).toString() }

    /** Message text ready for the markdown renderer: non-breaking spaces of mentions become spaces. */
    fun parseMessageText(text: String?): String? = text?.replace("&nbsp;", " ")

    fun parseDate(value: String?): ParsedDate? {
        if (value.isNullOrEmpty()) return null
        // Text that parses as a Long is taken as epoch milliseconds, so "12345" becomes
        // Date(12345) without trying the patterns.
        value.toLongOrNull()?.let { return ParsedDate(Date(it)) }
        for (pattern in isoFormats) {
            try {
                // Each attempt builds a new SimpleDateFormat, so no formatter is shared between
                // threads, which SimpleDateFormat does not support. Locale.US keeps the digits and
                // separators fixed.
                val format = SimpleDateFormat(pattern, Locale.US)
                format.timeZone = TimeZone.getTimeZone("UTC")
                // parse throws when the text does not fit the pattern. The catch then logs the
                // miss and moves on to the next pattern.
                return ParsedDate(format.parse(value)!!)
            } catch (e: Exception) {
                Log.d(TAG, "parseDate: $value is not $pattern")
            }
        }
        return null
    }

    class ParsedDate(private val date: Date) {
        fun toDate(): Date = date
    }

    /**
     * Parsing uses UTC, but output uses the device's locale and default time zone, so the same
     * instant is shown in local time. Unparseable or null input gives "".
     */
    private fun format(value: String?, pattern: String): String =
        parseDate(value)?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it.toDate()) } ?: ""

    fun formatDate(value: String?): String = format(value, "dd MMM yyyy")

    fun formatTime(value: String?): String = format(value, "hh:mm a")

    fun formatTimestamp(value: String?): String = format(value, "dd MMM yyyy, hh:mm a")

    /** Seconds as m:ss, or h:mm:ss from an hour up. */
    fun formatDuration(seconds: Int): String {
        // For example, 3725 gives h=1, m=2, s=5 and formats as "1:02:05", while 65 gives "1:05".
        // Minutes are not zero-padded when there is no hour part.
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%d:%02d", m, s)
    }

    fun formatFileSize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB")
        var value = bytes / 1024.0
        var unit = 0
        // For example, 1536 gives 1.5 KB. 1048576 starts at 1024.0 KB and is divided once to give
        // "1.0 MB". The loop stops at GB, so larger sizes stay in GB.
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }

    fun formatCount(count: Int): String = if (count == 1) "1 reply" else "$count replies"

    /**
     * HTML becomes plain text with surrounding whitespace trimmed, so "<p>Hi</p>" gives "Hi" and
     * null gives "".
     */
    fun formatDescription(description: String?): String =
        HtmlCompat.fromHtml(description ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

    fun formatChannelId(externalId: String?): String = externalId ?: ""

    /** Length of a local audio or video file in seconds; 0 when it can't be read. */
    fun mediaDuration(context: Context, path: String?): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            // Duration metadata is in milliseconds, and integer division truncates, so 2500 ms
            // gives 2. Missing or non-numeric metadata gives 0.
            retriever.setDataSource(context, uriFromPath(path))
            (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) / 1000
        } catch (e: Exception) {
            Log.d(TAG, "mediaDuration: ${e.message}")
            0L
        } finally {
            retriever.release()
        }
    }

    /** Writes the first frame of a video to the cache and returns its path. */
    fun videoThumbnailPath(context: Context, uri: Uri): String? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            // Returning here still runs finally, so the retriever is released.
            val frame = retriever.frameAtTime ?: return null
            // The timestamp in the name gives each call its own file in the cache directory.
            val file = File(context.cacheDir, "thumb_${System.currentTimeMillis()}.jpg")
            // The frame is written as JPEG at quality 80. use closes the stream even if compress
            // throws.
            FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            file.absolutePath
        } catch (e: Exception) {
            Log.d(TAG, "videoThumbnailPath: ${e.message}")
            null
        } finally {
            retriever.release()
        }
    }

    fun uriFromPath(path: String?): Uri = Uri.fromFile(File(path ?: ""))

    fun showToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Opens a link in the community's resource viewer, which also shows PDFs. */
    fun openUrl(activity: Activity, url: String?) {
        // A null or empty url starts nothing.
        if (url.isNullOrEmpty()) return
        activity.startActivity(Intent(activity, ResourceWebViewActivity::class.java).putExtra("RESOURCE_LINK", url))
    }

    fun openAppSettings(activity: Activity) = activity.openAppSettings()

    fun setDrawableTint(textView: TextView, colorRes: Int) {
        val filter = PorterDuffColorFilter(ContextCompat.getColor(textView.context, colorRes), PorterDuff.Mode.SRC_IN)
        // SRC_IN draws the colour through each drawable's own alpha, so shapes keep their outline.
        // Empty slots in the start, top, end and bottom array are null and are skipped, and all
        // drawables share one filter.
        textView.compoundDrawablesRelative.forEach { it?.colorFilter = filter }
    }

    /** Socket acknowledgement that logs the server's answer. */
    fun actionCallback(): Ack = Ack { args -> Log.d(TAG, "ack: ${args.joinToString()}") }
}
