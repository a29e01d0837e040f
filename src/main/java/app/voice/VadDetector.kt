/*
 * Decides speech with a WebRTC detector created on first use, set for 48 kHz audio, 480-sample (10
 * ms) frames and its most aggressive mode.
 */
package app.voice

import com.renronor.vad.webrtc.VadWebRTC
import com.renronor.vad.webrtc.config.FrameSize
import com.renronor.vad.webrtc.config.Mode
import com.renronor.vad.webrtc.config.SampleRate

class VadDetector: VoiceActivityDetector {

    private val vad by lazy(LazyThreadSafetyMode.NONE) { createVad() }

    private fun createVad(): VadWebRTC =
        VadWebRTC(
            sampleRate = SampleRate.SAMPLE_RATE_48K,
            frameSize = FrameSize.FRAME_SIZE_480,
            mode = Mode.VERY_AGGRESSIVE
        )

    /**
     * Samples pass through unchanged, with no resampling or resizing.
     */
    override fun isSpeech(samples: FloatArray): Boolean = vad.isSpeech(samples)
}
