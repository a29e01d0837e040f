/*
 * Fetches a chat file's presigned URLs with one GET to the meeting API and decodes the JSON reply
 * through the shared JsonHolder configuration.
 */
package network.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import network.models.PresignedUrlResponse

/** The chat's upload calls on the meeting API at [baseUrl]. */
class ApiClient(private val baseUrl: String) : PresignedUrlApi {
    private val httpClient = HttpClient {
        install(ContentNegotiation) { json(JsonHolder.json) }
    }

    /**
     * Any non-2xx status yields null without reading the body; a transport exception or an
     * unreadable body is not caught here.
     */
    override suspend fun getPresignedUrls(fileName: String, roomUUID: String): PresignedUrlResponse? {
        val response = httpClient.get("$baseUrl/v2/chat/presigned-url") {
            parameter("fileName", fileName)
            parameter("roomUUID", roomUUID)
        }
        return if (response.status.isSuccess()) response.body() else null
    }
}
