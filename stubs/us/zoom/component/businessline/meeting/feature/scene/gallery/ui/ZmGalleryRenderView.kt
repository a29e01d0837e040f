// Stand-in for the native renderer of the gallery grid (not available): keeps the page and the
// streams it shows and draws no video.
package us.zoom.component.businessline.meeting.feature.scene.gallery.ui

import android.content.Context
import com.belrozo.videobox.view.video.VideoRenderer
import us.zoom.proguard.StreamInfo

class ZmGalleryRenderView(context: Context) : VideoRenderer(context) {
    var pageIndex: Int = 0
        private set
    var streams: List<StreamInfo> = emptyList()
        private set

    fun setPageData(pageIndex: Int, streams: List<StreamInfo>, onPageChanged: (Int) -> Unit) {
        updatePageData(pageIndex, streams)
    }

    fun updatePageData(pageIndex: Int, streams: List<StreamInfo>) {
        this.pageIndex = pageIndex
        this.streams = streams
    }
}
