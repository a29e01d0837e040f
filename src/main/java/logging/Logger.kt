package logging

/**
 * The media engine's logger. An implementation gives the three plain levels; the engine's other
 * names for them (verbose, debug, info, warn, error) hand on to those.
 */
interface Logger2 {
    fun logDebug(message: String)

    fun logInfo(message: String)

    fun logError(message: String)

    fun v(message: String) = logDebug(message)

    fun debug(message: String) = logDebug(message)

    fun info(message: String) = logInfo(message)

    fun warn(message: String) = logInfo(message)

    fun error(message: String) = logError(message)
}

/** The name the transports and the data channel give the media engine's logger. */
typealias Logger = Logger2
