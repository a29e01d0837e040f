// Stand-in for the vendored WebRTC wrapper (com.evtavia.webrtckmp; a camera/microphone engine that
// is not rebuilt here).
package com.evtavia.webrtckmp

/** Whether a track carries audio or video. */
enum class MediaStreamTrackKind {
    Audio,
    Video,
}
