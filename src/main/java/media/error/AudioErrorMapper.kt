package media.error

import errors.ErrorInfo
import errors.ErrorMapper

/**
 * Maps AudioError to its string code representation.
 */
object AudioErrorMapper : ErrorMapper() {
    /**
     * This casts unchecked, so passing any ErrorInfo other than AudioError throws
     * ClassCastException.
     */
    override fun invoke(error: ErrorInfo): String {
        return describe(error as AudioError)
    }

    protected fun describe(error: AudioError): String {
        // Any subtype not listed here falls back to "AudioError".
        return (when (error) {
            is AudioError.GenericAudioError -> "AudioOperationFailed"
            is AudioError.MicrophonePermissionDenied -> "DevicePermissionDenied"
            is AudioError.AudioSharePermissionDenied -> "PresetPermissionDenied"
            else -> "AudioError"
        })
    }
}
