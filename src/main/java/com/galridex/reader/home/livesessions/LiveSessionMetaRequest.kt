/*
 * Holds the login flag and session id for a metadata lookup; both may be null.
 */
package com.galridex.reader.home.livesessions

sealed class LiveSessionMetaRequest {
    data class GetLiveSessionMetaById(
        val isLoggedIn: Boolean?,
        val liveSessionId: String?
    ) : LiveSessionMetaRequest()

}
