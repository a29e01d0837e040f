/*
 * Reports a producer's voice activity to the SFU socket on a fixed interval. start() launches one
 * job. Inside it, a child collects frames and updates smoothedEnergy and speaking, and a loop
 * sends the latest values every intervalMs. stop() or a second start() cancels the collector and
 * the loop together.
 */
package app.voice

import app.media.room.SfuSocketHandler
import media.AudioActivityRequest
import observability.MeetingLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ProducerVadMonitor(
    private val producerId: String,
    private val sfuSocketHandler: SfuSocketHandler,
    private val energyCalculator: EnergyCalculator,
    private val samplesProvider: SamplesProvider,
    private val vad: VoiceActivityDetector,
    private val intervalMs: Long = 400,
    private val scope: CoroutineScope
) {
    private var smoothedEnergy = 0.0
    private var speaking = false
    private var wasSpeaking = false

    // Exponential smoothing; reacts fastest when speech stops.
    private fun updateEnergy(samples: FloatArray) {
        val newEnergy = energyCalculator.calculate(samples)
        val isSpeaking = vad.isSpeech(samples)

        // The weight on the new value is 0.3 when speech starts or continues, 0.5 during steady
        // silence and 0.9 when speech stops. For example, at 6 with new energy 2, stopping gives
        // 6*0.1+2*0.9 = 2.4.
        val alpha = if (wasSpeaking != isSpeaking) {
            if (!wasSpeaking) {
                0.3
            } else {
                0.9
            }
        } else if (isSpeaking) {
            0.3
        } else {
            0.5
        }

        smoothedEnergy = (smoothedEnergy * (1 - alpha) + newEnergy * alpha).coerceAtLeast(1e-5)
        // Values held at the floor become exactly 0, so silence reports zero.
        if (smoothedEnergy <= 1e-5) smoothedEnergy = 0.0
        speaking = isSpeaking
        wasSpeaking = isSpeaking
    }

    private var job: Job? = null

    private suspend fun sendActivity(producerId: String, energy: Double, silent: Boolean) {
        val activity = AudioActivityRequest(
            producer_id = producerId,
            energy = energy.toInt(),
            silent = silent
        )
        sfuSocketHandler.sendAudioActivity(activity)
    }

    fun start() {
        // Cancelling the previous job first leaves only one reporter running.
        job?.cancel()
        job = scope.launch {
            samplesProvider.samples()
                .onEach { updateEnergy(it) }
                .launchIn(this)

            while (isActive) {
                delay(intervalMs)

                // Both fields are read once before sending, so each report carries one consistent
                // pair.
                val currentEnergy = smoothedEnergy
                val isSpeaking = speaking

                try {
                    sendActivity(
                        producerId = producerId,
                        energy = currentEnergy,
                        silent = !isSpeaking
                    )
                } catch (e: Exception) {
                    MeetingLogger.warn(e.toString())
                }
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    companion object
}
