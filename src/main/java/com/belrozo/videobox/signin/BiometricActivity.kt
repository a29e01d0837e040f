/*
 * Gates the app behind a biometric check and logs the user out when that check cannot be passed.
 * On each resume the activity rebuilds its Compose content: if biometrics are available it either
 * shows the system prompt or a retry screen, and if not it shows a setup screen that links to
 * security settings. Prompt results come back through the BiometricCallbacks methods, which finish
 * this activity, relaunch it with a different SHOW_PROMPT extra, or start logout. Logout registers
 * this activity as a PTUI listener, so the later app event of type 1 is what clears the stack and
 * opens the welcome screen.
 */
package com.belrozo.videobox.signin

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.belrozo.videobox.VideoBoxApplication
import com.belrozo.videobox.WelcomeActivity
import com.belrozo.videobox.billing.Theme
import com.belrozo.videobox.ptapp.LogoutHandler
import com.belrozo.videobox.ptapp.PTUI
import us.zoom.libtools.storage.PreferenceUtil
import us.zoom.proguard.ActivityNavigator
import us.zoom.proguard.ConfHelper
import us.zoom.proguard.BiometricManager
import us.zoom.proguard.BiometricCallbacks
import us.zoom.proguard.PtUiEventListener
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

class BiometricActivity : ZMActivity(), BiometricCallbacks, PtUiEventListener {
    companion object {
        /**
         * Intent extra key that picks between the system prompt (true) and the retry screen
         * (false) in onResume.
         */
        private const val SHOW_PROMPT = "SHOW_PROMPT"
    }

    /**
     * Defaults to true, so a launch with no extras shows the prompt; onCreate overwrites it only
     * when extras exist.
     */
    private var isShowingPrompt: Boolean = true

    // Finishes every activity in the stack except the meeting activity and this one.
    private fun finishActivity() {
        val cnt = ZMActivity.getInProcessActivityCountInStack()
        if (cnt > 0) {
            // Walks from the top of the stack down to index 0 and skips null entries, so every
            // other activity except the conference activity class is finished.
            for (i in cnt - 1 downTo 0) {
                val activity = ZMActivity.getInProcessActivityInStackAt(i)
                if (activity != null) {
                    if (
                            (activity.javaClass != ConfHelper.getInstance().confActivityImplClass) &&
                            (activity != this)
                    ) {
                        activity?.finish()
                    }
                }
            }
        }
    }

    /**
     * Clears the biometric state and the stored try counter before logout, then listens for PTUI
     * events so onPTAppEvent can finish the flow once logout reports back.
     */
    internal fun logout() {
        BiometricManager.reset()
        PreferenceUtil.saveIntValue("BIOMETRIC_TRY_COUNT", 0)
        PTUI.getInstance().addPTUIListener(this)
        LogoutHandler.getInstance().startLogout(ZMActivity.getFrontActivity(), { }, 0)
    }

    @Composable
    fun BiometricPromptScreen() {
        // Theme is given empty content, so this screen draws no Compose UI; only the system
        // biometric prompt appears.
        Theme { }
        val message = getString(R.string.zm_biometric_require_697820)
        // Passes this activity as the callback, so the result arrives in onAuthenticationFailed,
        // onBiometricAuthenticateError or onBiometricAuthenticateSuccess.
        BiometricManager.showPrompt(description = message, activity = this, callback = this, onCancel = null)
    }


