package app.host

/**
 * Wrapper for peer with calculated priority.
 */
data class PeerWithPriority(
    val peerId: String,
    val priority: Int
)
