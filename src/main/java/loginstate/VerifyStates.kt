/*
 * Models the state of each sign-in request and the VerifyViewState that carries those states to
 * the screen. Most request types follow one pattern: an object for the in-flight phase, a Success
 * holding either the raw server JSON or a model parsed by Gson, and an Error wrapping
 * ErrorDetails. VerifyViewModel builds a new VerifyViewState for every step, and every slot
 * defaults to null, so a null slot means there is nothing new to show for that request. Some types
 * fill more than one slot. SocialState serves both social login and account linking, and
 * VerifyState serves both account checks.
 */
package loginstate

import com.galridex.reader.onboarding.mvi.LoginModel
import com.galridex.reader.onboarding.mvi.VerifyEmailPhone
import com.galridex.reader.retrofit.ErrorDetails
import com.google.gson.annotations.SerializedName

/** A login request: Idle while it runs, then the server's login JSON or its error. */
sealed class LoginState {
    /**
     * Published as the in-flight value by the view model's login helpers, because LoginState has
     * no Loading case.
     */
    object Idle : LoginState()
    data class Success(val json: String) : LoginState()
    data class Error(val error: ErrorDetails) : LoginState()
}

/** Loading the signed-in user: its JSON once it arrives. */
sealed class UserState {
    /**
     * loadUser publishes Idle when the load fails, so Idle after Loading means the user could not
     * be fetched.
     */
    object Idle : UserState()
    object Loading : UserState()
    data class Success(val json: String) : UserState()
}

/** Answer of an OTP request or check: "response" tells whether it went out. */
data class OtpResponse(@SerializedName("response") val success: Boolean? = null, val otp: String? = null, val message: String? = null)

/** Answer of a password reset; the screen puts its own text in when the server sent none. */
data class ResetResponse(var message: String? = null)

/**
 * Has the same shape as SendState. resendOtpState gets its OtpState by converting the SendState of
 * the shared send call.
 */
sealed class OtpState {
    object Loading : OtpState()
    data class Success(val data: OtpResponse) : OtpState()
    data class Error(val error: ErrorDetails) : OtpState()
}

sealed class SendState {
    object Loading : SendState()
    data class Success(val data: OtpResponse) : SendState()
    data class Error(val error: ErrorDetails) : SendState()
}

sealed class VerifyState {
    object Loading : VerifyState()
    data class Success(val data: VerifyEmailPhone) : VerifyState()
    data class Error(val error: ErrorDetails) : VerifyState()
}

/**
 * Has no loading case. In the shown view model, updateUser publishes its Error in
 * phoneVerifyState.
 */
sealed class PhoneState {
    data class Success(val json: String) : PhoneState()
    data class Error(val error: ErrorDetails) : PhoneState()
}

sealed class ResetState {
    object Loading : ResetState()
    /**
     * data is null when Gson parses an empty body.
     */
    data class Success(val data: ResetResponse?) : ResetState()
    data class Error(val error: ErrorDetails) : ResetState()
}

sealed class EmailVerifyState {
    object Loading : EmailVerifyState()
    data class Success(val json: String) : EmailVerifyState()
    data class Error(val error: ErrorDetails) : EmailVerifyState()
}

sealed class EmailOtpState {
    object Loading : EmailOtpState()
    data class Success(val json: String) : EmailOtpState()
    data class Error(val error: ErrorDetails) : EmailOtpState()
}

sealed class EmailState {
    object Loading : EmailState()
    data class Success(val json: String) : EmailState()
    data class Error(val error: ErrorDetails) : EmailState()
}

sealed class SignupState {
    object Loading : SignupState()
    data class Success(val data: LoginModel) : SignupState()
    data class Error(val error: ErrorDetails) : SignupState()
}

/**
 * Used for both the social login slot and the account link slot, which make the same request.
 */
sealed class SocialState {
    object Loading : SocialState()
    data class Success(val result: String) : SocialState()
    data class Error(val error: ErrorDetails) : SocialState()
}

/** Everything the sign-in screen renders; each request has its own slot. */
data class VerifyViewState(
    val userState: UserState? = null,
    val loginState: LoginState? = null,
    val userSessionState: UserState? = null,
    val passwordLoginState: LoginState? = null,
    val otpLoginState: LoginState? = null,
    val resetState: ResetState? = null,
    val phoneVerifyState: PhoneState? = null,
    val otpState: OtpState? = null,
    val sendOtpState: SendState? = null,
    val verifyState: VerifyState? = null,
    val verifyPhoneState: VerifyState? = null,
    val emailVerifyState: EmailVerifyState? = null,
    val emailOtpState: EmailOtpState? = null,
    val emailState: EmailState? = null,
    val emailSignUpState: SignupState? = null,
    val linkAccountState: SocialState? = null,
    val socialLoginState: SocialState? = null,
    val resendOtpState: OtpState? = null
)
