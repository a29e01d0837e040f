/*
 * Checks BiometricActivity's cancel path on a device that cannot authenticate. The test stores a
 * try count, makes the shadow BiometricManager report no biometrics, launches the activity and
 * clicks Cancel in its Compose screen. After idling the main looper it expects WelcomeActivity to
 * be started, the biometric activity to be finishing and the try count reset to 0.
 */
package com.belrozo.videobox.signin

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.belrozo.videobox.WelcomeActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

@RunWith(RobolectricTestRunner::class)
class BiometricActivityTest {
    /**
     * An empty rule attaches to whatever Compose content the activity sets, so the test launches
     * the activity itself.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun withoutBiometricsCancelLogsOutAndOpensWelcome() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The start value is not zero, so a 0 at the end proves a reset.
        context.getSharedPreferences("zm_preferences", Context.MODE_PRIVATE).edit().putInt("BIOMETRIC_TRY_COUNT", 3).commit()
        // Reporting no biometrics is what makes the activity show the setup screen with Cancel.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val activity = Robolectric.buildActivity(BiometricActivity::class.java).setup().get()

        // The device has no biometrics, so the setup screen asks to turn them on.
        rule.onNodeWithText("Cancel").performSemanticsAction(SemanticsActions.OnClick)
        // Idling 500 ms of main-looper time runs any work that Cancel posted with a delay of up to
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertEquals(WelcomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        // The default of -1 tells a missing key apart from a reset to 0.
        assertEquals(0, context.getSharedPreferences("zm_preferences", Context.MODE_PRIVATE).getInt("BIOMETRIC_TRY_COUNT", -1))
    }
}
