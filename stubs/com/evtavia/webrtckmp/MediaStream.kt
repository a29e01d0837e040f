// Stand-in for the vendored WebRTC wrapper (com.evtavia.webrtckmp over the relocated libwebrtc; a
// camera/microphone engine that is not rebuilt here): tracks are state holders, no media flows.
package com.evtavia.webrtckmp

import java.util.UUID

/** The tracks one capture request gave, or a remote stream by its id. */
class MediaStream(val audioTracks: List<AudioStreamTrack>, val videoTracks: List<VideoStreamTrack>, val id: String = UUID.randomUUID().toString()) {
    /** Stops every track of the stream. */
    fun release() {
        audioTracks.forEach { it.stop() }
        videoTracks.forEach { it.stop() }
    }
}
