package app.backoff

/** How long a reconnecting socket waits before each attempt, and how many it has made. */
interface BackoffPolicy {
    val attempts: Int

    /** Counts one more attempt and returns the wait before it, in milliseconds. */
    fun nextDelay(): Long

    fun reset()
}
