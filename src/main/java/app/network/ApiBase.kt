/*
 * Gives each subclass instance its own HttpClient and shares one lenient Json that ignores unknown
 * keys and encodes defaults.
 */
package app.network

import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

abstract class ApiBase {
    private val client = HttpClient()

    val httpClient: HttpClient
        get() = client

    companion object {
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
        }
    }
}
