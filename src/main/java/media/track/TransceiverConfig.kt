package media.track

import rtc.AppConfig
import rtc.Direction
import functions.Function2

/**
 * The send encodings are private and cannot be read outside this class.
 */
class TransceiverConfig constructor(val direction: Direction, 
        val streamIds: List<*>?, 
        val parameters: AppConfig?, 
        val attributes: Map<*, *>?, 
        private val sendEncodings: Any?, 
        val onTrackHandler: Function2)
