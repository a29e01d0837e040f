package app.network

import app.callstats.models.IpDetails
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.decodeFromString

class LocationFetcher : ApiBase() {
    companion object {
        // Keeps the first two parts of the address and zeroes the rest
        private fun maskIp(ip: String): String {
            if (ip.isBlank()) return ""
            if (ip.contains(':')) return ip.split(':').take(2).map { it.ifEmpty { "0" } }.joinToString(":") + "::"
            val parts = ip.split('.').take(2) + listOf("0", "0")
            return parts.joinToString(".")
        }
    }

    /**
     * Non-OK responses and unparsable bodies fall through to the next source; errors thrown by the
     * requests themselves are not caught.
     */
    suspend fun fetchLocation(anonymize: Boolean = true): IpDetails {
        // The setting "reader.meeting.location" (the meeting stand-in in stubs/backend) takes the
        // place of both location services.
        val location = System.getProperty("reader.meeting.location")
        val response = httpClient.get(location ?: "https://location.sdk.example")
        if (response.status == HttpStatusCode.OK) {
            try {
                val body = response.bodyAsText()
                val details = json.decodeFromString<IpDetails>(body)
                // A null ip stays null.
                return if (anonymize) details.copy(ip = details.ip?.let { maskIp(it) }) else details
            } catch (e: Exception) {
                // Fall back to the next method
            }
        }

        val legacyResponse = httpClient.post(location?.plus("/legacy") ?: "https://location-legacy.sdk.example/?token=YOUR_TOKEN")
        if (legacyResponse.status == HttpStatusCode.OK) {
            try {
                val body = legacyResponse.bodyAsText()
                val details = json.decodeFromString<IpDetails>(body)
                return if (anonymize) details.copy(ip = details.ip?.let { maskIp(it) }) else details
            } catch (e: Exception) {
                // Fall back to an empty object
            }
        }

        // Reached only when neither source gave a usable response.
        return IpDetails()
    }
}
