/*
 * Turns audio pushed through AudioSinkRegistry into a cold Flow of float sample arrays. Each
 * collection of samples() registers its own AudioTrackSink and removes it when the collector is
 * cancelled, so a sink lives only as long as its collector. Each non-null buffer is decoded as
 * 16-bit little-endian PCM.
 */
package app.voice

import observability.MeetingLogger
import realtimekit.org.webrtc.AudioTrackSink
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AudioSamplesSource : SamplesProvider {

    private val callback by lazy(LazyThreadSafetyMode.NONE) { loadCallback() }

    private fun loadCallback(): AudioSinkRegistry = AudioSinkRegistry

    override fun samples(): Flow<FloatArray> = callbackFlow {

        val sink = object : AudioTrackSink {
            override fun onData(
                buffer: ByteBuffer?,
                bitsPerSample: Int,
                sampleRate: Int,
                numOfChannels: Int,
                numOfFrames: Int,
                absoluteCaptureTimestampMs: Long,
            ) {
                if (buffer == null) {
                    MeetingLogger.warn("AudioEnergyCalculator: no audio data found")
                    return
                }

                // trySend never suspends the audio thread. If the channel's buffer is full, the
                // array is dropped and the result is ignored.
                trySend(buffer.toFloatSamples())
            }
        }

        callback.addSink(sink)

        // The flow stays open until cancellation. Removing the sink stops the registry from
        // calling into a closed channel.
        awaitClose {
            callback.removeSink(sink)
        }
    }


    // Converts 16-bit little-endian PCM into floats in [-1, 1).
    private fun ByteBuffer.toFloatSamples(): FloatArray {
        // Each short takes two bytes between the buffer's position and limit. For example, 960
        // bytes give 480 samples, and a trailing odd byte is ignored.
        val shortBuffer = order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val size = shortBuffer.limit()
        val floatArray = FloatArray(size)

        for (i in 0 until size) {
            // Dividing by 32768 maps -32768 to -1.0 and 32767 to about 0.99997.
            floatArray[i] = shortBuffer.get(i) / 32768.0f
        }
        return floatArray
    }
}
