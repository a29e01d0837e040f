package consumer

import webrtc.MediaTrack
import webrtc.RtpParameters
import webrtc.RtpReceiver

/**
 * Groups a receiver with its mid. The track and the RTP parameters may be absent.
 */
internal class ConsumerTransceiver(
    val mid: String,
    val receiver: RtpReceiver,
    val track: MediaTrack?,
    val rtpParameters: RtpParameters?
)
