package livestream

/**
 * Callback interface for receiving livestream status updates.
 */
interface LivestreamListener {
    /**
     * Called when the viewer count changes.
     */
    fun onViewerCountChanged(count: Int) {}

    /**
     * Called when livestream data is updated.
     */
    fun onDataChanged(data: RtkLivestreamData) {}

    /**
     * Called when the livestream state changes.
     */
    fun onStateChanged(oldState: LivestreamState, newState: LivestreamState) {}

    /**
     * Called with messages related to the livestream (errors, status, etc.).
     */
    fun onMessage(message: String) {}
}
