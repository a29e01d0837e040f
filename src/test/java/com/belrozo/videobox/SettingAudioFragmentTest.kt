/*
 * Drives the audio settings screen under Robolectric. The screen is launched from a plain
 * Fragment, built as its own SimpleActivity from the captured intent, and then driven by clicks,
 * dialog buttons and activity results. A @Before step resets AudioSettingHelper and registers no
 * sign service, so each test starts signed out with default settings. A test that needs other
 * values sets them before open(). Assertions read check-mark visibility, AudioSettingHelper's
 * profile type and the intents the screen starts.
 */
package com.belrozo.videobox

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.belrozo.videobox.fragment.SettingAudioFragment
import com.belrozo.videobox.ptapp.ZmPTApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import us.zoom.common.setting.audio.AudioProfileResult
import us.zoom.common.setting.audio.AudioSettingHelper
import us.zoom.module.api.sign.IZmSignService
import us.zoom.module.api.sign.ZmSignServiceStandIn
import us.zoom.proguard.ZmServiceLoader
import us.zoom.videomeetings.R

/** The audio settings as a settings list opens them: SettingAudioFragment.show into its own screen. */
@RunWith(RobolectricTestRunner::class)
class SettingAudioFragmentTest {
    /**
     * Set by open(). view() reads it, so every test must call open() first.
     */
    private lateinit var screen: SimpleActivity

    @Before
    fun freshSettings() {
        // AudioSettingHelper is shared across tests, so values a test sets, such as
        // deviceSupported or profileResult, would carry into the next test without this reset.
        AudioSettingHelper.reset()
        // Registering null leaves no sign service. The ringtone test replaces it with a signed-in
        // one.
        ZmServiceLoader.register(IZmSignService::class.java, null)
    }

    private fun open(): SimpleActivity {
        // The hosting activity exists only so the list fragment can be attached and can start the
        // screen.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val settingsList = Fragment()
        // commitNow attaches the fragment at once, before show uses it.
        host.supportFragmentManager.beginTransaction().add(settingsList, "settings").commitNow()
        // show starts an activity rather than adding a fragment, so its intent is read from the
        // host's shadow below.
        SettingAudioFragment.show(settingsList)
        // The screen is built from the captured intent, so its extras reach the screen the same
        // way they would in the app.
        screen = Robolectric.buildActivity(SimpleActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        return screen
    }

    private fun view(id: Int): View = screen.findViewById(id)

    /**
     * Presses a button on the latest dialog, then drains the main looper so the work the click
     * posts runs before the next assertion.
     */
    private fun clickDialog(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun choosingAProfileChecksItAndTheCoreUsesIt() {
        open()
        // The defaults are auto noise checked, original sound hidden with INVISIBLE so it keeps
        // its space, and the ringtone row GONE while signed out.
        assertEquals(View.VISIBLE, view(R.id.chkAutoNoise).visibility)
        assertEquals(View.INVISIBLE, view(R.id.chkOriginalSound).visibility)
        assertEquals(View.GONE, view(R.id.panelRingtone).visibility)

        view(R.id.optionOriginalSound).performClick()
        assertEquals(View.VISIBLE, view(R.id.chkOriginalSound).visibility)
        assertEquals(View.INVISIBLE, view(R.id.chkAutoNoise).visibility)
        // Choosing original sound stores profile type 2.
        assertEquals(2, AudioSettingHelper.getInstance().getAudioProfileType())
        // The choice is also recorded as an interaction, and only its string id is checked.
        assertEquals(360, ZmPTApp.getInstance().getCommonApp().interactions.last().stringId)
    }

    @Test
    fun isolationRecordsAVoiceProfileFirstThenDeletingItFallsBack() {
        open()
        view(R.id.optionAudioIso).performClick()
        // Confirming the dialog starts the voice recorder instead of switching the profile at
        // once.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val recordIntent = shadowOf(screen).nextStartedActivity
        // Isolation stays unchecked until a recording comes back.
        assertEquals(View.INVISIBLE, view(R.id.chkAudioIso).visibility)

        val recorder = Robolectric.buildActivity(SimpleActivity::class.java, recordIntent).setup().get()
        // The permission is granted before the click so the record button can finish the recorder
        // with RESULT_OK.
        shadowOf(recorder.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        recorder.findViewById<View>(R.id.btnRecordVoice).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).resultCode)
        // The result is handed back by hand, because the two activities are not linked under
        // Robolectric.
        shadowOf(screen).receiveResult(recordIntent, Activity.RESULT_OK, null)

        assertEquals(View.VISIBLE, view(R.id.chkAudioIso).visibility)
        assertEquals(View.VISIBLE, view(R.id.btnDeleteAudioIso).visibility)
        view(R.id.btnDeleteAudioIso).performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        // Deleting the voice profile falls back to type 1, which shows as auto noise checked.
        assertEquals(1, AudioSettingHelper.getInstance().getAudioProfileType())
        assertEquals(View.VISIBLE, view(R.id.chkAutoNoise).visibility)
        assertEquals(View.GONE, view(R.id.btnDeleteAudioIso).visibility)
    }

    @Test
    fun aRecordingNotSavedKeepsTheProfileInUse() {
        open()
        view(R.id.optionAudioIso).performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        // A cancelled result means the recording was not saved.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_CANCELED, null)

        assertEquals(View.VISIBLE, view(R.id.chkAutoNoise).visibility)
        assertEquals(View.INVISIBLE, view(R.id.chkAudioIso).visibility)
        // hasAudioIso(true) stays false, so nothing was stored.
        assertFalse(AudioSettingHelper.getInstance().hasAudioIso(true))
    }

    @Test
    fun anUnsupportedDeviceOnlyHearsWhyAndRecordsNothing() {
        // This is set after the @Before reset and before open(), so the screen sees it when it is
        // created.
        AudioSettingHelper.getInstance().deviceSupported = false
        open()
        view(R.id.optionAudioIso).performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        // A null intent means no recorder was started.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun signedInUsersSeeTheRingtoneRowAndAMandatoryProfileLocksTheOptions() {
        // A signed-in sign service makes the ringtone row visible.
        ZmServiceLoader.register(IZmSignService::class.java, ZmSignServiceStandIn(signedIn = true))
        // A mandatory profile of type 2 must disable the other options and check original sound.
        AudioSettingHelper.getInstance().profileResult = AudioProfileResult(true, 2)
        open()

        assertEquals(View.VISIBLE, view(R.id.panelRingtone).visibility)
        assertFalse(view(R.id.optionAutoNoise).isEnabled)
        assertEquals(View.VISIBLE, view(R.id.chkOriginalSound).visibility)
        view(R.id.optionRingtone).performClick()
        // The ringtone row starts a generic activity, and its fragmentClass extra must name
        // SettingRingtoneConfigFragment.
        assertTrue(shadowOf(screen).nextStartedActivity.getStringExtra("fragmentClass")!!.endsWith("SettingRingtoneConfigFragment"))
    }
}
