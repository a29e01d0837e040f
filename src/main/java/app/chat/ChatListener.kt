package app.chat

import app.meeting2.BaseListener

/**
 * Every callback defaults to doing nothing, so a listener overrides only what it uses.
 */
interface ChatListener : BaseListener {
    fun showMessages(messages: List<ChatMessage2>) = Unit
    fun showMessage(message: ChatMessage2) = Unit
    fun scrollToBottom() = Unit
}
