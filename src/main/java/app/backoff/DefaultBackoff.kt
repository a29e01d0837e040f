package app.backoff

/** Doubles the wait from [initialDelayMillis] with each attempt, up to [maxDelayMillis]. */
class DefaultBackoff(
    private val initialDelayMillis: Long = 1_000,
    private val maxDelayMillis: Long = 30_000,
) : BackoffPolicy {
    override var attempts: Int = 0
        private set

    override fun nextDelay(): Long {
        val delay = (initialDelayMillis shl attempts.coerceAtMost(20)).coerceAtMost(maxDelayMillis)
        attempts++
        return delay
    }

    override fun reset() {
        attempts = 0
    }
}
