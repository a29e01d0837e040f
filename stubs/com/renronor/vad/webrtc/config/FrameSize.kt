// Stand-in for the VAD library's frame-size setting (see VadWebRTC): samples per analysed frame.
package com.renronor.vad.webrtc.config

enum class FrameSize(val value: Int) {
    FRAME_SIZE_480(480)
}
