// Stand-in for the WebRTC voice-activity-detector library (VadWebRTC), which no served registry
// has: a plain energy detector over frames of the given size, with a stricter threshold for each
// more aggressive mode.
package com.renronor.vad.webrtc

import com.renronor.vad.webrtc.config.FrameSize
import com.renronor.vad.webrtc.config.Mode
import com.renronor.vad.webrtc.config.SampleRate
import kotlin.math.sqrt

class VadWebRTC(
    val sampleRate: SampleRate,
    val frameSize: FrameSize,
    val mode: Mode,
) {
    private val threshold = 0.01 + 0.01 * mode.value

    /** True when any whole frame of [audio] (samples in -1..1) is loud enough to be speech. */
    fun isSpeech(audio: FloatArray): Boolean {
        val size = frameSize.value
        var start = 0
        while (start + size <= audio.size) {
            var sum = 0.0
            for (i in start until start + size) sum += audio[i] * audio[i]
            if (sqrt(sum / size) >= threshold) return true
            start += size
        }
        return false
    }
}
