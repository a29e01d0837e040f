/*
 * Lists the failures for sending a chat text message, each with a fixed code. Codes 4000 and 4002
 * match the file errors, while the text-only codes are 4101 and 4102.
 */
package app.chat

import app.config.RateLimitConfig
import errors.ErrorInfo

sealed class ChatTextError(
    override val code: Int,
    override val message: String
) : ErrorInfo {
    override fun toString(): String = ChatErrorMessages.format(this)

    class PermissionDenied(errorMessage: String) : ChatTextError(
        code = 4000,
        message = errorMessage
    )

    class RateLimitBreached(
        messageRateLimit: RateLimitConfig,
        val secondsUntilReset: Long
    ) : ChatTextError(
        code = 4002,
        message = ChatErrorMessages.rateLimitMessage(messageRateLimit)
    )

    /**
     * The limit is echoed in the message; a limit of 500 reads "Message exceeds character limit of
     * 500 characters."
     */
    class CharacterLimitExceeded(limit: Int) : ChatTextError(
        code = 4102,
        message = ChatErrorMessages.characterLimitMessage(limit)
    )

    class MessageIsBlank : ChatTextError(
        code = 4101,
        message = "Message cannot be empty or only whitespaces."
    )
}
