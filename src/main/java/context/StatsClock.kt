package context

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/** The moment a call-stats entry is made at, which stamps it. */
object StatsClock {
    fun now(): Instant = Clock.System.now()
}
