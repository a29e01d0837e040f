package app.chat

import app.config.RateLimitConfig
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.datetime.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Fixed-window rate limiter that emits an event when a breached window resets.
 */
class RateLimiter {

    /** États de la limite. */
    sealed interface LimitState {
        object Ready : LimitState
        data class LimitBreached(val secondsUntilReset: Long) : LimitState
    }

    val config: RateLimitConfig = defaultConfig()
    private var windowStartMillis = 0L
    private var requestCount = 0
    private var resetAtMillis = 0L

    private val resetFlow = MutableSharedFlow<Unit>()

    /** Émis lorsque la fenêtre est réinitialisée après un dépassement. */
    val resetEvents: SharedFlow<Unit>
        get() = resetFlow

    private val lock = ReentrantLock()
    private val scope = CoroutineScope(Dispatchers.Default)
    private var limitBreached = false

    /**
     * Tente de réserver une place dans la fenêtre courante et renvoie l'état de la limite.
     */
    fun acquire(): LimitState {
        lock.withLock {
            val now = Clock.System.now().toEpochMilliseconds()
            // While a breach is pending, every call is refused without touching the counter until
            // the reset coroutine clears the flag. The seconds left are floored, and 0 once the
            // reset time has passed.
            if (limitBreached) {
                return LimitState.LimitBreached(elapsedSeconds(now, resetAtMillis))
            }
            val windowElapsed = now - windowStartMillis
            // windowStartMillis starts at 0, so the first call always opens a window. With the
            // default 60 s, any call 60 000 ms or more after the window start begins a fresh one.
            if (windowElapsed >= config.windowSeconds * 1000) {
                windowStartMillis = now
                requestCount = 0
            }
            if (requestCount >= config.maxRequests) {
                // With the default of 180, the 181st call in one window breaches.
                return breach(windowStartMillis, config.windowSeconds * 1000, now)
            }
            // The count rises only after the check passes, so a refused call uses no slot.
            requestCount += 1
            return LimitState.Ready
        }
    }

    /** Secondes entières restantes entre deux instants, jamais négatives. */
    private fun elapsedSeconds(fromMillis: Long, toMillis: Long): Long {
        val delta = toMillis - fromMillis
        return if (delta > 0) delta / 1000 else 0
    }

    private fun breach(startMillis: Long, windowDurationMillis: Long, nowMillis: Long): LimitState.LimitBreached {
        // Example: window start 10 000, length 60 000, now 65 500 gives 4 500 ms, reported as 4 s.
        val remainingMillis = (startMillis + windowDurationMillis) - nowMillis
        resetAtMillis = startMillis + windowDurationMillis
        startReset(remainingMillis)
        return LimitState.LimitBreached(remainingMillis / 1000)
    }

    /** Attend la fin de la fenêtre dans une coroutine, puis réinitialise l'état et émet un événement. */
    private fun startReset(delayMillis: Long) {
        // This is set while the caller still holds the lock, so calls made before the coroutine
        // runs are already refused.
        limitBreached = true
        scope.launch {
            try {
                // awaitCancellation never returns, so only the timeout (the window's end) or an
                // outside cancellation ends this. The timeout catch must stay first because it is
                // also an Exception.
                withTimeout(delayMillis) { awaitCancellation() }
            } catch (e: TimeoutCancellationException) {
                // fin de la fenêtre -> réarme le compteur
                lock.withLock {
                    limitBreached = false
                    requestCount = 0
                }
                // This is outside the lock. With no replay or buffer, emit waits for subscribers,
                // and holding the lock would stall acquire.
                resetFlow.emit(Unit)
            } catch (e: Exception) {
                // Any other ending clears the flag but keeps requestCount.
                lock.withLock { limitBreached = false }
            }
        }
    }

    companion object {
        /** Configuration par défaut : 180 requêtes par minute. */
        private fun defaultConfig(): RateLimitConfig = RateLimitConfig(maxRequests = 180, windowSeconds = 60L)
    }
}
