/*
 * BiometricManager reports through these: a rejected attempt, an error with its code, or a
 * success.
 */
package us.zoom.proguard

import androidx.biometric.BiometricPrompt

/** What a biometric prompt reports back. */
interface BiometricCallbacks {
    fun onAuthenticationFailed()
    fun onBiometricAuthenticateError(errorCode: Int, errMsg: String)
    fun onBiometricAuthenticateSuccess(result: BiometricPrompt.AuthenticationResult)
}
