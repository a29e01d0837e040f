package com.galridex.reader.utility

import android.net.Uri
import com.google.android.exoplayer2.offline.DownloadRequest

/**
 * The course item that is being opened in the player, with its description, so the player's
 * description tab can show it.
 */
class DownloadTracker private constructor() {
    private var itemId: String? = null
    private var description: String = ""

    fun track(itemId: String?, courseId: String?, description: String?) {
        this.itemId = itemId
        this.description = description.orEmpty()
    }

    /** The description tracked for the item, or "" when another item or none was tracked. */
    fun getDescription(itemId: String?): String = if (itemId == this.itemId) description else ""

    /** True while the tracked item has no description to show. */
    fun isTrackingEnabled() = description.isBlank()

    /**
     * Offline videos are kept as the app's own downloaded files, not as ExoPlayer downloads, so a
     * stream never has a download request.
     */
    fun getDownloadRequest(uri: Uri?): DownloadRequest? = null

    companion object {
        private val instance = DownloadTracker()
        @JvmStatic fun getInstance() = instance
    }
}
