package app.chat

import app.host.RoomHostSession
import app.meeting2.SessionBase
import app.meeting3.Result
import app.realtime.UriHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * getRecentMessages and getParticipants block the calling thread until the read finishes in
 * serialScope's context.
 */
class ChatSession(
    val chatController: BaseChatPresenter,
    private val serialScope: CoroutineScope
) : SessionBase() {

    private val scope = MainScope()
    private val controller: BaseChatPresenter = chatController
    /** Limite fournie par le controller. */
    val limit: Int get() = chatController.maxMessageLength

    /** Récupère les messages publics récents. */
    fun getRecentMessages(): List<ChatMessage> =
        runBlocking(serialScope.coroutineContext) { chatController.publicMessages }

    /** Récupère les messages privés récents. */
    fun getParticipants(): List<ChatMessage> =
        runBlocking(serialScope.coroutineContext) { chatController.privateMessages }

    /** Messages échangés avec un participant donné. */
    fun getParticipantsFor(participant: RoomHostSession): List<ChatMessage> =
        chatController.getMessagesWith(participant)

    /** Envoie un fichier en diffusion ou ciblé selon [peerIds]. */
    fun sendFile(fileUri: UriHolder, peerIds: List<String>, onResult: (Throwable?) -> Unit) {
        // Sends run in serialScope, so they are ordered with its other work. The result is handed
        // back through MainScope, so onResult runs on the main thread.
        serialScope.launch {
            val result = chatController.sendFileMessage(fileUri, peerIds)
            scope.launch {
                // A null argument means success. A failure passes its ChatFileError (no Throwable) as an
                // Exception with the error's text.
                when (result) {
                    is Result.Success -> onResult(null)
                    is Result.Failure -> onResult(Exception(result.value.toString()))
                }
            }
        }
    }

    /** Envoie une image via le chat controller et notifie [onResult] sur le scope principal. */
    fun sendImage(imageUri: UriHolder, peerIds: List<String>, onResult: (Throwable?) -> Unit) {
        // Uses the same ordering and callback thread as sendFile.
        serialScope.launch {
            val result = chatController.sendImageMessage(imageUri, peerIds)
            scope.launch {
                when (result) {
                    is Result.Success -> onResult(null)
                    is Result.Failure -> onResult(Exception(result.value.toString()))
                }
            }
        }
    }

    /** Envoie un message texte sans destinataire spécifique. */
    fun sendMessage(message: String): ChatTextError? =
        sendMessageTo(message, emptyList())

    /** Envoie un message texte ciblé vers [peerIds] via le chat controller. */
    fun sendMessageTo(
        message: String,
        peerIds: List<String>
    ): ChatTextError? = chatController.sendTextMessage(message, peerIds)

}
