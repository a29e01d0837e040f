// Stand-in for the chat engine's UI callback base class (messenger core library not available).
package us.zoom.zmsg.ptapp

import com.belrozo.videobox.ptapp.PTAppProtos

open class SimpleZoomMessengerUIListener {
    open fun FT_OnQueryDownloadedFileTotalSize(totalSize: Long) {}
    open fun FT_OnCleanDownloadedFilesResult(fileList: PTAppProtos.DownloadedLocalFileInfoList) {}
}
