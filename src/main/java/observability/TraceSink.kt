package observability

/** Times named spans of the meeting's work (TraceRecorder logs how long each took). */
interface TraceSink {
    fun startTrace(traceId: String)

    fun stopTrace(traceId: String)
}
