package livestream

/**
 * Data class representing livestream session information.
 */
data class RtkLivestreamData(
    /** The playback URL for viewing the livestream, or null if not available */
    val playbackUrl: String?,
    /** The meeting ID associated with this livestream */
    val meetingId: String,
    /** Current state of the livestream */
    val state: LivestreamState,
    /** Number of viewers currently watching the livestream */
    val viewerCount: Int
) {
    /**
     * Empty companion, so extensions can be declared on RtkLivestreamData.Companion.
     */
    companion object
}
