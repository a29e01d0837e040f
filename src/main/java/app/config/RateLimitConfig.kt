package app.config

/** At most [maxRequests] messages may be sent in each window of [windowSeconds] seconds. */
data class RateLimitConfig(val maxRequests: Int, val windowSeconds: Long)
