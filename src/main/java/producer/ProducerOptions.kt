/*
 * Settings a Producer reads at construction: ids, a non-null starting track, handler, app data and
 * pause and stop behaviour flags.
 */
package producer

import media.TrackHandler
import com.evtavia.webrtckmp.MediaStreamTrack as MediaTrack

class ProducerOptions(
    val id: ProducerId,
    val localId: String,
    val track: MediaTrack,
    val stopTracks: Boolean,
    val disableTrackOnPause: Boolean,
    val zeroRtpOnPause: Boolean,
    val handler: TrackHandler,
    val appData: Map<String, Any?>
)
