// Stand-in for the WebRTC engine's log levels and log sink (relocated libwebrtc; a device engine
// that is not rebuilt here).
package realtimekit.org.webrtc

object Logging {
    enum class Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }
}

/** Receives the engine's log lines. */
interface Loggable {
    fun onLogMessage(message: String, severity: Logging.Severity, tag: String)
}
