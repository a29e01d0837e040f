// Stand-in for the WebRTC engine's video track (relocated libwebrtc; a camera/device engine that
// is not rebuilt here): a state holder that knows which renderers are attached to it.
package realtimekit.org.webrtc

class VideoTrack(val id: String) {
    private val sinks = LinkedHashSet<VideoSink>()

    fun addSink(sink: VideoSink) {
        sinks.add(sink)
    }

    fun removeSink(sink: VideoSink) {
        sinks.remove(sink)
    }
}
