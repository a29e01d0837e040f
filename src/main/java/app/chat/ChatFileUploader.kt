/*
 * Uploads a chat file in two steps. First it asks the presigned URL service for an upload and a
 * download location for the file name and room. Then it sends the file bytes with an HTTP PUT to
 * the upload location. Only a 200 response counts as success, and the caller then receives the
 * download location as the file URL. A missing room, bad locations and non-200 statuses come back
 * as FileUploader.Result.Failure. A single HTTP client is built lazily on the first upload and
 * reused after that.
 */
package app.chat

import app.meeting3.Result
import app.realtime.PlatformFile
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import network.api.PresignedUrlApi
import observability.MeetingLogger

class ChatFileUploader(
    private var roomUuid: String?,
    private val presignedUrlApiService: PresignedUrlApi
) : FileUploader {
    private data class FilePresignedUrls(val putLocation: String, val getLocation: String)

    override suspend fun uploadFile(file: PlatformFile): FileUploader.Result {
        /**
         * A null room id returns before any network call. A blank one is rejected inside
         * requestPresignedUrls.
         */
        val roomUuid = roomUuid ?: return FileUploader.Result.Failure("roomUUID is null")
        val presignedUrlsResult = requestPresignedUrls(file.name, roomUuid)
        if (presignedUrlsResult !is Result.Success) {
            MeetingLogger.warn("ChatFileUploader::uploadFile::received invalid presigned urls")
            return FileUploader.Result.Failure("Failed to upload file")
        }
        /**
         * This cast holds because requestPresignedUrls only ever wraps a FilePresignedUrls in
         * Success.
         */
        val presignedUrls = presignedUrlsResult.value as FilePresignedUrls

        val httpResponse = getHttpClient().put(presignedUrls.putLocation) {
            // Content-Type is sent only when the file has a non-blank MIME type.
            if (!file.mimeType.isNullOrBlank()) {
                header(HttpHeaders.ContentType, file.mimeType)
            }
            setBody(file.content)
        }
        /**
         * Only exactly 200 counts as success. Any other status, even another 2xx such as 204,
         * returns Failure with that status code in the text.
         */
        return if (httpResponse.status.value == HttpStatusCode.OK.value) {
            FileUploader.Result.Success(fileUrl = presignedUrls.getLocation)
        } else {
            FileUploader.Result.Failure(errorMessage = "Failed to upload file, status code: ${httpResponse.status.value}")
        }
    }

    private val httpClient: Lazy<HttpClient> = lazy { createHttpClient() }

    private fun createHttpClient(): HttpClient {
        return HttpClient {
            install(ContentNegotiation) {
                json(
                    Json {
                        ignoreUnknownKeys = true
                        encodeDefaults = true
                        coerceInputValues = true
                    }
                )
            }
            install(HttpTimeout) {
                // One 30 000 ms (30 s) limit applies to connecting, to socket inactivity and to
                // the whole request.
                val timeout = 30_000L
                socketTimeoutMillis = timeout
                requestTimeoutMillis = timeout
                connectTimeoutMillis = timeout
            }
        }
    }

    private fun getHttpClient(): HttpClient {
        return httpClient.value
    }

    private suspend fun requestPresignedUrls(
        fileName: String,
        roomUuid: String
    ): Result {
        if (roomUuid.isBlank()) {
            return Result.Failure("roomUUID is blank")
        }
        val response = presignedUrlApiService.getPresignedUrls(
            fileName = fileName,
            roomUUID = roomUuid
        )
        val putLocation = response?.data?.putLocation
        val getLocation = response?.data?.getLocation
        // Both locations must be non-null and non-blank. A null response, null data, or either URL
        // missing or blank gives Failure.
        return if (putLocation != null
            && !putLocation.isBlank()
            && getLocation != null
            && !getLocation.isBlank()
        ) {
            Result.Success(FilePresignedUrls(putLocation, getLocation))
        } else {
            Result.Failure("invalid presignedUrls")
        }
    }
}
