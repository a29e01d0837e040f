package media.track

import com.evtavia.webrtckmp.MediaStream
import com.evtavia.webrtckmp.MediaStreamTrack as MediaTrack

/**
 * Tags, encodings and extensions default to null when omitted.
 */
class TrackBinding constructor(
         val track: MediaTrack, 
         val stream: MediaStream, 
        private val active: Boolean?, 
         val tags: List<*>? = null, 
        private val encodings: List<*>? = null, 
         val extensions: List<TrackGroup>? = null
        )
