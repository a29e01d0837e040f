package connection

/**
 * A room socket connection change as the meeting screen shows it: the new state, whether it is a
 * reconnection, how many retries came before, and whether reconnecting has given up.
 */
data class ConnectionViewState(
    val connectionState: ConnectionState,
    val reconnected: Boolean,
    val retryCount: Int,
    val failed: Boolean
)
