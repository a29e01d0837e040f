package observability

/** One running trace: its id, when it started and, once stopped, when it ended (epoch millis). */
class TraceRecord(val traceId: String, val startedAt: Long) {
    var endedAt: Long = 0
}
