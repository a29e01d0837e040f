// Stand-in for the Fetch2 download library (not served by the registry): one file to fetch from a URL.
package fetch

import app.download.model.Extras

class DownloadRequest(val url: String, val file: String) {
    val id: Int = (url + file).hashCode()
    var priority: Priority = Priority.NORMAL
    var networkType: NetworkType = NetworkType.ALL
    var tag: String? = null
    var extras: Extras = Extras.EMPTY
}
