/*
 * Input for building a MediaConsumer, with many nullable fields. MediaConsumer applies `!!` to id
 * and track, so both must be non-null when it is constructed. It treats a null paused or
 * reuseTrack as false.
 */
package consumer

import media.track.ConsumerHandler
import producer.ProducerId
import com.evtavia.webrtckmp.MediaStreamTrackKind as MediaKind
import com.evtavia.webrtckmp.MediaStreamTrack as MediaTrack

/**
 * kind and mimeType are private and are only read by toString in the code shown here. handler is
 * the object MediaConsumer later asks for stats.
 */
internal class ConsumerOptions(
    val id: String?,
    val producerId: String,
    val producingPeerId: String,
    val producingTransportId: String,
    private val kind: MediaKind,
    var paused: Boolean?,
    private var mimeType: String?,
    val appData: Map<Any?, Any?>?,
    val localId: String,
    val handler: ConsumerHandler,
    val track: MediaTrack?,
    val reuseTrack: Boolean?,
    val ssrc: Long?
) {
    override fun toString(): String {
        // The two branches differ only in how id prints. A null id prints as id=null, and
        // otherwise it is wrapped in ConsumerId. Nullable fields such as paused, mimeType,
        // appData, track and ssrc print their null values unquoted.
        return if (id == null) "ConsumerOptions(id=null, " +
            "producerId=${ProducerId(producerId)}, " +
            "producingPeerId='$producingPeerId', " +
            "producingTransportId='$producingTransportId', " +
            "kind=$kind, " +
            "paused=$paused, " +
            "mimeType=$mimeType, " +
            "appData=$appData, " +
            "localId='$localId', " +
            "handler=$handler, " +
            "track=$track, " +
            "reuseTrack=$reuseTrack, " +
            "ssrc=$ssrc)"
        else "ConsumerOptions(id=${ConsumerId(id)}, " +
            "producerId=${ProducerId(producerId)}, " +
            "producingPeerId='$producingPeerId', " +
            "producingTransportId='$producingTransportId', " +
            "kind=$kind, " +
            "paused=$paused, " +
            "mimeType=$mimeType, " +
            "appData=$appData, " +
            "localId='$localId', " +
            "handler=$handler, " +
            "track=$track, " +
            "reuseTrack=$reuseTrack, " +
            "ssrc=$ssrc)"
    }

}
