// Stand-in for the native renderer of the video stripe (not available): keeps the page and the
// streams it shows and draws no video.
package us.zoom.component.businessline.meeting.feature.scene.speaker.ui

import android.content.Context
import com.belrozo.videobox.view.video.VideoRenderer
import us.zoom.proguard.SpeakerStream

class ZmStripeRenderView(context: Context) : VideoRenderer(context) {
    var pageIndex: Int = 0
        private set
    var streams: List<SpeakerStream> = emptyList()
        private set

    fun setStreams(pageIndex: Int, streams: List<SpeakerStream>, onPageChanged: (Int) -> Unit) {
        updateStreams(pageIndex, streams)
    }

    fun updateStreams(pageIndex: Int, streams: List<SpeakerStream>) {
        this.pageIndex = pageIndex
        this.streams = streams
    }
}
