/*
 * Records mono AAC audio from the microphone into an MPEG-4 file at a path the caller gives, once
 * runtime permissions are granted. startRecording asks for the permissions, and on grant calls
 * startMediaRecorder and then the caller's AudioPermissionCallback. The object keeps a single
 * shared recorder field, so only one recording exists at a time: starting a new one first stops
 * the old one. stopRecording finishes the current recording, releases it and clears the field.
 */
package app.attachment

import android.Manifest
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.permission.askPermissionsFromActivity
import java.io.IOException

object RecordUtils {
    private const val TAG = "RecordUtils"

    private var recorder: MediaRecorder? = null

    private fun startMediaRecorder(recordedAudioPath: String) {
        // Finishes and releases any earlier recorder before the field is overwritten, so that
        // recorder is not left holding the microphone.
        stopRecording()
        recorder = MediaRecorder().apply {
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, and prepare() only after all settings are made.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(recordedAudioPath)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // The settings give one channel sampled at 16 kHz, encoded at 64 kbps.
            setAudioChannels(1)
            setAudioSamplingRate(16000)
            setAudioEncodingBitRate(64000)

            try {
                prepare()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(TAG, "prepare() failed")
                release()
                // Because apply is inline, this return leaves startMediaRecorder itself, so the
                // assignment to recorder never happens and the field stays null.
                return
            }
            start()
        }
    }

    fun startRecording(
        activity: AppCompatActivity,
        recordedAudioPath: String,
        audioPermissionGrantedCallBack: AudioPermissionCallback
    ) {
        // On API 33 and up only the microphone permission is requested; older versions also
        // request write access to external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.askPermissionsFromActivity(arrayOf(Manifest.permission.RECORD_AUDIO)) {
                // The recorder is already running when onGranted() is called, unless prepare() failed.
                startMediaRecorder(recordedAudioPath)
                audioPermissionGrantedCallBack.onGranted()
            }.onDenied {
                val deniedPermissions = it.denied
                // The toast and the settings call happen only when at least one permission is
                // reported as denied.
                if (!deniedPermissions.isNullOrEmpty()) {
                    activity.showToast("Kindly provide audio permission")
                    activity.openPermissionSettings()
                }
            }

        } else {
            activity.askPermissionsFromActivity(
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                startMediaRecorder(recordedAudioPath)
                audioPermissionGrantedCallBack.onGranted()
            }.onDenied {
                val deniedPermissions = it.denied
                if (!deniedPermissions.isNullOrEmpty()) {
                    activity.showToast("Kindly provide audio permission")
                    activity.openPermissionSettings()
                }
            }
        }
    }

    fun stopRecording() {
        recorder?.apply {
            try {
                // stop() can throw a RuntimeException, for example when it is called right after
                // start(); the error is only logged, and release() still runs.
                stop()
            } catch (e: RuntimeException) {
                Log.e(TAG, "stop() failed")
            }
            release()
        }
        // With the field null, a second call to stopRecording does nothing.
        recorder = null
    }

    interface AudioPermissionCallback {
        fun onGranted()
    }
}
