// Stand-in for the vendored WebRTC wrapper (com.evtavia.webrtckmp over the relocated libwebrtc; a
// camera/microphone engine that is not rebuilt here): tracks are state holders, no media flows.
package com.evtavia.webrtckmp

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import java.util.UUID

/** One local or remote track: on/off, and live until stopped. */
interface MediaStreamTrack {
    val id: String
    val kind: MediaStreamTrackKind
    var enabled: Boolean
    val readyState: MediaStreamTrackState

    /** Emits once when the track ends. */
    val onEnded: Flow<Unit>

    fun stop()
}

/** A track's lifecycle: Live until it is stopped, then Ended. */
sealed class MediaStreamTrackState {
    object Live : MediaStreamTrackState()
    object Ended : MediaStreamTrackState()
}

/** The shared state of the stand-in tracks. */
abstract class LocalTrack(override val id: String, override val kind: MediaStreamTrackKind) : MediaStreamTrack {
    override var enabled: Boolean = true
    private val state = MutableStateFlow<MediaStreamTrackState>(MediaStreamTrackState.Live)
    override val readyState: MediaStreamTrackState get() = state.value
    override val onEnded: Flow<Unit> = state.filter { it == MediaStreamTrackState.Ended }.map { }

    override fun stop() {
        enabled = false
        state.value = MediaStreamTrackState.Ended
    }
}

class AudioStreamTrack(id: String = UUID.randomUUID().toString()) : LocalTrack(id, MediaStreamTrackKind.Audio)

/** A camera, screen or received video track; the camera in use is the one last switched to. */
class VideoStreamTrack(var deviceId: String?, id: String = UUID.randomUUID().toString()) : LocalTrack(id, MediaStreamTrackKind.Video) {
    /** The engine's track that renderers attach to. */
    val native = realtimekit.org.webrtc.VideoTrack(id)

    suspend fun switchCamera(deviceId: String?) {
        this.deviceId = deviceId
    }
}
