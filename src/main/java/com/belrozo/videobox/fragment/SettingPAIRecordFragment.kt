/*
 * A one-button screen opened through SimpleActivity. Pressing the button checks the microphone
 * permission and asks for it if missing; a grant runs the same step again, which now saves the
 * profile and finishes with a result.
 */
package com.belrozo.videobox.fragment

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.belrozo.videobox.SimpleActivity
import us.zoom.common.setting.audio.AudioSettingHelper
import us.zoom.uicommon.fragment.ZmBaseFragment
import us.zoom.videomeetings.R

/**
 * Records the user's voice profile for audio isolation. Recording needs the microphone; once the
 * profile is stored the screen closes with RESULT_OK, and leaving it otherwise gives RESULT_CANCELED.
 */
class SettingPAIRecordFragment : ZmBaseFragment() {
    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to tell this permission request
         * apart.
         */
        private const val REQUEST_MIC = 1026

        @JvmStatic fun show(fragment: Fragment, requestCode: Int) {
            // requestCode is passed through, so only a positive code brings the result back to
            // fragment; 1 is the animation type.
            SimpleActivity.show(fragment, SettingPAIRecordFragment::class.java.name, Bundle(), requestCode, 1, false, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Button(inflater.context).apply {
            id = R.id.btnRecordVoice
            setText(R.string.zm_btn_record_voice_zoom)
            setOnClickListener { record() }
        }

    private fun record() {
        val granted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) {
            @Suppress("DEPRECATION")
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_MIC)
            return
        }
        // Reached only with the permission held; the result is set before finishing so the caller
        // receives RESULT_OK.
        AudioSettingHelper.getInstance().saveAudioIso()
        activity?.setResult(Activity.RESULT_OK)
        finishFragment(true)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A denial or an empty result array (firstOrNull gives null) does nothing and leaves the
        // screen open.
        if (requestCode == REQUEST_MIC && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) record()
    }
}
