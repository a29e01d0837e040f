/*
 * Turns each AudioError into a short category name by matching its subclass; ErrorMapper supplies
 * the rest, such as the format call used by AudioError.toString.
 */
package media.error

import errors.ErrorMapper

/**
 * Maps AudioError to its string code representation.
 */
object AudioErrorMapper : ErrorMapper<AudioError>() {
    override fun name(error: AudioError): String {
        return describe(error)
    }

    /**
     * Names are categories, not unique keys: MicrophonePermissionDenied here and
     * CameraPermissionDenied in VideoError both give DevicePermissionDenied.
     */
    private fun describe(error: AudioError): String {
        return (when (error) {
            is AudioError.GenericAudioError -> "AudioOperationFailed"
            is AudioError.MicrophonePermissionDenied -> "DevicePermissionDenied"
            is AudioError.AudioSharePermissionDenied -> "PresetPermissionDenied"
            else -> "AudioError"
        })
    }
}
