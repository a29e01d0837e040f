// Stand-in for the native chat engine's module (the messenger core library is not available).
// No engine runs here, so there is no file content manager and no callback is ever fired.
package us.zoom.zimmsg.module

import us.zoom.zmsg.ptapp.SimpleZoomMessengerUIListener

class MessengerModule private constructor() {
    val messengerUIListenerMgr = ListenerMgr()

    fun getFileContentMgr(): FileContentMgr? = null

    class ListenerMgr {
        private val listeners = mutableListOf<SimpleZoomMessengerUIListener>()
        fun addListener(listener: SimpleZoomMessengerUIListener) { listeners += listener }
        fun removeListener(listener: SimpleZoomMessengerUIListener) { listeners -= listener }
    }

    interface FileContentMgr {
        fun queryDownloadedFilesTotalSize()
        fun queryDownloadedFilesInfo()
        fun cleanupDownloadedFiles()
    }

    companion object {
        private val instance = MessengerModule()
        @JvmStatic fun getInstance() = instance
    }
}
