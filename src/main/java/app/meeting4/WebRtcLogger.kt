package app.meeting4

import observability.MeetingLogger
import realtimekit.org.webrtc.Loggable
import realtimekit.org.webrtc.Logging

/**
 * Logger implementation for WebRTC (Web Real-Time Communication). It adheres to the Loggable interface to facilitate logging.
 */
object WebRtcLogger : Loggable {
    /**
     * The when covers every Severity, so a new severity breaks compilation here rather than being
     * skipped silently.
     */
    override fun onLogMessage(message: String, severity: Logging.Severity, tag: String) = when (severity) {
        Logging.Severity.LS_ERROR -> MeetingLogger.error("$tag: $message")
        Logging.Severity.LS_WARNING -> MeetingLogger.warn("$tag: $message")
        Logging.Severity.LS_INFO -> MeetingLogger.info("$tag: $message")
        Logging.Severity.LS_VERBOSE -> MeetingLogger.debug("$tag: $message")
        // LS_NONE messages are discarded.
        Logging.Severity.LS_NONE -> { }
    }
}
