// Stand-in for the WebRTC engine's Android audio device module (relocated libwebrtc; a device
// engine that is not rebuilt here): holds the capture settings it was built with and the
// recorded-samples callback; no audio is captured.
package realtimekit.org.webrtc.audio

import android.content.Context

class JavaAudioDeviceModule private constructor(
    val context: Context,
    val useHardwareAcousticEchoCanceler: Boolean,
    val useHardwareNoiseSuppressor: Boolean,
    val samplesReadyCallback: SamplesReadyCallback?,
    val audioSource: Int,
) {
    /** Told of every block of samples the microphone records. */
    interface SamplesReadyCallback {
        fun onWebRtcAudioRecordSamplesReady(audioSamples: AudioSamples)
    }

    /** One block of recorded PCM: its android.media.AudioFormat encoding, channels, rate and bytes. */
    class AudioSamples(val audioFormat: Int, val channelCount: Int, val sampleRate: Int, val data: ByteArray)

    class Builder internal constructor(private val context: Context) {
        private var echoCanceler = false
        private var noiseSuppressor = false
        private var callback: SamplesReadyCallback? = null
        private var audioSource = 0

        fun setUseHardwareAcousticEchoCanceler(enabled: Boolean) = apply { echoCanceler = enabled }
        fun setUseHardwareNoiseSuppressor(enabled: Boolean) = apply { noiseSuppressor = enabled }
        fun setSamplesReadyCallback(callback: SamplesReadyCallback) = apply { this.callback = callback }
        fun setAudioSource(source: Int) = apply { audioSource = source }
        fun createAudioDeviceModule() =
            JavaAudioDeviceModule(context, echoCanceler, noiseSuppressor, callback, audioSource)
    }

    companion object {
        fun builder(context: Context) = Builder(context)
    }
}
