package media.track

import com.evtavia.webrtckmp.MediaStream
import com.evtavia.webrtckmp.MediaStreamTrack as MediaTrack

/**
 * Codecs, encodings and header extensions default to null when omitted.
 */
class TrackBinding constructor(
         val track: MediaTrack, 
         val stream: MediaStream, 
        private val active: Boolean?, 
         val codecs: List<*>? = null, 
        private val encodings: List<*>? = null, 
         val headerExtensions: List<TrackGroup>? = null
        )
