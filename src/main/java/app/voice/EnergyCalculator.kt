package app.voice

/** Turns a frame of audio samples into the energy level that voice detection compares. */
interface EnergyCalculator {
    fun calculate(samples: FloatArray): Double
}
