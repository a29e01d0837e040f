/*
 * Binds the audio settings layout: inflate inflates zm_setting_audio and wraps the result, and
 * each property is looked up by id once, during construction. Every field is therefore ready as
 * soon as inflate returns. Each property has a non-null type, so a layout without one of these ids
 * makes construction fail with a null-check exception.
 */
package us.zoom.proguard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import us.zoom.videomeetings.R

/** The views of the audio settings screen (layout zm_setting_audio). */
class SettingAudioBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Only the back button is typed as ImageView; the rest are plain Views, so a caller must cast
     * them to reach widget methods.
     */
    val btnBack: ImageView = rootView.findViewById(R.id.btnBack)
    val btnClose: View = rootView.findViewById(R.id.btnClose)
    val panelRingtone: View = rootView.findViewById(R.id.panelRingtone)
    val optionRingtone: View = rootView.findViewById(R.id.optionRingtone)
    val optionAutoNoise: View = rootView.findViewById(R.id.optionAutoNoise)
    val chkAutoNoise: View = rootView.findViewById(R.id.chkAutoNoise)
    val optionOriginalSound: View = rootView.findViewById(R.id.optionOriginalSound)
    val chkOriginalSound: View = rootView.findViewById(R.id.chkOriginalSound)
    val panelAudioIso: View = rootView.findViewById(R.id.panelAudioIso)
    val optionAudioIso: View = rootView.findViewById(R.id.optionAudioIso)
    val chkAudioIso: View = rootView.findViewById(R.id.chkAudioIso)
    val btnUpdateAudioIso: View = rootView.findViewById(R.id.btnUpdateAudioIso)
    val btnDeleteAudioIso: View = rootView.findViewById(R.id.btnDeleteAudioIso)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * JvmStatic lets Java callers write SettingAudioBinding.inflate without going through
         * Companion.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SettingAudioBinding =
            SettingAudioBinding(inflater.inflate(R.layout.zm_setting_audio, parent, attachToParent))
    }
}
