package callstats.events

import app.callstats.models.StatsMessage
import app.network.MessageReporter
import auth.Authenticator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import listeners.CallStatsObserver
import logging.Logger2

/**
 * Posts each call-stats entry, stamped with its time, to the collector of the authenticated peer's
 * environment. Nothing goes out before the peer is authenticated; a failed post reaches the observer.
 */
internal class StatsSender(
    private val authenticator: Authenticator,
    private val observer: CallStatsObserver,
    private val logger: Logger2,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val reporter by lazy { MessageReporter(authenticator.environment.environment) }

    fun send(entry: EventEntry, timestamp: Instant) {
        val auth = authenticator.payload
        if (auth == null) {
            logger.error("StatsSender::send::not authenticated, ${entry.event} dropped")
            return
        }
        entry.timestamp = timestamp
        scope.launch {
            try {
                reporter.postEntries(StatsMessage(auth, EventChunk(listOf(entry))))
            } catch (e: Exception) {
                observer.onError(e)
            }
        }
    }
}
