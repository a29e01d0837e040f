package app.chat2

import app.chat.BaseChatPresenter
import app.chat.ChatMessage
import app.chat.FileMessage
import app.chat.FileUploader
import app.chat.ImageMessage
import app.chat.MessageType
import app.chat.RateLimiter
import app.chat.TextMessage
import app.meeting3.Result
import app.participant2.LocalParticipant
import app.realtime.PlatformUtilsProvider
import chatproto.ChatMessageDto
import chatproto.MessagesResponse
import chatproto.PeersEnvelope
import chatproto.RoomEnvelope
import chatproto.SendToPeersRequest
import chatproto.SendToRoomRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import observability.MeetingLogger
import socket2.EventListener
import socket2.SocketEventName
import socket2.SocketService2
import uploads.UploadedFileBody

/**
 * Connects the shared chat presenter to the socket service. Outgoing text, image and file sends go
 * to the room when the recipient list is empty and to the named peers otherwise. Incoming socket
 * events are decoded into chat messages and passed to addMessage, and fetchMessages loads the
 * history with a single request.
 */
class ChatSocketHandler(
    private val platformUtilsProvider: PlatformUtilsProvider,
    private val selfParticipant: LocalParticipant,
    private val isPrivateChat: Boolean,
    private val isReadOnly: Boolean,
    private val socketService: SocketService2,
    chatFileUploader: FileUploader,
    messageRateLimiter: RateLimiter,
    scope: CoroutineScope
) : BaseChatPresenter(
    platformUtilsProvider = platformUtilsProvider,
    selfParticipant = selfParticipant,
    privateTextAllowed = isPrivateChat,
    privateFileAllowed = isReadOnly,
    chatFileUploader = chatFileUploader,
    messageRateLimiter = messageRateLimiter,
    scope = scope,
) {

    /**
     * Both listener fields are declared above the init block, so they are already built when
     * registerListeners runs. If the init block were moved above them, it would register null
     * listeners.
     */
    private val roomListener = RoomMessageListener(scope, this)
    private val peersListener = PeersMessageListener(scope, this)

    init {
        // Listeners are registered during construction, so socket events can reach the handler as
        // soon as the constructor returns.
        registerListeners()
    }

    override suspend fun fetchMessages(): List<ChatMessage> {
        // The plain cast throws ClassCastException if the service returns something other than a
        // ByteArray. A null reply skips decoding and produces an empty list.
        val payload = socketService.request(SocketEventName.GET_MESSAGES.id, null) as ByteArray?
        if (payload != null) {
            val response = MessagesResponse.ADAPTER.decode(payload)
            // If converting one message throws, for example because its type is unknown or its
            // file JSON is malformed, that message is logged and dropped. The rest of the history
            // is still returned.
            return response.messages.mapNotNull { dto ->
                try {
                    dto.toChatMessage()
                } catch (e: Exception) {
                    MeetingLogger.errorWithCause("ChatSocketHandler::getChatMessages::error", e)
                    null
                }
            }
        }
        return emptyList()
    }

    override suspend fun sendUploadedFile(
        fileLink: String?,
        fileName: String?,
        fileSize: Long,
        recipients: List<String>,
    ): Result {
        // The file body is serialized to JSON once per branch, and the same content goes to both
        // the peer path and the room path.
        val uploadedFile = UploadedFileBody(fileName, fileLink, fileSize)
        // An empty recipient list means a room-wide message. Any non-empty list means private
        // delivery.
        if (recipients.isNotEmpty()) {
            sendMessageToPeers(
                type = MessageType.FILE.id,
                content = Json.encodeToString(UploadedFileBody.serializer(), uploadedFile),
                recipients = recipients,
            )
        } else {
            sendMessageToRoom(
                type = MessageType.FILE.id,
                content = Json.encodeToString(UploadedFileBody.serializer(), uploadedFile),
            )
        }
        // Success is returned as soon as send completes. An exception thrown by the send call
        // propagates to the caller instead of becoming a different Result.
        return Result.Success(Unit)
    }

    override suspend fun sendUploadedImage(imageLink: String?, recipients: List<String>): Result {
        // A null image link is sent as empty content because of orEmpty, not skipped.
        if (recipients.isNotEmpty()) {
            sendMessageToPeers(
                type = MessageType.IMAGE.id,
                content = imageLink.orEmpty(),
                recipients = recipients,
            )
        } else {
            sendMessageToRoom(
                type = MessageType.IMAGE.id,
                content = imageLink.orEmpty(),
            )
        }
        return Result.Success(Unit)
    }

    /**
     * Although the method is named for peers, an empty recipient list sends the text to the whole
     * room.
     */
    override suspend fun sendTextToPeers(text: String, recipients: List<String>): Result {
        if (recipients.isNotEmpty()) {
            sendMessageToPeers(
                type = MessageType.TEXT.id,
                content = text,
                recipients = recipients,
            )
        } else {
            sendMessageToRoom(
                type = MessageType.TEXT.id,
                content = text,
            )
        }
        return Result.Success(Unit)
    }

    private fun ChatMessageDto.toChatMessage(): ChatMessage {
        // Wire type 0 maps to text, 1 to image and 2 to file, and any other value throws. Every
        // message built here has fromCurrentUser false and avatarUrl null, whatever its userId. A
        // missing sequence becomes 0L.
        return when (type) {
            0 -> TextMessage(
                userId = userId,
                displayName = displayName,
                fromCurrentUser = false,
                avatarUrl = null,
                message = content,
                time = formatTime(time),
                sequence = sequence ?: 0L,
                reactions = reactions,
            )
            1 -> ImageMessage(
                userId = userId,
                displayName = displayName,
                fromCurrentUser = false,
                avatarUrl = null,
                link = content,
                time = formatTime(time),
                sequence = sequence ?: 0L,
                reactions = reactions,
            )
            2 -> {
                // File messages carry a JSON body with name, size and link
                val fileBody = Json.parseToJsonElement(content).jsonObject
                // getValue throws if a key is absent, and .long throws if size is not numeric.
                // Either failure is caught by whichever caller invoked the conversion.
                val fileName = fileBody.getValue("name").jsonPrimitive.content
                val fileSize = fileBody.getValue("size").jsonPrimitive.long
                val fileUrl = fileBody.getValue("link").jsonPrimitive.content
                FileMessage(
                    userId = userId,
                    displayName = displayName,
                    fromCurrentUser = false,
                    avatarUrl = null,
                    name = fileName,
                    time = formatTime(time),
                    sequence = sequence ?: 0L,
                    link = fileUrl,
                    fileSize = fileSize,
                    reactions = reactions,
                )
            }
            else -> throw UnsupportedOperationException("Message type $type not supported")
        }
    }

    private class PeersMessageListener(
        private val scope: CoroutineScope,
        private val handler: ChatSocketHandler
    ) : EventListener {
        /**
         * The event id and messageId are ignored. Each event starts its own coroutine in the
         * shared scope, so handling is asynchronous, and a null payload is dropped without
         * logging.
         */
        override fun onEvent(event: Int, messageId: String?, payload: ByteArray?) {
            scope.launch {
                payload?.let { handler.handlePeersMessage(it) }
            }
        }
    }

    private class RoomMessageListener(
        private val scope: CoroutineScope,
        private val handler: ChatSocketHandler
    ) : EventListener {
        /**
         * This listener mirrors the peers listener but routes the payload to the room decoder. The
         * two listeners differ only in the envelope type they hand off.
         */
        override fun onEvent(event: Int, messageId: String?, payload: ByteArray?) {
            scope.launch {
                payload?.let { handler.handleRoomMessage(it) }
            }
        }
    }

    /**
     * Handles messages sent to specific peers (private messages).
     * Called from PeersMessageListener to process peer-directed chat messages.
     */
    private fun handlePeersMessage(payload: ByteArray) {
        // A decode or conversion failure is logged and the message is lost. An envelope with no
        // message, or a DTO whose error field is set, is skipped silently.
        try {
            val peersMessage = PeersEnvelope.ADAPTER.decode(payload)
            peersMessage.message?.let { messageDto ->
                if (messageDto.error == null) {
                    val message = messageDto.toChatMessage()
                    addMessage(message)
                }
            }
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("ChatSocketHandler::getPrivateChatMessagesSocketService::error", e)
        }
    }

    /**
     * Handles messages sent to the entire room (public messages).
     * Called from RoomMessageListener to process room-wide chat messages.
     */
    private fun handleRoomMessage(payload: ByteArray) {
        try {
            // Room messages follow the same rules: they are decoded with the room envelope, and
            // errors are logged under a separate tag.
            val roomMessage = RoomEnvelope.ADAPTER.decode(payload)
            roomMessage.message?.let { messageDto ->
                if (messageDto.error == null) {
                    val message = messageDto.toChatMessage()
                    addMessage(message)
                }
            }
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("ChatSocketHandler::getChatMessagesSocketService::error", e)
        }
    }

    /**
     * Sends a message to specific recipients (including self).
     * Used for private chat messages to peers.
     *
     * @param type Message type identifier (TEXT, IMAGE, or FILE)
     * @param content Serialized message content
     * @param recipients List of recipient user IDs
     */
    private suspend fun sendMessageToPeers(
        type: Int,
        content: String,
        recipients: List<String>
    ) {
        // Include self participant in the recipients list
        val allRecipients = recipients.toMutableList().apply {
            // The self id is appended after the caller's recipients with no deduplication. For
            // example, recipients [a, self] become [a, self, self].
            add(selfParticipant.id)
        }

        // The request is encoded to bytes with its generated adapter before sending. The socket
        // service receives only raw bytes.
        val request = SendToPeersRequest(
            recipients = allRecipients,
            type = type,
            content = content
        )
        // The send suspends until the socket service call returns, and any failure propagates up
        // through the public send methods.
        socketService.send(
            event = SocketEventName.SEND_MESSAGE_TO_PEERS.id,
            payload = SendToPeersRequest.ADAPTER.encode(request)
        )
    }

    /**
     * Sends a message to the entire room (public message).
     * Used for group chat messages.
     *
     * @param type Message type identifier (TEXT, IMAGE, or FILE)
     * @param content Serialized message content
     */
    private suspend fun sendMessageToRoom(type: Int, content: String) {
        // Room requests carry no recipient list, so the socket event alone decides that delivery
        // is room-wide.
        val request = SendToRoomRequest(
            type = type,
            content = content
        )
        socketService.send(
            event = SocketEventName.SEND_MESSAGE_TO_ROOM.id,
            payload = SendToRoomRequest.ADAPTER.encode(request)
        )
    }

    /**
     * Subscribes to message events from both room and peers channels.
     */
    private fun registerListeners() {
        // Incoming messages are listened for on the same event ids used for sending. Room
        // broadcasts arrive under SEND_MESSAGE_TO_ROOM and private messages under
        // SEND_MESSAGE_TO_PEERS.
        socketService.addListener(
            event = SocketEventName.SEND_MESSAGE_TO_ROOM.id,
            listener = roomListener
        )
        socketService.addListener(
            event = SocketEventName.SEND_MESSAGE_TO_PEERS.id,
            listener = peersListener
        )
    }
}
