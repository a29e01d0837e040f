package app.media.events

import app.meeting3.JsonConverter
import app.meeting3.JsonConverter.encodeToByteString
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okio.ByteString

/** A custom event that a peer broadcasts to the room: its name and its JSON payload. */
@Serializable
class EventPayload(val type: String, val payload: JsonObject)

/** The bytes a broadcast carries an [EventPayload] in: its JSON text. */
object PayloadCodec {
    fun encode(json: JsonConverter, payload: EventPayload): ByteString =
        with(json) { Json.encodeToByteString(Json.encodeToJsonElement(EventPayload.serializer(), payload)) }
}
