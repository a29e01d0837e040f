package media

import realtimekit.org.webrtc.VideoSink
import realtimekit.org.webrtc.VideoTrack

/** A participant's camera or screen-share video as the meeting kit holds it: renderers attach here. */
class LocalTrack(val videoTrack: VideoTrack) {
    fun addSink(sink: VideoSink) = videoTrack.addSink(sink)

    fun removeSink(sink: VideoSink) = videoTrack.removeSink(sink)
}
