// Stand-in for the Fetch2 download library (not served by the registry): a byte range of a download.
package app.download.model

import android.os.Parcelable
import java.io.Serializable

interface DownloadBlock : Parcelable, Serializable {
    val downloadId: Int
    val blockPosition: Int
    val startByte: Long
    val endByte: Long
    val downloadedBytes: Long
}
