/*
 * Wraps the meeting backend's REST endpoints in suspend functions that share one Ktor HttpClient.
 * That client's default request attaches the bearer token, the peer id as a tracing header, the
 * SDK version and a JSON content type. Each method builds a URL from baseUrl or an absolute
 * address, sends one request and decodes the body into a model from network.models.
 * getParticipantDetails and getRoomNode turn transport, decoding and server failures into
 * ApiResult variants, while the other calls let exceptions reach the caller. getRoomNode first
 * calls fetchLocation, which can fall back to fetchLegacyLocation, and sends any result as
 * ip_information.
 */
package network.api

import app.preset.ParticipantInfo
import app.preset.RoomNode
import app.preset.RecordingInfo
import events.NodeType
import livestream.IngestionConfig
import livestream.StreamInfo
import rtc.ApiService
import network.models.ActiveLivestreamResponse
import network.models.IceServersWrapper
import network.models.IpDetailsResponsePayload
import network.models.MeetingSessionData
import network.models.MeetingSessionDataWrapper
import network.models.MultiplePluginResponse
import network.models.PluginAuthResponse
import network.models.PluginAuthorizationModel
import network.models.RecordingResponseWrapper
import network.models.StartLivestreamResponse
import network.models.StartRecordingModel
import network.models.StopLivestreamResponse
import network.models.StopRecordingModel
import network.models.UserDataWrapper
import observability.PostRtkLogs
import app.config.SdkConfig
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull

