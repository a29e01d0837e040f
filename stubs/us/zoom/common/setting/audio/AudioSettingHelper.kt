// Stand-in for the PT app core's audio settings (the native audio engine is not rebuilt): the
// audio profile in use (1 auto noise suppression, 2 original sound, 4 audio isolation), the voice
// profile that audio isolation needs, whether the account offers isolation and the device can do it,
// and a profile that an administrator made mandatory.
package us.zoom.common.setting.audio

/** The profile an administrator set, and whether the user may change it. */
class AudioProfileResult(private val mandatory: Boolean, val profileType: Int) {
    fun isIs_mandatory(): Boolean = mandatory
}

class AudioSettingHelper private constructor() {
    var isoAllowed = true
    var deviceSupported = true
    var capabilityLimited = false
    var isoUpdateDisabled = false
    var profileResult: AudioProfileResult? = null
    private var profileType = 1
    private var voiceProfile = false

    fun getAudioProfileType(): Int = profileResult?.takeIf { it.isIs_mandatory() }?.profileType ?: profileType

    /** Isolation (4) needs a voice profile; a mandatory profile can't be changed. */
    fun setAudioProfileType(type: Int): Boolean {
        if (profileResult?.isIs_mandatory() == true || (type == 4 && !voiceProfile)) return false
        profileType = type
        return true
    }

    fun hasAudioIso(checkFile: Boolean): Boolean = voiceProfile

    /** The recorder stored the user's voice profile. */
    fun saveAudioIso() {
        voiceProfile = true
    }

    /** Deleting the voice profile leaves isolation for auto noise suppression. */
    fun deleteAudioIso() {
        voiceProfile = false
        if (profileType == 4) profileType = 1
    }

    fun getAudioProfileResult(): AudioProfileResult? = profileResult

    companion object {
        private var instance = AudioSettingHelper()

        @JvmStatic fun getInstance(): AudioSettingHelper = instance

        /** A fresh install's settings. */
        @JvmStatic fun reset() {
            instance = AudioSettingHelper()
        }
    }
}
