package observability

import Dd.a_2
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class TraceRecorder : TraceSink {

    private val spans = mutableListOf<TraceRecord>()
    private val lock = ReentrantLock()

    override fun startTrace(traceId: String) {
        lock.withLock {
            if (spans.firstOrNull { it.traceId == traceId } == null) {
                spans += TraceRecord(
                    traceId = traceId,
                    startedAt = a_2.a.a().m()
                )
            }
        }
    }

    override fun stopTrace(traceId: String) {
        lock.withLock {
            val record = spans.firstOrNull { it.traceId == traceId }
                ?: return

            val endedAt = a_2.a.a().m()
            record.endedAt = endedAt
            val duration = (record.endedAt - record.startedAt)
            val message = "Tracer::${record.traceId} took $duration"
            MeetingLogger.debug(message, mapOf("traceId" to record.traceId, "traceTimeTaken" to "$duration"))
            spans.removeAll { it.traceId == traceId }
        }
    }
}
