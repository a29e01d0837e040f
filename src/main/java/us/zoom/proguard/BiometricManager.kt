/*
 * A singleton around androidx BiometricPrompt that allows one prompt at a time with weak
 * biometrics. showPrompt stores the prompt until an error, a success or reset clears it. It also
 * keeps the application context so that isEnabled can check availability later.
 */
package us.zoom.proguard

import android.content.Context
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/** Shows one system biometric prompt at a time and hands its results to the caller. */
object BiometricManager {
    /**
     * Non-null while a prompt is in progress, and it decides whether showPrompt does anything.
     */
    private var prompt: BiometricPrompt? = null
    /**
     * The application context, not the activity, is kept here so this object does not hold on to
     * the activity.
     */
    private var appContext: Context? = null

    fun isAvailable(context: Context): Boolean =
        androidx.biometric.BiometricManager.from(context).canAuthenticate(BIOMETRIC_WEAK) ==
            androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS

    /** Whether the device that showed the last prompt can still authenticate. */
    fun isEnabled(): Boolean = appContext?.let { isAvailable(it) } ?: false

    /** Does nothing while a prompt is up; [reset] ends it. */
    fun showPrompt(description: String, activity: FragmentActivity, callback: BiometricCallbacks, onCancel: (() -> Unit)?) {
        // A call while a prompt is up is ignored, with its callback and its onCancel.
        if (prompt != null) return
        appContext = activity.applicationContext
        val newPrompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                prompt = null
                // Only a cancel by the user or by the negative button runs onCancel. Every error,
                // those included, then goes to the error callback.
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) onCancel?.invoke()
                callback.onBiometricAuthenticateError(errorCode, errString.toString())
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                prompt = null
                callback.onBiometricAuthenticateSuccess(result)
            }

            // A rejected attempt leaves the prompt open and prompt set, so the user can try again.
            override fun onAuthenticationFailed() = callback.onAuthenticationFailed()
        })
        prompt = newPrompt
        // Without device credentials, PromptInfo requires a negative button, which here uses the
        // system cancel label.
        newPrompt.authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(description)
                .setNegativeButtonText(activity.getString(android.R.string.cancel))
                .setAllowedAuthenticators(BIOMETRIC_WEAK)
                .build()
        )
    }

    fun reset() {
        // Clearing prompt here lets the next showPrompt run whether or not an error callback
        // follows.
        prompt?.cancelAuthentication()
        prompt = null
    }
}
