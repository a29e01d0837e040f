package time

import java.time.Instant

/** Now as an instant, whose text ("2024-05-01T10:00:00.123Z") is the API's message-date cursor. */
object Timestamps {
    fun now(): Instant = Instant.now()
}
