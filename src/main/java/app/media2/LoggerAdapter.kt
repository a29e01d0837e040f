/*
 * Forwards each Logger2 level to the matching MeetingLogger level, passing the message unchanged
 * and keeping no state of its own.
 */
package app.media2

import logging.Logger2
import observability.MeetingLogger

// Top-level: adapter exposing MeetingLogger as a Logger2
class LoggerAdapter : Logger2 {
    override fun logDebug(message: String) {
        MeetingLogger.debug(message)
    }

    override fun logInfo(message: String) {
        MeetingLogger.info(message)
    }

    override fun logError(message: String) {
        MeetingLogger.error(message)
    }
}
