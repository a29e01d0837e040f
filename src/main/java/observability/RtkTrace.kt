/*
 * RtkTrace records a trace's id with its start and end times.
 */
package observability

data class RtkTrace(
    val id: String,
    val startedAt: Long,
    var endedAt: Long = -1,
    private var isProcessed: Boolean = false
)
