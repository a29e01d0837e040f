/*
 * Holds a room's chat messages in memory, filters them into public, private and per-participant
 * views, and checks outgoing text, files and images before handing them to abstract send methods
 * that subclasses implement. Each outgoing send passes permission checks first, then the shared
 * rate limiter, then content checks, and only then reaches upload or the subclass. Messages arrive
 * through loadMessages or addMessage, and every listener call is posted to the Android main
 * thread. Rate-limiter reset events, collected in the given scope, make listeners scroll to the
 * bottom while the local participant's video is on.
 */
package app.chat

import app.host.RoomHostSession
import app.meeting2.BaseController
import app.meeting3.ConcurrentList
import app.meeting3.GraphemeCounter
import app.meeting3.Result
import app.participant2.LocalParticipant
import app.config.RateLimitConfig
import app.realtime.PlatformFile
import app.realtime.PlatformUtilsProvider
import app.realtime.UriHolder
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import observability.MeetingLogger

abstract class BaseChatPresenter(
    private val platformUtilsProvider: PlatformUtilsProvider,
    private val selfParticipant: LocalParticipant,
    private val privateTextAllowed: Boolean,
    private val privateFileAllowed: Boolean,
    private val chatFileUploader: FileUploader,
    private val messageRateLimiter: RateLimiter,
    private val scope: CoroutineScope
) : BaseController<ChatListener>(), ChatApi {
    companion object {
        /**
         * Types are compared as exact strings, so a type such as image/gif, or one written in a
         * different case, is rejected before any upload.
         */
        private val allowedImageTypes = listOf("image/jpeg", "image/png")
    }

    /**
     * This is an upper bound on graphemes, not chars, and is checked in sendTextMessage;
     * subclasses may override it.
     */
    open val maxMessageLength = 2000
    /**
     * This is the single store for every message; the public, private and per-participant views
     * are recomputed from it on each read.
     */
    private val messages = ConcurrentList<ChatMessage>()

    init {
        // The flow is collected for as long as scope lives; each reset event scrolls listeners
        // only when the local participant has video enabled.
        messageRateLimiter.resetEvents.onEach {
            if (selfParticipant.isVideoEnabled()) {
                notifyListeners { it.scrollToBottom() }
            }
        }.launchIn(scope)
    }

    /**
     * A null time throws IllegalStateException; otherwise the value is multiplied by 1000 before
     * formatting, so 1700 is passed on as 1700000.
     */
    protected fun formatTime(time: Long?): String =
        platformUtilsProvider.platformUtils.formatTime((time ?: throw IllegalStateException("Message time is null")) * 1000)

    /**
     * A message is public only when its reactions list is present and empty; null reactions leave
     * it out of both this list and privateMessages.
     */
    open val publicMessages: List<ChatMessage>
        get() = messages.filter { isPublicMessage(it) }

    /**
     * Returns the messages whose reactions list holds both the given participant's userId and the
     * local participant's id.
     */
    open fun getMessagesWith(participant: RoomHostSession): List<ChatMessage> =
        messages.filter { message -> isMessageWithParticipant(participant, message) }

    /**
     * Listeners get the single new message first, then the whole public list.
     */
    // The screens' chat listeners change views, so they hear the chat on the main thread.
    override fun notifyListeners(event: (ChatListener) -> Unit) {
        // Posting makes delivery asynchronous: the caller returns before listeners run, and
        // lambdas that read publicMessages see the store as it is when the post runs.
        android.os.Handler(android.os.Looper.getMainLooper()).post { super.notifyListeners(event) }
    }

    protected fun addMessage(newMessage: ChatMessage) {
        // If two messages are added before the posts run, both listener calls see a public list
        // that already contains both messages.
        messages.add(newMessage)
        notifyListeners {
            it.showMessage(newMessage)
            it.showMessages(publicMessages)
        }
    }

    protected fun replaceMessages(newMessages: List<ChatMessage>) {
        messages.clear()
        messages.addAll(newMessages)
        // An empty replacement clears the store but sends no update, so listeners keep showing the
        // previous list.
        if (!messages.isEmpty()) {
            notifyListeners { it.showMessages(publicMessages) }
        }
    }

    open val privateMessages: List<ChatMessage>
        get() {
            return messages.filter { isPrivateMessage(it) }
        }

    private fun isPublicMessage(message: ChatMessage): Boolean {
        // For example, reactions = [] is public, ["a"] is private, and null is neither.
        return message.reactions?.isEmpty() == true
    }

    private fun isPrivateMessage(message: ChatMessage): Boolean {
        return message.reactions?.isNotEmpty() == true
    }

    open val rateLimitConfig: RateLimitConfig
        get() = messageRateLimiter.config

    private fun isMessageWithParticipant(
        participant: RoomHostSession,
        message: ChatMessage
    ): Boolean {
        // The !! is reached only after the first test has found reactions to be non-null.
        return message.reactions?.contains(participant.userId) == true && message.reactions!!.contains(
            selfParticipant.id
        )
    }

    private fun ChatListener.notifyMessageAdded(message: ChatMessage) {
        showMessage(message)
        showMessages(publicMessages)
    }

    private fun ChatListener.pushMessages() {
        showMessages(publicMessages)
    }

    /**
     * Any fetch failure is logged, and the current messages stay as they were.
     */
    override suspend fun loadMessages() {
        try {
            replaceMessages(fetchMessages())
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("RealtimeKitChat::loadChatMessages::error", e)
        }
    }

    override suspend fun sendTextToAll(message: String) {
        // An empty peer list means public chat; any returned error is dropped here.
        sendTextMessage(message, emptyList())
    }

    /**
     * Subclasses supply the full message list that loadMessages stores; a thrown IOException is
     * logged there.
     */
    @Throws(IOException::class)
    protected abstract suspend fun fetchMessages(): List<ChatMessage>

    /**
     * This is called only after a successful upload, with the uploaded URL; empty peerIds means
     * the public chat.
     */
    protected abstract suspend fun sendUploadedFile(
        url: String?,
        fileName: String?,
        size: Long,
        peerIds: List<String>
    ): Result

    protected abstract suspend fun sendUploadedImage(url: String?, peerIds: List<String>): Result

    /**
     * sendTextMessage runs this inside scope.launch, so it executes after that method has
     * returned, and any exception it throws is swallowed.
     */
    protected abstract suspend fun sendTextToPeers(message: String, peerIds: List<String>): Result

    private suspend fun uploadAndSendFile(
        file: PlatformFile,
        peerIds: List<String>
    ): Result {
        // An upload that throws becomes UploadFailed without logging, while a Failure result is
        // logged first.
        val result = try {
            chatFileUploader.uploadFile(file)
        } catch (e: Exception) {
            return Result.Failure(ChatFileError.UploadFailed())
        }
        when (result) {
            is FileUploader.Result.Success -> return sendUploadedFile(result.fileUrl, file.name, file.size, peerIds)

            is FileUploader.Result.Failure -> {
                MeetingLogger.error("RealtimeKitChat::sendFileMessage::failure_upload_file")
                return Result.Failure(ChatFileError.UploadFailed())
            }
        }
        return Result.Success(Unit)
    }

    private suspend fun uploadAndSendImage(
        file: PlatformFile,
        peerIds: List<String>
    ): Result {
        // The type check runs before uploading, so rejected images never reach the uploader.
        if (file.mimeType !in allowedImageTypes) {
            MeetingLogger.error("sendImageMessage::image type ${file.mimeType} not supported")
            return Result.Failure(
                ChatFileError.FileFormatNotAllowed("Only JPEG and PNG images are allowed.")
            )
        }
        val result = try {
            chatFileUploader.uploadFile(file)
        } catch (e: Exception) {
            return Result.Failure(ChatFileError.UploadFailed())
        }
        when (result) {
            is FileUploader.Result.Success -> return sendUploadedImage(result.fileUrl, peerIds)

            is FileUploader.Result.Failure -> {
                MeetingLogger.error("RealtimeKitChat::sendImageMessage::${result.errorMessage}")
                return Result.Failure(ChatFileError.UploadFailed())
            }
        }
        return Result.Success(Unit)
    }

    open suspend fun sendFileMessage(
        uri: UriHolder,
        peerIds: List<String>
    ): Result {
        MeetingLogger.debug("RealtimeKitChat::sendFileMessage")
        // Empty peerIds means public chat, checked against the local participant's permissions; a
        // non-empty list is private and checked against the constructor flag.
        if (peerIds.isEmpty() && !selfParticipant.permissions.privateChat.canSend) {
            MeetingLogger.debug("RealtimeKitChat::sendFileMessageToPeers::chat_permission_denied")
            return Result.Failure(
                ChatFileError.PermissionDenied("User does not have permission to send files in public chat.")
            )
        }
        if (peerIds.isNotEmpty() && !privateFileAllowed) {
            MeetingLogger.debug("RealtimeKitChat::sendFileMessageToPeers::private_chat_permission_denied")
            return Result.Failure(
                ChatFileError.PermissionDenied("User does not have permission to send files in private chat.")
            )
        }
        // The steps run in order: permissions, then one rate-limiter slot, then reading the file,
        // then the upload.
        val limitState = messageRateLimiter.acquire()
        if (limitState is RateLimiter.LimitState.LimitBreached) {
            val config = rateLimitConfig
            MeetingLogger.warn(
                "RealtimeKitChat::sendFileMessage::rate limit reached",
                mapOf("MaxMessages" to "${config.maxRequests}", "Interval" to "${config.windowSeconds}")
            )
            return Result.Failure(
                ChatFileError.RateLimitBreached(config, limitState.secondsUntilReset)
            )
        }
        // A null from getPlatformFile means the URI could not be read; the run block returns from
        // the whole function.
        val file = platformUtilsProvider.platformUtils.getPlatformFile(uri)
            ?: run {
                MeetingLogger.error("RealtimeKitChat::sendFileMessageToPeers::chat_read_file_failed")
                return Result.Failure(
                    ChatFileError.ReadFailed("Unable to read image file from storage.")
                )
            }
        return uploadAndSendFile(file, peerIds)
    }

    @Suppress("ReturnCount")
    open suspend fun sendImageMessage(
        uri: UriHolder,
        peerIds: List<String>
    ): Result {
        MeetingLogger.debug("RealtimeKitChat::sendImageMessage")
        // This follows the same gates and order as sendFileMessage; only the final step adds the
        // image type check.
        if (peerIds.isEmpty() && !selfParticipant.permissions.privateChat.canSend) {
            MeetingLogger.info("RealtimeKitChat::sendImageMessageToPeers::permission_denied")
            return Result.Failure(
                ChatFileError.PermissionDenied("User does not have permission to send files in public chat.")
            )
        }
        if (peerIds.isNotEmpty() && !privateFileAllowed) {
            MeetingLogger.info("RealtimeKitChat::sendImageMessageToPeers::permission_denied")
            return Result.Failure(
                ChatFileError.PermissionDenied("User does not have permission to send files in private chat.")
            )
        }
        val limitState = messageRateLimiter.acquire()
        if (limitState is RateLimiter.LimitState.LimitBreached) {
            val config = rateLimitConfig
            MeetingLogger.warn(
                "RealtimeKitChat::sendImageMessage::rate limit reached",
                mapOf("MaxMessages" to "${config.maxRequests}", "Interval" to "${config.windowSeconds}")
            )
            return Result.Failure(
                ChatFileError.RateLimitBreached(config, limitState.secondsUntilReset)
            )
        }
        val file = platformUtilsProvider.platformUtils.getPlatformFile(uri)
            ?: run {
                MeetingLogger.error("RealtimeKitChat::sendImageMessage::cannot read file")
                return Result.Failure(
                    ChatFileError.ReadFailed("Unable to read image file from storage.")
                )
            }

        return uploadAndSendImage(file, peerIds)
    }

    /**
     * Returns null when the message is accepted and queued for sending; otherwise it returns the
     * first error found.
     */
    @Suppress("ReturnCount")
    open fun sendTextMessage(message: String, peerIds: List<String>): ChatTextError? {
        MeetingLogger.debug("RealtimeKitChat::sendTextMessage")
        if (peerIds.isEmpty() && !selfParticipant.permissions.chat.canSendText) {
            MeetingLogger.debug("RealtimeKitChat::sendMessageToPeers::public_chat_permission_denied")
            return ChatTextError.PermissionDenied("User does not have permission to send text messages.")
        }
        if (peerIds.isNotEmpty() && !privateTextAllowed) {
            MeetingLogger.debug("RealtimeKitChat::sendMessageToPeers::private_chat_permission_denied")
            return ChatTextError.PermissionDenied("User does not have permission to send private text messages.")
        }
        // A breach returns the limiter's config and secondsUntilReset to the caller.
        val limitState = messageRateLimiter.acquire()
        if (limitState is RateLimiter.LimitState.LimitBreached) {
            val config = rateLimitConfig
            MeetingLogger.warn(
                "RealtimeKitChat::sendTextMessage::rate limit reached",
                mapOf("MaxMessages" to "${config.maxRequests}", "Interval" to "${config.windowSeconds}")
            )
            return ChatTextError.RateLimitBreached(config, limitState.secondsUntilReset)
        }

        // The blank check comes first, so "   " gives MessageIsBlank even though it is short.
        if (message.isBlank()) {
            return ChatTextError.MessageIsBlank()
        } else if (with(GraphemeCounter) { message.countGraphemes() } > maxMessageLength) {
            return ChatTextError.CharacterLimitExceeded(maxMessageLength)
        } else {
            // Launching lets the caller get null at once, before the text has been sent.
            scope.launch {
                // Sending happens in the background; failures are ignored here.
                try {
                    sendTextToPeers(message, peerIds)
                } catch (_: Exception) {}
            }
            return null
        }
    }
}
