/*
 * Posts a StatsMessage to a collector after reshaping its JSON. postEntries serializes the
 * message, parses it back into a JsonObject tree and rewrites each entry in payload.entries. It
 * then rebuilds the payload and root objects and posts the result as a string. The endpoint is
 * fixed at construction, from a system property or else the environment.
 */
package app.network

import app.callstats.models.StatsMessage
import app.callstats.models.Environment
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement

internal class MessageReporter(environment: Environment) : ApiBase() {
    // The setting "reader.meeting.collector" (the meeting stand-in in stubs/backend) takes the place
    // of the collector.
    private val endpoint = System.getProperty("reader.meeting.collector") ?: if (environment == Environment.PRODUCTION) {
        "https://collector.sdk.example/api/v1/message"
    } else {
        "https://collector.devel.sdk.example/api/v1/message"
    }

    suspend fun postEntries(entries: StatsMessage) {
        val encoded = json.encodeToString(StatsMessage.serializer(), entries)
        // These unchecked casts throw if the encoded message lacks an object payload or an entries
        // array, so nothing is posted then.
        val jsonObject = json.parseToJsonElement(encoded) as JsonObject
        val payload = jsonObject["payload"] as JsonObject
        val entriesArray = payload["entries"] as JsonArray

        // Filter out "type" and rename "call_join_begin" to "call_join"
        val updatedEntries = entriesArray.map { entry ->
            val entryMap = (entry as JsonObject).toMutableMap()
            entryMap.remove("type")
            // Each entry must hold a metaData object, or this cast throws.
            val metaData = (entryMap["metaData"] as JsonObject).toMutableMap()

            // metaData is re-encoded only when a type key was removed.
            if (metaData.containsKey("type")) {
                metaData.remove("type")
                entryMap["metaData"] = json.encodeToJsonElement(metaData)
            }

            // With as?, an absent or non-primitive event is left unchanged.
            if ((entryMap["event"] as? JsonPrimitive)?.content == "call_join_begin") {
                entryMap["event"] = JsonPrimitive("call_join")
            }

            json.encodeToJsonElement(entryMap)
        }

        // JsonObject is immutable, so payload and root are copied to mutable maps before their
        // children are replaced.
        val updatedPayload = payload.toMutableMap()
        updatedPayload["entries"] = json.encodeToJsonElement(updatedEntries)

        val updatedJsonObject = jsonObject.toMutableMap()
        updatedJsonObject["payload"] = json.encodeToJsonElement(updatedPayload)

        httpClient.post(endpoint) {
            setBody(json.encodeToString(updatedJsonObject))
        }
    }
}
