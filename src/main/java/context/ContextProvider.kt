package context

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/** The moment a call-stats entry is made at, which stamps it. */
object ContextProvider {
    fun getContext(): Instant = Clock.System.now()
}
