/*
 * Maps chat text and file errors to short kind names and descriptions, and builds the message text
 * that the error classes pass to their constructors. The description starts from the base mapper's
 * text and adds the reset wait only for rate-limit errors.
 */
package app.chat

import app.config.RateLimitConfig
import errors.ErrorInfo
import errors.ErrorMapper

object ChatErrorMessages : ErrorMapper<ErrorInfo>() {
    /**
     * Chooses the name by checking the concrete error kind. Text and file errors return the same
     * names for the permission and rate-limit cases, so the name alone does not tell the two
     * families apart. Any other ErrorInfo gets "ChatError".
     */
    override fun name(error: ErrorInfo): String {
        return when (error) {
            is ChatTextError -> textErrorMessage(error)
            is ChatFileError -> fileErrorMessage(error)
            else -> "ChatError"
        }
    }

    override fun description(error: ErrorInfo): String {
        // Starts from whatever the base mapper produces. Only the two RateLimitBreached kinds add
        // their wait, for example ", secondsUntilReset=42" appended to the base text.
        val base = super.description(error)
        return when (error) {
            is ChatTextError.RateLimitBreached -> "$base, secondsUntilReset=${error.secondsUntilReset}"
            is ChatFileError.RateLimitBreached -> "$base, secondsUntilReset=${error.secondsUntilReset}"
            else -> base
        }
    }

    fun characterLimitMessage(limit: Int): String {
        return "Message exceeds character limit of $limit characters."
    }

    /**
     * Supplies the message for both RateLimitBreached kinds. A config with maxRequests 5 and
     * windowSeconds 60 gives "Rate limit of 5 messages per 60 seconds reached."
     */
    fun rateLimitMessage(messageRateLimit: RateLimitConfig): String {
        return "Rate limit of ${messageRateLimit.maxRequests} messages per ${messageRateLimit.windowSeconds} seconds reached."
    }

    private fun textErrorMessage(error: ChatTextError): String {
        return when (error) {
            is ChatTextError.PermissionDenied -> "PermissionDenied"
            is ChatTextError.RateLimitBreached -> "RateLimitBreached"
            is ChatTextError.CharacterLimitExceeded -> "CharacterLimitExceeded"
            is ChatTextError.MessageIsBlank -> "MessageIsBlank"
            else -> "ChatTextError"
        }
    }

    private fun fileErrorMessage(error: ChatFileError): String {
        return when (error) {
            is ChatFileError.PermissionDenied -> "PermissionDenied"
            is ChatFileError.RateLimitBreached -> "RateLimitBreached"
            is ChatFileError.FileFormatNotAllowed -> "FileFormatNotAllowed"
            is ChatFileError.ReadFailed -> "ReadFailed"
            is ChatFileError.UploadFailed -> "UploadFailed"
            else -> "ChatFileError"
        }
    }
}
