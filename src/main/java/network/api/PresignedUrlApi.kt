package network.api

import network.models.PresignedUrlResponse

/** Asks the meeting's REST API where a chat file is uploaded to and fetched from (see ChatFileUploader). */
interface PresignedUrlApi {
    /** Null when the server gives no answer for this file. */
    suspend fun getPresignedUrls(fileName: String, roomUUID: String): PresignedUrlResponse?
}
