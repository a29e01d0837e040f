/*
 * Builds one chat session per call, each with its own single-threaded coroutine scope, a file
 * uploader for this room, and a rate limiter, all wired into a socket handler that the session
 * wraps. Sessions share only the participant, the socket service and the permission values given
 * to the factory.
 */
package app.chat

import app.chat2.ChatSocketHandler
import app.participant2.LocalParticipant
import app.preset.PrivateChatPermissions
import app.realtime.PlatformUtilsProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import network.api.ApiClient
import socket2.SocketService2

class ChatPresenterFactory(
    private val selfParticipant: LocalParticipant,
    private val privateChatPermissions: PrivateChatPermissions,
    private val sockratesSocketService: SocketService2,
    private val apiBaseUrl: String,
    private val platformUtilsProvider: PlatformUtilsProvider,

    private val roomUUID: String
) {
    fun createChat(): ChatSession {
        // Each session gets its own context on the IO pool, so its coroutines run one at a time;
        // the session keeps the scope.
        val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
        val fileUploader = ChatFileUploader(
            roomUUID,
            ApiClient(apiBaseUrl)
        )
        // Each session gets a fresh limiter, so message limits are not carried over from one
        // session to the next.
        val rateLimiter = RateLimiter()
        val socketHandler = ChatSocketHandler(
            platformUtilsProvider,
            selfParticipant,
            privateChatPermissions.canSendText,
            privateChatPermissions.canSendFiles,
            sockratesSocketService,
            fileUploader,
            rateLimiter,
            scope
        )
        return ChatSession(socketHandler, scope)
    }
}
