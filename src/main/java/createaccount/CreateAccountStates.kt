package createaccount

import com.galridex.reader.retrofit.ErrorDetails

/** Everything the create-account screen renders; each request fills only its own slot. */
data class ViewState(
    val signUpResult: SignUpResult? = null,
    val otpLoginResult: LoginResult? = null,
    val otpResult: OtpResult? = null,
    val userResult: UserResult? = null,
    val loginResult: LoginResult? = null,
    val signupOtpResult: OtpResult? = null,
    val loginUserResult: UserResult? = null,
    val submitResult: SubmitResult? = null,
    val phoneVerifyResult: VerifyResult? = null,
    val verifyResult: VerifyResult? = null,
    val emailOtpResult: EmailOtpResult? = null
)

/** The server's answer to a sign-up or a code request. */
data class SignUpResponse(val success: Boolean? = null, val message: String? = null, val otp: String? = null)

sealed class SignUpResult {
    object Loading : SignUpResult()
    data class Success(val data: SignUpResponse) : SignUpResult()
    data class Error(val error: ErrorDetails) : SignUpResult()
}

sealed class LoginResult {
    object Loading : LoginResult()
    data class Success(val response: String) : LoginResult()
    data class Error(val error: ErrorDetails) : LoginResult()
}

sealed class OtpResult {
    object Loading : OtpResult()
    data class Success(val response: String?) : OtpResult()
    data class Error(val error: ErrorDetails) : OtpResult()
}

sealed class UserResult {
    object Loading : UserResult()
    data class Success(val response: String) : UserResult()
    object Empty : UserResult()
}

sealed class SubmitResult {
    object Loading : SubmitResult()
    data class Success(val response: String) : SubmitResult()
    data class Error(val error: ErrorDetails?) : SubmitResult()
}

sealed class VerifyResult {
    object Loading : VerifyResult()
    data class Success(val data: SignUpResponse) : VerifyResult()
    data class Error(val error: ErrorDetails) : VerifyResult()
}

sealed class EmailOtpResult {
    object Loading : EmailOtpResult()
    data class Success(val response: String) : EmailOtpResult()
    data class Error(val error: ErrorDetails?) : EmailOtpResult()
}

/** A value read once it is there; peekContent reads it without taking it. */
class Event<T>(private val content: T) {
    fun peekContent(): T = content
}

/** The signed-in user's data is loaded, so the device can be registered for it. */
data class DeviceState(val isDataLoaded: Event<Boolean>? = null)
