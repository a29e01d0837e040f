/*
 * Closes the wrapped producer with a fixed reason when invoked, ignoring the scope.
 */
package app.media2

import kotlinx.coroutines.CoroutineScope
import producer.Producer

internal class CloseAction(private val producer: Producer) : CoroutineAction {
    override suspend fun invoke(scope: CoroutineScope) {
        producer.close("manually closed")
    }
}
