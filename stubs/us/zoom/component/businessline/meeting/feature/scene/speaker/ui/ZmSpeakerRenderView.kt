// Stand-in for the native renderer of the active speaker's video (not available): keeps the
// stream it shows and draws no video.
package us.zoom.component.businessline.meeting.feature.scene.speaker.ui

import android.content.Context
import com.belrozo.videobox.view.video.VideoRenderer
import us.zoom.proguard.SpeakerStream

class ZmSpeakerRenderView(context: Context) : VideoRenderer(context) {
    var currentStreamID: SpeakerStream? = null
        private set
    var roundRadius: Float = 0f
        private set

    fun setRoundRadius(radius: Float) {
        roundRadius = radius
    }

    fun setStream(stream: SpeakerStream) {
        currentStreamID = stream
    }
}
