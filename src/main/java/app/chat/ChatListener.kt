/*
 * Defines chat screen callbacks; each one defaults to doing nothing.
 */
package app.chat

import app.meeting2.BaseListener

interface ChatListener : BaseListener {
    fun showMessages(messages: List<ChatMessage>) = Unit
    fun showMessage(message: ChatMessage) = Unit
    fun scrollToBottom() = Unit
}
