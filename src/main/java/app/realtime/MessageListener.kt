package app.realtime

import kotlinx.serialization.json.JsonObject

/**
 * Receives what a plugin's page posts: its messages and its requests for a file.
 */
interface MessageListener {
    fun onMessage(message: JsonObject)

    fun onFileProviderRequest()
}
