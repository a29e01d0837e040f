// Stand-in for the Fetch2 download library (not served by the registry): the downloader's settings.
package app.meeting.fetch

import android.content.Context

class FetcherConfiguration private constructor(
    val context: Context, val concurrentDownloads: Int, val loggingEnabled: Boolean, val progressInterval: Long
) {
    class Builder(context: Context) {
        private val context = context.applicationContext ?: context
        private var concurrentDownloads = 1
        private var loggingEnabled = false
        private var progressInterval = 2000L

        /**
         * Negatives pass here; Fetch2 throws on a concurrent limit or progress interval below 0.
         */
        fun setConcurrentDownloads(count: Int) = apply { concurrentDownloads = count }
        fun setLoggingEnabled(enabled: Boolean) = apply { loggingEnabled = enabled }
        fun setProgressInterval(millis: Long) = apply { progressInterval = millis }
        fun build() = FetcherConfiguration(context, concurrentDownloads, loggingEnabled, progressInterval)
    }
}