class DyteApiClient(
    baseDomain: String,
    private val authToken: String,
    private val peerId: String,
    private val meetingId: String
) : ApiService {
    // The setting "reader.meeting.api" (the meeting stand-in in stubs/backend) takes the place of
    // the meeting server's address.
    override val baseUrl = System.getProperty("reader.meeting.api")?.removeSuffix("/") ?: "https://api.$baseDomain"
    /**
     * Built from configureClient, so headers, timeouts and JSON decoding apply to every call made
     * through this one client, including getHttpClient's callers.
     */
    private val httpClient = HttpClient { configureClient() }
    private val json = Json {
        ignoreUnknownKeys = true
    }

    private fun HttpClientConfig<*>.configureClient() {
        install(ContentNegotiation) {
            // Lenient parsing and coerceInputValues let response.body() accept loosely formed
            // JSON, and nulls for non-nullable fields that have defaults; unknown keys are dropped
            // rather than failing the decode.
            json(json = Json {
                ignoreUnknownKeys = true
                isLenient = true
                coerceInputValues = true
            })
        }
        // All three timeouts are 30 seconds; a timeout surfaces as an exception from request,
        // which getParticipantDetails and getRoomNode turn into ApiResult.Failed.Unexpected.
        install(HttpTimeout) {
            socketTimeoutMillis = 30_000
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 30_000
        }

        if (SdkConfig.isLoggingEnabled()) {
            install(Logging) {
                level = LogLevel.ALL
                logger = Logger.SIMPLE
                // Authorization values are masked in logged headers, so the bearer token does not
                // appear in log output.
                sanitizeHeader { header -> header == HttpHeaders.Authorization }

                // Requests to the log host that sendLogs posts to are skipped, so uploading logs
                // does not itself produce more logged traffic.
                filter { request -> !request.url.host.contains("api-silos.example") }
            }
        }

        // These headers are added to every request; a request can still set its own contentType,
        // as several methods repeat.
        defaultRequest {
            header("Authorization", "Bearer $authToken")
            header("dyte-tracing-id", peerId)
            header("X-Dyte-Mobile-Core-Version", SdkConfig.sdkVersion)
            contentType(ContentType.Application.Json)
        }
    }


    /**
     * Exposes the shared, already configured client, so callers reuse its auth headers and
     * timeouts.
     */
    fun getHttpClient() = httpClient

    /**
     * The HTTP status is not checked before decoding: a non-2xx reply with a parsable body still
     * ends in Failure through the success flag.
     */
    suspend fun getParticipantDetails(): ApiResult<ParticipantInfo> {
        val response = try {
            httpClient.request("$baseUrl/v2/internals/participant-details") {
                method = HttpMethod.Get
            }
        } catch (e: Exception) {
            return ApiResult.Failed.Unexpected(e)
        }

        val participantInfo: UserDataWrapper = try {
            response.body()
        } catch (e: Exception) {
            return ApiResult.Failed.Error(e.message ?: "Malformed participant info response")
        }

        return if (participantInfo.success) {
            ApiResult.Success(ParticipantInfo.from(participantInfo))
        } else {
            // The code from the body's error object wins; without one, the HTTP status is used,
            // e.g. a 403 with no error object gives Failure(403, "Something went wrong").
            val statusCode = participantInfo.error?.code ?: response.status.value
            val errorMessage = participantInfo.error?.message ?: "Something went wrong"
            ApiResult.Failed.Failure(statusCode, errorMessage)
        }
    }

    /**
     * Has no ApiResult wrapping: transport and decoding errors are thrown to the caller.
     */
    suspend fun getPlugins(): MultiplePluginResponse {
        val response = httpClient.request("$baseUrl/v2/plugins/user") {
            method = HttpMethod.Get
            contentType(ContentType.Application.Json)
        }
        return response.body()
    }

    suspend fun getRoomNode(): ApiResult<RoomNode> {
        val malformedMessage = "Malformed room-node data response"
        // A null location (both lookups failed or the result was rejected) leaves the body as an
        // empty JSON object rather than skipping the request.
        val ipDetails = fetchLocation(peerId)

        val body = buildJsonObject {
            if (ipDetails != null) {
                put(
                    "ip_information",
                    JsonHolder.json.encodeToJsonElement(IpDetailsResponsePayload.serializer(), ipDetails)
                )
            }
        }

        val response = try {
            httpClient.request("$baseUrl/v2/internals/rooms") {
                method = HttpMethod.Post
                setBody(body)
                contentType(ContentType.Application.Json)
            }
        } catch (e: Exception) {
            return ApiResult.Failed.Unexpected(e)
        }

        // Only exactly 200 counts as success; any other status, including other 2xx codes, goes to
        // the error branch.
        if (response.status == HttpStatusCode.OK) {
            val data: MeetingSessionData = try {
                val wrapper: MeetingSessionDataWrapper = response.body()
                wrapper.data
            } catch (e: Exception) {
                return ApiResult.Failed.Error(e.message ?: malformedMessage)
            }

            // A missing title becomes an empty room name, but a missing roomNodeLink fails the
            // whole call, since a RoomNode cannot be built without it.
            val roomName = data.title ?: ""
            val roomNodeLink = data.roomNodeLink
                ?: return ApiResult.Failed.Error("Room node link must be non-null")

            return ApiResult.Success(
                RoomNode(
                    roomName = roomName,
                    roomNodeLink = roomNodeLink,
                    isSircNode = data.useHive ?: false,
                    nodeType = NodeType.fromCode(data.sfu)
                )
            )

        } else {
            val errorResponse: JsonObject = try {
                response.body()
            } catch (e: Exception) {
                return ApiResult.Failed.Error(e.message ?: malformedMessage)
            }
            // Reads error.message from the body; if either level is missing or not of the expected
            // JSON kind, the generic message is used.
            val errorMessage =
                ((errorResponse["error"] as? JsonObject)?.get("message") as? JsonPrimitive)?.contentOrNull

            return ApiResult.Failed.Failure(response.status.value, errorMessage ?: "Something went wrong!")
        }
    }

    /**
     * Only the recording id is kept from the reply; errors propagate as exceptions.
     */
    suspend fun startRecording(): RecordingInfo {
        val response = httpClient.request("$baseUrl/v2/recordings") {
            method = HttpMethod.Post
            setBody(StartRecordingModel(meetingId))
            contentType(ContentType.Application.Json)
        }
        val wrapper: RecordingResponseWrapper = response.body()
        return RecordingInfo(wrapper.data.id)
    }

    suspend fun stopRecording(recordingInfo: RecordingInfo) {
        val response = httpClient.request("$baseUrl/v2/recordings/${recordingInfo.id}") {
            method = HttpMethod.Put
            // A non-2xx status is thrown as an exception, so only a thrown exception shows that the stop failed.
            setBody(StopRecordingModel("stop"))
            contentType(ContentType.Application.Json)
        }
        // check throws IllegalStateException carrying the status code when the reply is not 2xx.
        check(response.status.isSuccess()) { "Stop recording failed with status ${response.status.value}" }
    }

    suspend fun getActiveRecording(): RecordingInfo {
        val response = httpClient.request("$baseUrl/v2/recordings/active-recording/$meetingId") {
            method = HttpMethod.Get
            contentType(ContentType.Application.Json)
        }
        val wrapper: RecordingResponseWrapper = response.body()
        return RecordingInfo(wrapper.data.id)
    }

    /**
     * Transport and decoding errors propagate to the caller; nothing is returned on success.
     */
    override suspend fun startLivestream() {
        val response = httpClient.request("$baseUrl/v2/meetings/$meetingId/livestreams") {
            method = HttpMethod.Post
        }
        val result: StartLivestreamResponse = response.body()
    }

    override suspend fun stopLivestream() {
        val response = httpClient.request("$baseUrl/v2/meetings/$meetingId/active-livestream/stop") {
            method = HttpMethod.Post
        }
        val result: StopLivestreamResponse = response.body()
    }

    /**
     * Same endpoint as getActiveLivestreamInfo, returning only the id.
     */
    override suspend fun getActiveLivestreamId(): String {
        val response = httpClient.request("$baseUrl/v2/meetings/$meetingId/active-livestream") {
            method = HttpMethod.Get
        }
        val result: ActiveLivestreamResponse = response.body()
        return result.data.id
    }

    override suspend fun getActiveLivestreamInfo(): StreamInfo {
        val response = httpClient.request("$baseUrl/v2/meetings/$meetingId/active-livestream") {
            method = HttpMethod.Get
        }
        val result: ActiveLivestreamResponse = response.body()
        return StreamInfo(
            result.data.status,
            result.data.id,
            if (result.data.ingestionServer != null && result.data.streamKey != null) {
                IngestionConfig(result.data.ingestionServer, result.data.streamKey)
            } else {
                null
            })
    }

    override suspend fun authorizePlugin(pluginId: String): PluginAuthResponse {
        val response = httpClient.request("$baseUrl/v2/plugins/authorize/$pluginId") {
            method = HttpMethod.Post
            contentType(ContentType.Application.Json)
            // The body ties the authorization to this meeting and this peer.
            setBody(PluginAuthorizationModel(meetingId, peerId))
        }
        return response.body()
    }

    override suspend fun fetchLocation(ip: String, enrich: Boolean): IpDetailsResponsePayload? {

        return try {
            // The setting "reader.meeting.location" (the meeting stand-in) takes the place of both
            // location services.
            val response = httpClient.request(System.getProperty("reader.meeting.location") ?: "https://location.example") {
                method = HttpMethod.Get
            }
            // Any 2xx reply is decoded here; a non-2xx reply falls through to the legacy lookup.
            if (response.status.value in 200..299) {

                val payload = try {
                    JsonHolder.json
                        .decodeFromString(IpDetailsResponsePayload.serializer(), response.bodyAsText()).let {
                            if (enrich) it.copy(city = it.ip.toHost()) else it
                        }
                } catch (e: Exception) {
                    // A decode failure returns null straight away and does not try the legacy
                    // lookup, unlike a bad status or a thrown request.
                    null
                } ?: return null

                // The decoded payload is kept only when its location count is above five;
                // otherwise the caller gets null.
                return payload.takeIf { it.location.count() > 5 }

            } else {
                fetchLegacyLocation(enrich)

            }
        } catch (e: Exception) {
            // Any exception from the request itself, such as a timeout, also falls back to the
            // legacy lookup.
            fetchLegacyLocation(enrich)
        }
    }

    // Fetches legacy IP details (fallback)
    private suspend fun fetchLegacyLocation(enrich: Boolean = true): IpDetailsResponsePayload? {
        return try {
            // With the setting, the legacy address is derived from it by appending the legacy path
            // and the peer id.
            val legacy = System.getProperty("reader.meeting.location")?.plus("/legacy?peerId=$peerId")
            val response = httpClient.request(legacy ?: "https://location-legacy.example/?token=YOUR_LOCATION_TOKEN&peerId=${peerId}") {
                method = HttpMethod.Post
            }
            // Unlike fetchLocation, only status 200 is accepted here; every other status, and any
            // decoding or transport exception, yields null.
            if (response.status.value == 200) {
                JsonHolder.json
                    .decodeFromString(IpDetailsResponsePayload.serializer(), response.bodyAsText()).let {
                        if (enrich) it.copy(city = it.ip.toHost()) else it
                    }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    // Keeps the first two dot-separated parts and replaces the rest with "0.0"
    private fun String.toHost(): String {
        // A blank input stays empty instead of becoming "0.0".
        if (isBlank()) {
            return ""
        }
        return (split('.').take(2) + listOf("0", "0")).joinToString(".")
    }

    override suspend fun getIceServers(): IceServersWrapper {
        // This path has no /v2 prefix, unlike the other baseUrl calls.
        val response = httpClient.request("$baseUrl/iceservers") {
            method = HttpMethod.Get
        }
        return response.body()
    }

    override suspend fun sendLogs(logs: PostRtkLogs?) {
        // The absolute address ignores baseUrl, so the reader.meeting.api setting does not
        // redirect it; the response is not examined, and only a thrown exception shows a failure.
        httpClient.request("https://api-silos.example/otel/logs") {
            method = HttpMethod.Post
            contentType(ContentType.Application.Json)
            setBody(logs)
        }
    }
}
