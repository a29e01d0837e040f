/*
 * Pauses the consumer when the flag is true and resumes it otherwise, with the choice fixed at
 * construction.
 */
package app.media2

import consumer.MediaConsumer
import kotlinx.coroutines.CoroutineScope

// Top-level: toggle consumer pause state
internal class ToggleMediaAction(private val pause: Boolean, private val consumer: MediaConsumer) : CoroutineAction {
    override suspend fun invoke(scope: CoroutineScope) {
        if (pause) consumer.pause()
        else consumer.resume()
    }
}
