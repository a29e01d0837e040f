package livestream

/**
 * Represents the state of a livestream session.
 */
enum class LivestreamState {
    IDLE,
    /**
     * STARTING and STOPPING are set before the API call and last until it returns or an event
     * arrives.
     */
    STARTING,
    STREAMING,
    STOPPING;

    companion object
}
