package consumer

import com.evtavia.webrtckmp.MediaStreamTrackKind as MediaKind

internal class ConsumerStateObject(
    val consumerId: String,
    val trackId: String,
    val streamId: String,
    val isScreenShare: Boolean,
    val isPaused: Boolean,
    val kind: MediaKind,
    val producingTransportId: String,
    val producingPeerId: String,
    val mimeType: String,
) {
    /**
     * producingPeerId and mimeType are left out of this text, even though they are held.
     */
    override fun toString(): String {
        return "ConsumerStateObject(consumerId='$consumerId', " +
            "trackId='$trackId', " +
            "streamId='$streamId', " +
            "screenShare=$isScreenShare, " +
            "paused=$isPaused, " +
            "kind=$kind, " +
            "producingTransportId='$producingTransportId')"
    }
}
