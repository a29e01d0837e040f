/*
 * Immutable bundle of the values needed to create one consumer: its ids, its media kind, its
 * paused and screen-share flags, and the peer and transport that produce it.
 */
package consumer

import producer.ProducerId
import com.evtavia.webrtckmp.MediaStreamTrackKind as MediaKind

internal class ConsumerCreationTaskOptions(
    val consumerId: String,
    val trackId: String,
    val streamId: String,
    val screenShare: Boolean,
    val paused: Boolean,
    val kind: MediaKind,
    val producingPeerId: String,
    val producingTransportId: String,
    val mimeType: String,
    val producerId: String,
    val appData: Map<Any?, Any?>
) {
    /**
     * consumerId is wrapped in ConsumerId, so it prints in that value class's generated form, for
     * example ConsumerId(value=c1). producerId goes through ProducerId the same way. The other
     * strings are quoted, and appData prints as its map.
     */
    override fun toString(): String =
        "ConsumerCreationTaskOptions(consumerId=${ConsumerId(consumerId)}, " +
            "trackId='$trackId', " +
            "streamId='$streamId', " +
            "screenShare=$screenShare, " +
            "paused=$paused, " +
            "kind=$kind, " +
            "producingPeerId='$producingPeerId', " +
            "producingTransportId='$producingTransportId', " +
            "mimeType='$mimeType', " +
            "producerId=${ProducerId(producerId)}, " +
            "appData=$appData)"
}
