package app.livesessions.ui

import com.galridex.reader.home.livesessions.LiveSessionResult

/**
 * The result is nullable, so observers must handle a state without one.
 */
data class LiveSessionsViewState(
    val liveSessionResult: LiveSessionResult?
)
