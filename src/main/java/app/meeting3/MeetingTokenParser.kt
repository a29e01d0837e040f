/*
 * Reads meeting identity from the middle, Base64-encoded segment of a three-part dot-separated
 * token. It decodes that segment, parses it as a JSON object and pulls meetingId, orgId and
 * participantId into a MeetingParticipant. Problems are reported as ParseError values with a
 * message instead of being thrown.
 */
package app.meeting3

import io.ktor.util.decodeBase64String
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class MeetingTokenParser {

    class MeetingParticipant(
        val meetingId: String,
        val orgId: String,
        val participantId: String
    )

    sealed interface ParseResult {
        class ParseSuccess(val payload: MeetingParticipant) : ParseResult
        class ParseError(val message: String) : ParseResult
    }

    fun parseToken(authToken: String): ParseResult {
        val split = authToken.split(".")

        // Inputs such as "a.b" or "a.b.c.d" are rejected here, before any decoding.
        if (split.size != 3)
            return ParseResult.ParseError("Invalid JWT token. Should have 3 parts")

        val base64decodedStr = split[1].decodeBase64String()
        val payload: JsonObject
        try {
            payload = Json.parseToJsonElement(base64decodedStr).jsonObject
        } catch (e: Exception) {
            return ParseResult.ParseError("Invalid JWT token. ${e.message}")
        }

        // Each field is checked in turn, so the first missing key decides the error message;
        // values have surrounding whitespace trimmed.
        val meetingId = payload["meetingId"]?.jsonPrimitive?.content?.trim()
            ?: return ParseResult.ParseError("Invalid meetingId in JWT token")
        val orgId = payload["orgId"]?.jsonPrimitive?.content?.trim()
            ?: return ParseResult.ParseError("Invalid orgId in JWT token")
        val participantId = payload["participantId"]?.jsonPrimitive?.content?.trim()
            ?: return ParseResult.ParseError("Invalid participantId in JWT token")

        return ParseResult.ParseSuccess(MeetingParticipant(meetingId, orgId, participantId))
    }
}
