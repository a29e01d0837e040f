/*
 * Holds a receiving transceiver's mid and its RtpReceiver, plus its track and RTP parameters when
 * they are present.
 */
package consumer

import com.evtavia.webrtckmp.MediaStreamTrack as MediaTrack
import com.evtavia.webrtckmp.RtpParameters
import com.evtavia.webrtckmp.RtpReceiver

internal class ConsumerTransceiver(
    val mid: String,
    val receiver: RtpReceiver,
    val track: MediaTrack?,
    val rtpParameters: RtpParameters?
)
