package plugin.realtime

import app.meeting3.JsonConverter
import app.meeting3.Result
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The state of one plugin in the room ([RealtimePlugin]'s model): whether it is loaded, who
 * enabled it, and the page its web view shows.
 */
class PluginModel(private val baseUrl: String) {
    private var enabledBy: String? = null
    private var available = false

    /** Loads the plugin for the room; [enabledBy] is the peer that enabled it. */
    fun requestData(enabledBy: String): Result {
        this.enabledBy = enabledBy
        available = true
        return Result.Success(Unit)
    }

    fun close(): Result {
        available = false
        enabledBy = null
        return Result.Success(Unit)
    }

    fun isAvailable(): Boolean = available

    fun sourceUrl(): String? = enabledBy

    /** The page to load, or null while the plugin is not loaded. */
    fun url(): String? = if (available) baseUrl else null

    /**
     * The message that carries a custom event to the page, in the same shape the page sends its
     * own events ("eventName", "data"); null when the data has no JSON form.
     */
    fun event(eventName: String, message: Any?): PluginMessage? {
        val data = JsonConverter.toJsonElement(message) ?: return null
        return PluginMessage(buildJsonObject {
            put("eventName", eventName)
            put("data", data)
        })
    }
}
