package network.api

import kotlinx.serialization.json.Json

/** The one Json configuration the meeting core encodes and decodes its REST bodies with. */
object JsonHolder {
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }
}