    /**
     * Shared layout for both the setup and retry cases: a centred content column, then a main
     * button, then a cancel button pinned to the bottom with the larger margin; isRetry decides
     * the content, the main button's label and which of the two click handlers it calls.
     */
    @Composable
    fun BiometricSetupScreen(isRetry: Boolean, onOkClicked: () -> Unit, onRetryClicked: () -> Unit, onCancelClicked: () -> Unit) {
        Theme {
            val bigMargin = dimensionResource(R.dimen.zm_margin_32dp)
            val normalMargin = dimensionResource(R.dimen.zm_margin_normal)
            Surface(color = MaterialTheme.colorScheme.background) {
                val logoHeight = dimensionResource(R.dimen.zm_wlc_join_btn_width)
                val itemHeight = dimensionResource(R.dimen.zm_item_height_normal)
                ConstraintLayout(
                        modifier = Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.zm_margin_medium))
                ) {
                    // The column sits between the top of the parent and the OK button, and the OK
                    // button sits above the cancel button, so the vertical order is fixed by these
                    // links rather than by call order.
                    val (content, btnOk, btnCancel) = createRefs()
                    Column(
                            modifier = Modifier.constrainAs(content) {
                                top.linkTo(parent.top)
                                bottom.linkTo(btnOk.top)
                                start.linkTo(parent.start, normalMargin)
                                end.linkTo(parent.end, normalMargin)
                                width = Dimension.fillToConstraints
                                height = Dimension.wrapContent
                            },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        if (isRetry) {
                            Image(
                                    painter = painterResource(R.drawable.zm_launcher_splash),
                                    contentDescription = null,
                                    modifier = Modifier.height(logoHeight).padding()
                            )
                        } else {
                            Text(
                                    text = stringResource(R.string.zm_biometric_require_697820),
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.titleLarge
                            )
                        }
                    }
                    Button(
                            onClick = if (isRetry) onRetryClicked else onOkClicked,
                            modifier = Modifier.constrainAs(btnOk) {
                                start.linkTo(parent.start, normalMargin)
                                end.linkTo(parent.end, normalMargin)
                                bottom.linkTo(btnCancel.top, normalMargin)
                                width = Dimension.fillToConstraints
                                height = Dimension.value(itemHeight)
                            },
                            enabled = true,
                            shape = RoundedCornerShape(normalMargin),
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) {
                        Text(
                                text = stringResource(if (isRetry) R.string.zm_biometric_retry_697820 else R.string.zm_biometric_ok_697820),
                                color = colorResource(R.color.zm_v1_white),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyLarge
                        )
                    }
                    Button(
                            onClick = onCancelClicked,
                            modifier = Modifier.constrainAs(btnCancel) {
                                start.linkTo(parent.start, normalMargin)
                                end.linkTo(parent.end, normalMargin)
                                bottom.linkTo(parent.bottom, bigMargin)
                                width = Dimension.fillToConstraints
                                height = Dimension.value(itemHeight)
                            },
                            enabled = true,
                            shape = RoundedCornerShape(normalMargin),
                            colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.zm_v2_svg_setting_option))
                    ) {
                        Text(text = stringResource(android.R.string.cancel))
                    }
                }
            }
        }
    }

    /**
     * These four wrappers render the screen with no-op callbacks; each Dark variant passes the
     * same arguments as its plain twin, so its output is the same.
     */
    @Composable
    fun RetryScreen() {
        BiometricSetupScreen(true, onOkClicked = { }, onRetryClicked = { }, onCancelClicked = { })
    }

    @Composable
    fun RetryScreenDark() {
        BiometricSetupScreen(true, onOkClicked = { }, onRetryClicked = { }, onCancelClicked = { })
    }

    @Composable
    fun SetupScreen() {
        BiometricSetupScreen(false, onOkClicked = { }, onRetryClicked = { }, onCancelClicked = { })
    }

    @Composable
    fun SetupScreenDark() {
        BiometricSetupScreen(false, onOkClicked = { }, onRetryClicked = { }, onCancelClicked = { })
    }

    override fun onAuthenticationFailed() {
        // If biometrics are still enabled, this instance is replaced by a new one started with
        // SHOW_PROMPT false. Its onCreate reads false, so its onResume shows the retry screen.
        // Otherwise the user is logged out.
        if (BiometricManager.isEnabled()) {
            val intent = Intent(Intent(this, BiometricActivity::class.java))
            intent.putExtra(SHOW_PROMPT, false)
            ActivityNavigator.start(this, intent)
            BiometricManager.reset()
            finish()
        } else {
            logout()
        }
    }

    /**
     * Finishing the other activities before the default back handling means leaving this screen
     * does not reveal the screens it was guarding.
     */
    override fun onBackPressed() {
        finishActivity()
        super.onBackPressed()
    }

    override fun onBiometricAuthenticateError(errorCode: Int, errMsg: String) {
        // Only a user cancel is handled. The relaunch carries no extras, so isShowingPrompt stays
        // true and the prompt is shown again. Every other error code is ignored here.
        if (BiometricPrompt.ERROR_USER_CANCELED == errorCode) {
            ActivityNavigator.start(this, Intent(this, BiometricActivity::class.java))
            finish()
        }
    }

    override fun onBiometricAuthenticateSuccess(result: BiometricPrompt.AuthenticationResult) {
        // On success this activity just finishes, uncovering whatever activity launched it.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = intent.extras
        if (bundle != null) {
            // getBoolean returns false when the bundle exists but lacks the key.
            isShowingPrompt = bundle.getBoolean(SHOW_PROMPT)
        }
    }

    override fun onDataNetworkStatusChanged(connected: Boolean) { }

    override fun onPTAppCustomEvent(type: Int, data: Long) {}

    override fun onPTAppEvent(type: Int, data: Long) {
        // Fires only after logout() has registered the listener. The listener is removed first, so
        // later events are not handled twice.
        if (type == 1) {
            PTUI.getInstance().removePTUIListener(this)
            finishActivity()
            // The welcome screen is opened with the global application context after 500 ms, and
            // this activity, spared by finishActivity, finishes only then.
            Handler(Looper.getMainLooper()).postDelayed({
                WelcomeActivity.show(VideoBoxApplication.getGlobalContext(), false, false)
                finish()
            }, 500)
        }
    }

    override fun onPause() {
        super.onPause()
        // Resetting on pause discards any pending prompt; onResume sets the content again and, on
        // the prompt path, shows a new one.
        BiometricManager.reset()
    }

    override fun onResume() {
        super.onResume()

        // setContent runs on every resume, so returning from security settings re-checks
        // isAvailable. For example, once a biometric is enrolled, the setup screen gives way to
        // the prompt.
        setContent {
            if (BiometricManager.isAvailable(this)) {
                if (isShowingPrompt) {
                    BiometricPromptScreen()
                } else {
                    BiometricSetupScreen(true,
                            onOkClicked = { },
                            onRetryClicked = {
                                ActivityNavigator.start(this, Intent(Intent(this, BiometricActivity::class.java).apply { putExtra(SHOW_PROMPT, true) }))
                                finish()
                            },
                            onCancelClicked = { logout() }
                    )
                }
            } else {
                // When biometrics are unavailable, OK opens the system security settings without
                // finishing this activity, and cancel logs out.
                BiometricSetupScreen(false, onOkClicked = { ActivityNavigator.start(this, Intent(Settings.ACTION_SECURITY_SETTINGS)) }, onRetryClicked = { }, onCancelClicked = { logout() })
            }
        }
    }
}
