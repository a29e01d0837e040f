package media

import com.evtavia.webrtckmp.MediaStreamTrack
import com.evtavia.webrtckmp.RtcStatsReport
import media.track.OfferRequest

/** A producer's signaling: the offer that stops its section, its sender's stats and the track it sends. */
interface TrackHandler {
    suspend fun requestOffer(localId: String): OfferRequest

    suspend fun fetchStats(localId: String): RtcStatsReport?

    suspend fun replaceTrack(localId: String, track: MediaStreamTrack?)
}
