package loginmvi

/** Every action of the login chooser (LoginActivity) that goes to LoginViewModel. */
sealed class VerifyContract {
    /** Social sign-in through the org's login/{group} path; Facebook sends its user id and token. */
    data class SocialLoginRequest(
        val group: String?, val userId: String? = null, val accessToken: String? = null,
        val idToken: String? = null, val authCode: String? = null, val token: String? = null
    ) : VerifyContract()

    /** The same sign-in for a Google account while the user stays signed in. */
    data class GoogleLoginRequest(
        val group: String?, val userId: String? = null, val accessToken: String? = null,
        val idToken: String? = null, val authCode: String? = null
    ) : VerifyContract()

    /** Checks the phone or email and, with otp, sends it a code; the answer says login or sign-up. */
    data class ProfileUpdateRequest(
        val phone: String?, val appId: String, val isForgotPassword: Boolean, val isResend: Boolean,
        val email: String? = null, val otp: Boolean = false
    ) : VerifyContract()

    data class SignUpRequest(val json: String) : VerifyContract()
    data class SocialSignUpRequest(val json: String) : VerifyContract()

    /** Loads the signed-in user and goes on from the login. */
    object Proceed : VerifyContract()

    /** Loads the signed-in user once a registration is finished. */
    object CompleteLogin : VerifyContract()
}
