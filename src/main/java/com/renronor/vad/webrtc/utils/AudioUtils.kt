/*
 * Converts audio to 16-bit samples, either from little-endian byte pairs or from floats scaled by
 * 32767, and counts frames.
 */
package com.renronor.vad.webrtc.utils

object AudioUtils {

    fun toShortArray(audio: ByteArray): ShortArray {
        val output = ShortArray(audio.size / 2)
        var offset = 0
        (output.indices).forEach {
            val first = (audio[offset++].toInt() and 0xFF).toShort()
            // The high byte keeps its sign; for example, bytes 0x34 and 0x12 give 0x1234.
            val second = (audio[offset++].toInt() shl 8).toShort()
            output[it] = (first + second).toShort()
        }

        return output
    }

    fun toShortArray(audio: FloatArray): ShortArray {
        val output = ShortArray(audio.size)
        var i = 0
        while (i < audio.size) {
            output[i] = (audio.get(i) * 32767).toInt().toShort()
            i++
        }
        return output
    }

    fun getFramesCount(sampleRate: Int, frameSize: Int, audioLength: Int): Int {
        // For example, 16000 Hz and frameSize 320 give 320 / 16 = 20, so an audioLength of 100
        // gives 5.
        val mSize = frameSize / (sampleRate / 1000)
        return audioLength / mSize
    }
}
