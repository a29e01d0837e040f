/*
 * Defines the closed set of failures for sending a chat file, each with a fixed numeric code and
 * message. toString hands the error to the shared chat error mapper, which names the kind and, for
 * rate limits, adds the reset wait.
 */
package app.chat

import app.config.RateLimitConfig
import errors.ErrorInfo

sealed class ChatFileError(
    override val code: Int,
    override val message: String
) : ErrorInfo {
    override fun toString(): String = ChatErrorMessages.format(this)

    class PermissionDenied(errorMessage: String) : ChatFileError(
        code = 4000,
        message = errorMessage
    )

    /**
     * The config only shapes the message text. The wait is kept as its own field so the mapper's
     * description can append it.
     */
    class RateLimitBreached(
        messageRateLimit: RateLimitConfig,
        val secondsUntilReset: Long
    ) : ChatFileError(
        code = 4002,
        message = ChatErrorMessages.rateLimitMessage(messageRateLimit)
    )

    class FileFormatNotAllowed(errorMessage: String) : ChatFileError(
        code = 4201,
        message = errorMessage
    )

    class ReadFailed(errorMessage: String) : ChatFileError(
        code = 4202,
        message = errorMessage
    )

    class UploadFailed : ChatFileError(
        code = 4203,
        message = "File upload failed. Please try again later."
    )
}
