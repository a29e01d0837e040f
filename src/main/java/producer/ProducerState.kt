/*
 * Snapshot of a producer as seen by a peer and transport: identity, kind, screen-share flag and
 * MIME type.
 */
package producer

class ProducerState(
    val producerId: ProducerId,
    val producingPeerId: String,
    val producingTransportId: String,
    val kind: String,
    paused: Boolean,
    val isScreenShare: Boolean,
    val mimeType: String
) {
    /**
     * Copied from the constructor into a var, so paused is the only value that can change after
     * construction.
     */
    var paused: Boolean = paused

    override fun toString(): String {
        return "ProducerState(producerId=$producerId, producingPeerId=$producingPeerId, producingTransportId=$producingTransportId, kind=$kind, paused=$paused, screenShare=$isScreenShare, mimeType=$mimeType)"
    }
}
