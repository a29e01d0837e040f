package app.voice

/** Decides whether a block of audio samples holds speech. */
interface VoiceActivityDetector {
    fun isSpeech(samples: FloatArray): Boolean
}
