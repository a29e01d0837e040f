/*
 * Describes the meeting, peer and device behind a report as one serializable record. Its keys are
 * flat dotted paths under the meetingMetadata prefix, so every property is encoded as a top-level
 * field instead of a nested object.
 */
package observability

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Some property names differ from their keys: user is written as userId and meetingId as roomName.
 * Only the two uikit fields default to null, so input without those keys still decodes.
 */
@Serializable
@SerialName("com.mireto.realtimekit.observability.MeetingMetaData")
data class MeetingMetaData(
    @SerialName("meetingMetadata.peerId")
    val peerId: String,
    @SerialName("meetingMetadata.userId")
    val user: String,
    @SerialName("meetingMetadata.roomName")
    val meetingId: String,
    @SerialName("meetingMetadata.organizationId")
    val organizationId: String,
    @SerialName("meetingMetadata.sdkVersion")
    val sdkVersion: String,
    @SerialName("meetingMetadata.deviceInfo.isMobile")
    val isMobile: Boolean,
    @SerialName("meetingMetadata.deviceInfo.deviceInfo")
    val deviceInfo: String,
    @SerialName("meetingMetadata.deviceInfo.deviceModel")
    val deviceModel: String,
    @SerialName("meetingMetadata.deviceInfo.deviceType")
    val deviceType: String,
    @SerialName("meetingMetadata.deviceInfo.sdkType")
    val sdkType: String,
    @SerialName("meetingMetadata.deviceInfo.batteryLevel")
    val batteryLevel: String,
    @SerialName("meetingMetadata.deviceInfo.osVersion")
    val osVersion: String,
    @SerialName("meetingMetadata.uikit.sdkName")
    val uiKitSdkName: String? = null,
    @SerialName("meetingMetadata.uikit.sdkVersion")
    val uiKitSdkVersion: String? = null
) {
    /**
     * The serialization plugin attaches the generated serializer() to this companion.
     */
    companion object
}
