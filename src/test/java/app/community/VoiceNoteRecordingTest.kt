/*
 * Drives RecordUtils.startRecording on a Robolectric activity along the path where the microphone
 * permission is refused. The package manager is set up to report that a rationale should be shown.
 * The permission request the call raises is then answered with a denial. The test checks that the
 * callback never fired, that a toast was shown and that the next started activity opens the app's
 * details screen in system settings. The callback's granted flag decides, after each test, whether
 * recording has to be stopped.
 */
package app.community

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import app.attachment.RecordUtils
import com.galridex.reader.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Voice notes: a denied microphone is asked for again through the app's settings (the granted path: CommunityChatTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceNoteRecordingTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up activity; its
     * cache directory holds the output path.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .also { it.setTheme(R.style.AppTheme) }
    private val path = File(activity.cacheDir, "note.mp3").absolutePath
    private var granted = false
    /**
     * Only notes that onGranted ran; on the denied path it has to stay false.
     */
    private val callback = object : RecordUtils.AudioPermissionCallback {
        override fun onGranted() {
            granted = true
        }
    }

    @After
    fun stop() {
        // Recording is stopped only after a grant, so a recording that never started is left
        // alone.
        if (granted) RecordUtils.stopRecording()
    }

    @Test
    fun deniedMicrophoneAsksAgainThroughSettings() {
        // A true rationale flag is the state Android reports for a permission the user already
        // refused once.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)

        RecordUtils.startRecording(activity, path, callback)
        // Runs the posted work, including the permission request, so that the request can be read
        // on the next line.
        ShadowLooper.idleMainLooper()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // The denial goes back through the activity's result hook with the same request code, the
        // route by which RecordUtils learns the answer.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        ShadowLooper.idleMainLooper()

        assertFalse(granted)
        assertEquals("Kindly provide audio permission", ShadowToast.getTextOfLatestToast())
        // nextStartedActivity is null if nothing was started, so the action check fails when the
        // settings screen was not opened.
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.action)
    }
}
