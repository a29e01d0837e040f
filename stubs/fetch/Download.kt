// Stand-in for the Fetch2 download library (not served by the registry): a request and its state.
package fetch

import app.download.model.Extras
import java.io.File

class Download(val id: Int, val url: String, val file: File, val tag: String?, val extras: Extras) {
    @Volatile var status: DownloadState = DownloadState.QUEUED
    @Volatile var downloaded: Long = 0
    @Volatile var total: Long = -1
    var error: FetchError? = null

    /** Percent done, or -1 while the size is unknown. */
    val progress: Int
        get() = if (total > 0) (downloaded * 100 / total).toInt() else if (status == DownloadState.COMPLETED) 100 else -1
}
