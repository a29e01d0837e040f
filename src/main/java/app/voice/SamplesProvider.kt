package app.voice

import kotlinx.coroutines.flow.Flow

/** A live stream of an audio track's samples, as floats in [-1, 1) (AudioSamplesSource on Android). */
interface SamplesProvider {
    fun samples(): Flow<FloatArray>
}
