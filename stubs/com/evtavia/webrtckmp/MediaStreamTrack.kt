// Stand-in for the vendored WebRTC wrapper (com.evtavia.webrtckmp over the relocated libwebrtc; a
// camera/microphone engine that is not rebuilt here): tracks are state holders, no media flows.
package com.evtavia.webrtckmp

/** One local or remote track: on/off, and live until stopped. */
interface MediaStreamTrack {
    var enabled: Boolean
    val readyState: MediaStreamTrackState

    fun stop()
}

/** A track's lifecycle: Live until it is stopped, then Ended. */
sealed class MediaStreamTrackState {
    object Live : MediaStreamTrackState()
    object Ended : MediaStreamTrackState()
}

/** The shared state of the stand-in tracks. */
abstract class LocalTrack : MediaStreamTrack {
    override var enabled: Boolean = true
    override var readyState: MediaStreamTrackState = MediaStreamTrackState.Live

    override fun stop() {
        enabled = false
        readyState = MediaStreamTrackState.Ended
    }
}

class AudioStreamTrack : LocalTrack()

/** A camera or screen track; the camera in use is the one last switched to. */
class VideoStreamTrack(var deviceId: String?) : LocalTrack() {
    suspend fun switchCamera(deviceId: String?) {
        this.deviceId = deviceId
    }
}
