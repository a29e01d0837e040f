package observability

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is fixed, so renaming or moving the class keeps its serialized name.
 */
@Serializable
@SerialName("com.mireto.realtimekit.observability.RtkLog")
data class RtkLog(
    val id: Int,
    val message: String,
    val loggedAt: String,
    val level: LogLevel,
    val attrs: Map<String, String?>?
) {
    fun toMap(): Map<String, String?> {
        // Attrs are added last, so an attr keyed "id", "message", "loggedAt" or "level" replaces
        // that field's value. Null attrs add nothing.
        return mapOf(
            "id" to id.toString(),
            "message" to message,
            "loggedAt" to loggedAt,
            "level" to level.name
        ) + (attrs ?: emptyMap())
    }
}
