/*
 * Wraps one MeetingMetaData, its log entries as key and nullable-value pairs, and a service name
 * into a single serializable payload.
 */
package observability

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.observability.PostRtkLogs")
data class PostRtkLogs(
    val meetingMetadata: MeetingMetaData,
    val logs: List<Map.Entry<String, String?>>,
    val serviceName: String
) {
    companion object
}
