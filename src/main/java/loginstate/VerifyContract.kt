/*
 * A sealed set of the screen's requests, so a when over them can be exhaustive. Each data class
 * carries only the fields its request needs, and the objects carry none. Some classes add a
 * secondary constructor that fills a private-set property declared outside the primary
 * constructor.
 */
package loginstate

/**
 * Every action of the email/phone sign-in screen (EmailPhoneLoginActivity) that goes to
 * VerifyViewModel.
 */
sealed class VerifyContract {
    /** Email (with the org prefix) and password. */
    data class PasswordLogin(val email: String, val password: String, val fcmToken: String? = null) : VerifyContract()

    /**
     * The two-argument constructor leaves relationshipId and params null.
     */
    data class EmailLogin(val email: String, val relationshipId: String?, val password: String, val params: String?) : VerifyContract() {
        constructor(email: String, password: String) : this(email, null, password, null)
    }

    data class CredentialLogin(
        val token: String, val appId: String, val isForgotPassword: Boolean, val isResend: Boolean,
        val email: String, val password: String
    ) : VerifyContract()

    /**
     * All three fields are non-null, so callers must supply an IP address and params even when
     * they have nothing to send.
     */
    data class TokenLogin(val idToken: String, val ipAddress: String, val params: String) : VerifyContract()

    /** Phone OTP login; with username and password an existing account logs in by password. */
    data class Login(
        val phone: String, val appId: String, val isForgotPassword: Boolean, val isResend: Boolean,
        val username: String? = null, val password: String? = null
    ) : VerifyContract()

    data class VerifyAccount(
        val phone: String, val appId: String, val isForgotPassword: Boolean, val isResend: Boolean,
        val username: String
    ) : VerifyContract()

    data class RequestAccount(val value: String, val clientId: String, val type: String) : VerifyContract()

    /** Asks for an OTP on the phone ("otp" type), for login or for sign-up. */
    data class OtpLogin(val type: String, val phone: String? = null, val email: String? = null) : VerifyContract() {
        /**
         * payload sits in the class body, so it is left out of the data class's equals, hashCode,
         * toString and copy. Two OtpLogin("otp") values with different payloads compare equal, and
         * copy() drops the payload.
         */
        constructor(payload: String) : this("otp", null, null) { this.payload = payload }
        /**
         * The private setter means only the secondary constructor assigns it; the primary
         * constructor leaves it null.
         */
        var payload: String? = null
            private set
    }

    data class OtpSignUp(val type: String, val phone: String) : VerifyContract()
    data class SendOtp(val type: String, val phone: String, val email: String? = null) : VerifyContract()
    data class SendPhoneOtp(val phone: String, val appId: String, val otp: String, val purpose: String) : VerifyContract()
    data class SendEmailOtp(val type: String, val phone: String, val email: String) : VerifyContract()
    data class RequestEmailOtp(val email: String, val phoneValidationLevel: Int?) : VerifyContract()
    data class ResendVerification(val email: String) : VerifyContract()

    /**
     * Here phone is nullable but email is not, so an email string is needed even for a phone
     * request.
     */
    data class LoginRequest(val phone: String?, val otp: String, val language: String, val email: String, val json: String) : VerifyContract()
    data class OtpVerify(val otp: String) : VerifyContract()
    data class VerifyOtp(val otp: String) : VerifyContract()
    data class VerifyEmailOtp(val email: String, val otp: String) : VerifyContract()
    data class EmailVerify(val email: String, val otp: String, val json: String? = null, val mode: String? = null) : VerifyContract()

    data class Signup(val email: String, val path: String, val fname: String?, val json: String) : VerifyContract() {
        /**
         * Signup("en", json) gives email "", path "signup" and fname null. language is kept
         * outside equals, hashCode and copy, just like OtpLogin's payload.
         */
        constructor(language: String, json: String) : this("", "signup", null, json) { this.language = language }
        var language: String? = null
            private set
    }

    data class RegisterUser(val json: String) : VerifyContract()
    data class UpdateUser(val userId: String, val json: String) : VerifyContract()
    data class SubmitUser(val userId: String, val json: String) : VerifyContract()
    data class SubmitUserDetails(val orgId: String, val json: String) : VerifyContract()

    /**
     * SocialLogin and LinkSocial have identical fields, so only the class tells the two requests
     * apart.
     */
    data class SocialLogin(val group: String, val userId: String?, val accessToken: String?, val idToken: String, val authCode: String) : VerifyContract()
    data class LinkSocial(val group: String, val userId: String?, val accessToken: String?, val idToken: String, val authCode: String) : VerifyContract()

    /** After a login: loads the signed-in user. */
    object Proceed : VerifyContract()
    /**
     * ProceedWithSession and DeviceVerified are singletons without data, matched by identity in a
     * when.
     */
    object ProceedWithSession : VerifyContract()
    object DeviceVerified : VerifyContract()
}
