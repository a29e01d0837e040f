package createaccount

/** Every action of the create-account screen (CreateNewAccountActivity) that goes to CreateNewAccountViewModel. */
sealed class VerifyContract {
    /** Password login of the account just made (email with the org prefix). */
    data class RequestOtp(val email: String, val password: String) : VerifyContract()

    data class SendOtp(val type: String, val phone: String?, val email: String?) : VerifyContract()

    /** Sends a verification code to the phone, or to the email when there is no phone. */
    data class SendVerificationOtp(
        val phone: String?, val appId: String, val isForgotPassword: Boolean, val isResend: Boolean,
        val email: String?, val password: String? = null, val otp: Boolean = false, val flowType: String? = null
    ) : VerifyContract()

    data class SendLoginOtp(
        val phone: String?, val appId: String, val isForgotPassword: Boolean, val isResend: Boolean,
        val email: String?, val emailOtp: Boolean
    ) : VerifyContract()

    data class SubmitSignUp(val email: String, val type: String, val fname: String, val ip: String?, val json: String) : VerifyContract()
    data class SubmitEmailSignUp(val json: String) : VerifyContract()
    data class SubmitCustomFields(val json: String) : VerifyContract()

    /** Finishes a sign-up: makes the account when no one is signed in, else completes the user's profile. */
    data class CompleteSignUp(val userId: String?, val json: String) : VerifyContract()

    data class RegisterDevice(
        val token: String, val platform: String, val appId: String, val osVersion: String, val deviceName: String?
    ) : VerifyContract()

    /** Loads the signed-in user to go on (userResult). */
    object Complete : VerifyContract()

    /** Loads the signed-in user again after an OTP login or a checkout sign-up (loginUserResult). */
    object Retry : VerifyContract()
}
