// Stand-in for the WebRTC engine's audio consumer (relocated libwebrtc; a device engine that is not
// rebuilt here): receives each block of captured audio samples.
package realtimekit.org.webrtc

import java.nio.ByteBuffer

interface AudioTrackSink {
    fun onData(
        buffer: ByteBuffer?,
        bitsPerSample: Int,
        sampleRate: Int,
        numOfChannels: Int,
        numOfFrames: Int,
        absoluteCaptureTimestampMs: Long,
    )
}
