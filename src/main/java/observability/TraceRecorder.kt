/*
 * Measures elapsed time per traceId: startTrace stores the start in epoch milliseconds, stopTrace
 * stamps the end, logs the difference through MeetingLogger and drops the record. The lock guards
 * the shared list so start and stop can come from different threads.
 */
package observability

import kotlinx.datetime.Clock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class TraceRecorder : TraceSink {

    private val spans = mutableListOf<TraceRecord>()
    private val lock = ReentrantLock()

    override fun startTrace(traceId: String) {
        lock.withLock {
            // A repeated start for an active id is ignored, keeping the original start time.
            if (spans.firstOrNull { it.traceId == traceId } == null) {
                spans += TraceRecord(
                    traceId = traceId,
                    startedAt = Clock.System.now().toEpochMilliseconds()
                )
            }
        }
    }

    override fun stopTrace(traceId: String) {
        lock.withLock {
            val record = spans.firstOrNull { it.traceId == traceId }
                ?: return

            val endedAt = Clock.System.now().toEpochMilliseconds()
            record.endedAt = endedAt
            // For a start at 1000 and an end at 1250, the logged duration is 250.
            val duration = (record.endedAt - record.startedAt)
            val message = "Tracer::${record.traceId} took $duration"
            MeetingLogger.debug(message, mapOf("traceId" to record.traceId, "traceTimeTaken" to "$duration"))
            spans.removeAll { it.traceId == traceId }
        }
    }
}
