package callstats.events

import kotlinx.serialization.Serializable

/** Who joins a call, as its call-join entry tells the collector: the meeting's environment and the device. */
@Serializable
class PeerMetaData(
    val peerId: String,
    val roomUuid: String,
    var meetingEnv: String? = null,
    val deviceInfo: PeerDeviceInfo = PeerDeviceInfo(),
)

/** The device a peer joins from. */
@Serializable
class PeerDeviceInfo(
    var browserName: String? = null,
    var browserVersion: String? = null,
    var osName: String? = null,
    var osVersion: String? = null,
    var deviceModel: String? = null,
) {
    var isSupported: Boolean = false
        private set

    fun setSupported(supported: Boolean) {
        isSupported = supported
    }
}
