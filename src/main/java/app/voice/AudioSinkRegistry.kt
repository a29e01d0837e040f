/*
 * Fans out each block of recorded audio from the WebRTC audio device module to every registered
 * AudioTrackSink. Adding, removing and delivering are all synchronized on this object. Once
 * removeSink returns, that sink gets no more calls, and sinks run on the delivering thread.
 */
package app.voice

import android.media.AudioFormat
import android.os.SystemClock
import java.nio.ByteBuffer
import realtimekit.org.webrtc.AudioTrackSink
import realtimekit.org.webrtc.audio.JavaAudioDeviceModule
import realtimekit.org.webrtc.audio.JavaAudioDeviceModule.AudioSamples

object AudioSinkRegistry :
    JavaAudioDeviceModule.SamplesReadyCallback {

    /**
     * Because this is a set, registering the same sink twice still gives one delivery.
     */
    private val sinks = mutableSetOf<AudioTrackSink>()

    private val AudioSamples.bytesPerSample: Int
        get() = when (audioFormat) {
            AudioFormat.ENCODING_DEFAULT, AudioFormat.ENCODING_PCM_16BIT -> 2
            AudioFormat.ENCODING_PCM_8BIT -> 1
            AudioFormat.ENCODING_PCM_FLOAT -> 4
            AudioFormat.ENCODING_IEC61937 -> 2
            else -> throw IllegalArgumentException("Bad audio format $audioFormat")
        }

    @Synchronized
    fun addSink(sink: AudioTrackSink) {
        sinks += sink
    }

    @Synchronized
    fun removeSink(sink: AudioTrackSink) {
        sinks -= sink
    }

    @Synchronized
    override fun onWebRtcAudioRecordSamplesReady(audioSamples: AudioSamples) {

        val bitsPerSample = audioSamples.bytesPerSample * 8

        // Computed as sampleRate / 100. For example, 48000 Hz gives 480 frames.
        val numOfFrames = audioSamples.sampleRate / 100

        // This is milliseconds since boot, not wall-clock time.
        val absoluteCaptureTimestampMs = SystemClock.elapsedRealtime()

        // Each sink gets its own ByteBuffer, so its position and byte order are its own. All of
        // them wrap the same byte array.
        sinks.forEach {
            it.onData(
                ByteBuffer.wrap(audioSamples.data),
                bitsPerSample,
                audioSamples.sampleRate,
                audioSamples.channelCount,
                numOfFrames,
                absoluteCaptureTimestampMs
            )
        }
    }
}
