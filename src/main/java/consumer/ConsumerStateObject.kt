/*
 * Plain snapshot of a consumer's ids, media kind, flags, producing peer and transport, and MIME
 * type.
 */
package consumer

import com.evtavia.webrtckmp.MediaStreamTrackKind as MediaKind

internal class ConsumerStateObject(
    val consumerId: String,
    val trackId: String,
    val streamId: String,
    val screenShare: Boolean,
    val paused: Boolean,
    val kind: MediaKind,
    val producingTransportId: String,
    val producingPeerId: String,
    val mimeType: String,
) {
    /**
     * producingPeerId and mimeType are left out of this string. Only the first seven fields
     * appear.
     */
    override fun toString(): String {
        return "ConsumerStateObject(consumerId='$consumerId', " +
            "trackId='$trackId', " +
            "streamId='$streamId', " +
            "screenShare=$screenShare, " +
            "paused=$paused, " +
            "kind=$kind, " +
            "producingTransportId='$producingTransportId')"
    }
}
