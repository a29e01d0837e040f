package com.belrozo.videobox.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import us.zoom.common.setting.audio.AudioSettingHelper

/**
 * The audio settings screen's model over the core's audio settings: the profile in use, whether the
 * audio isolation panel shows and is enabled, and the changes the screen asks for. It reads the
 * settings again each time the screen resumes.
 */
class SettingAudioViewModel : ViewModel(), DefaultLifecycleObserver {
    /** One published value. */
    class Value<T>(private val content: T) {
        fun getContent(): T = content
    }

    private val helper get() = AudioSettingHelper.getInstance()
    private val profileType = MutableLiveData<Value<Int?>>()
    private val isoVisible = MutableLiveData<Value<Boolean>>()
    private val isoEnabled = MutableLiveData<Value<Boolean>>()

    fun getAudioProfileType(): LiveData<Value<Int?>> = profileType
    fun getAudioIsoVisible(): LiveData<Value<Boolean>> = isoVisible
    fun getAudioIsoEnabled(): LiveData<Value<Boolean>> = isoEnabled

    fun isDeviceSupported(): Boolean = helper.deviceSupported
    fun isCapabilityLimited(): Boolean = helper.capabilityLimited
    fun isAudioIsoUpdateDisabled(): Boolean = helper.isoUpdateDisabled

    /** Uses the profile, where the core allows it, and shows the profile in use. */
    fun selectAudioProfile(type: Int) {
        helper.setAudioProfileType(type)
        profileType.value = Value(helper.getAudioProfileType())
    }

    /** Shows the profile in use again, as after a voice recording that was not saved. */
    fun restoreAudioProfile() {
        profileType.value = Value(helper.getAudioProfileType())
    }

    fun deleteAudioIso() {
        helper.deleteAudioIso()
        profileType.value = Value(helper.getAudioProfileType())
    }

    override fun onResume(owner: LifecycleOwner) {
        profileType.value = Value(helper.getAudioProfileType())
        isoVisible.value = Value(helper.isoAllowed)
        isoEnabled.value = Value(helper.isoAllowed)
    }
}
