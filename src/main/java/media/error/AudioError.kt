/*
 * Defines audio failures as a sealed set, each with a fixed numeric code and user-facing message.
 * Its text output comes from AudioErrorMapper rather than being built here.
 */
package media.error

import errors.ErrorInfo

/**
 * Errors related to audio sharing operations.
 */
sealed class AudioError constructor(override val code: Int, override val message: String) : ErrorInfo {
    object MicrophonePermissionDenied : AudioError(2101, "Microphone access is denied. Please request permission to use the microphone."), ErrorInfo
    /**
     * A null details keeps the generic retry text; any non-null string replaces the whole message,
     * still under code 2102.
     */
    class GenericAudioError constructor(details: String? = null) : AudioError(2102, if (details != null) details else "Audio operation failed. Please try again. If the issue persists, contact support."), ErrorInfo
    object AudioSharePermissionDenied : AudioError(2100, "User does not have permission to share audio in the meeting."), ErrorInfo
    /**
     * Returns whatever AudioErrorMapper.format produces for this error, so printed output is
     * controlled by the mapper.
     */
    override fun toString(): String {
        return AudioErrorMapper.format(this);
    }

}
