// Stand-in for the PT app core's generated protocol messages (the .proto files are not available).
package com.belrozo.videobox.ptapp

object PTAppProtos {
    class DownloadedLocalFileInfo(val path: String)
    class DownloadedLocalFileInfoList(val fileInfoList: List<DownloadedLocalFileInfo>)
}
