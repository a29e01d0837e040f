/*
 * Sending parameters with a nullable track, a stream, optional codec, header extension, simulcast,
 * svc, dtx and app data settings, and three behaviour flags defaulting to null.
 */
package producer

import com.evtavia.webrtckmp.MediaStream
import com.evtavia.webrtckmp.MediaStreamTrack as MediaTrack
import media.track.TrackGroup

class ProducerSendParams(
    val track: MediaTrack?,
    val stream: MediaStream,
    val codecs: List<Any?>?,
    val headerExtensions: List<TrackGroup>?,
    val simulcast: Boolean?,
    val svc: Boolean?,
    val dtx: Boolean?,
    val appData: Map<String, Any?>?,
    val stopTracks: Boolean? = null,
    val disableTrackOnPause: Boolean? = null,
    val zeroRtpOnPause: Boolean? = null
)
