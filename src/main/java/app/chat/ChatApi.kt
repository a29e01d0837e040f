package app.chat

/** The chat calls a meeting's chat presenter answers (see [BaseChatPresenter]). */
interface ChatApi {
    suspend fun loadMessages()

    suspend fun sendTextToAll(message: String)
}
