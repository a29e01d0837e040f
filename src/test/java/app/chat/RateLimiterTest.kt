package app.chat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Chat sending is rate limited: 180 messages a minute, then a breach that reports the wait. */
class RateLimiterTest {
    @Test
    fun breachAfterWindowLimitIsReportedAsChatError() {
        val limiter = RateLimiter()
        repeat(limiter.config.maxRequests) {
            assertEquals(RateLimiter.LimitState.Ready, limiter.acquire())
        }
        val breached = limiter.acquire() as RateLimiter.LimitState.LimitBreached
        assertTrue(breached.secondsUntilReset in 0..limiter.config.windowSeconds)
        // still breached until the window resets
        assertTrue(limiter.acquire() is RateLimiter.LimitState.LimitBreached)

        val error = ChatTextError.RateLimitBreached(limiter.config, breached.secondsUntilReset)
        assertEquals(4002, error.code)
        assertEquals(
            "RateLimitBreached: code=4002, message=Rate limit of 180 messages per 60 seconds reached., " +
                "secondsUntilReset=${breached.secondsUntilReset}",
            error.toString()
        )
    }
}
