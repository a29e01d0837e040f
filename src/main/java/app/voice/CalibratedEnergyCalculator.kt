/*
 * Scores a frame of float samples from 0 to 10. It takes the frame's RMS, subtracts a background
 * level learned from 30 quiet frames, and applies log10. The result is rescaled between the lowest
 * and highest log values this instance has seen, so each score depends on every earlier frame.
 */
package app.voice

import observability.MeetingLogger
import kotlin.math.log10
import kotlin.math.sqrt

class CalibratedEnergyCalculator : EnergyCalculator {
    private var backgroundEnergy: Double = 0.0
    private var calibrated: Boolean = false
    private var calibrationRemaining: Int = CALIBRATION_FRAMES
    private val calibrationSamples = mutableListOf<Double>()

    /**
     * Running extremes of log energy. They are never reset.
     */
    private var minEnergy: Double = Double.MAX_VALUE
    private var maxEnergy: Double = -Double.MAX_VALUE

    // Averages quiet frames to estimate the background noise level.
    private fun calibrate(energy: Double) {
        if (!calibrated) {
            // Only frames with an RMS from 1e-5 to 0.01 count down. A stream that is always louder
            // never finishes calibrating.
            if (energy in 1e-5..0.01) {
                calibrationSamples.add(energy)
                calibrationRemaining--
            }

            if (calibrationRemaining <= 0) {
                // The list holds 30 entries by now, so the average is defined.
                backgroundEnergy = calibrationSamples
                    .average()
                    .coerceAtLeast(1e-5)

                calibrated = true

                MeetingLogger.debug("Calibrated Background Energy: $backgroundEnergy")
            }
        }
    }

    override fun calculate(samples: FloatArray): Double {
        var sumSquares = 0.0
        for (sample in samples) sumSquares += (sample * sample).toDouble()

        // An empty array gives 0/0, which is NaN.
        val rawEnergy = sqrt(sumSquares / samples.size)

        calibrate(rawEnergy)

        // The 1e-5 floor keeps log10 finite, at no less than -5.
        val adjusted = if (calibrated) {
            (rawEnergy - backgroundEnergy).coerceAtLeast(1e-5)
        } else {
            rawEnergy.coerceAtLeast(1e-5)
        }

        val logEnergy = log10(adjusted)

        if (logEnergy < minEnergy) minEnergy = logEnergy
        if (logEnergy > maxEnergy) maxEnergy = logEnergy

        // With min -5 and max -1, a log energy of -3 scores (2/4)*10 = 5. The first frame has min
        // equal to max and scores 0.
        val normalized = if (maxEnergy != minEnergy) {
            ((logEnergy - minEnergy) / (maxEnergy - minEnergy)) * 10
        } else {
            0.0
        }

        return normalized
    }

    companion object {
        private const val CALIBRATION_FRAMES = 30
    }
}
