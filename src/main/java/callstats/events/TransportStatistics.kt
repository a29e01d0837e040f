package callstats.events

import app.callstats.models.WebRtcTransportStats
import kotlinx.serialization.Serializable

/** A transport's stats in a ping: the transport, whether it was restarted or announced, and its numbers. */
@Serializable
class TransportStatistics(
    val transportId: String,
    val restarted: Boolean,
    val announced: Boolean,
    val stats: WebRtcTransportStats?,
)
