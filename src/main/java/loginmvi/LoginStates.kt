package loginmvi

import com.galridex.reader.retrofit.ErrorDetails

/** Everything the login chooser renders; each request fills only its own slot. */
data class LoginViewState(
    val loginResult: NavigationState? = null,
    val registerResult: NavigationState? = null,
    val signUpResult: SignUpState? = null,
    val socialLoginResult: SocialLoginState? = null,
    val socialAuthResult: SocialLoginState? = null,
    val verifyResult: VerifyState? = null,
    val profileSignUpResult: SignUpState? = null
)

/** Loading the signed-in user: its JSON once it arrives. */
sealed class NavigationState {
    object Loading : NavigationState()
    data class Success(val data: String) : NavigationState()
    data class Error(val error: ErrorDetails) : NavigationState()
}

/** A sign-up: the server's message once the account is made. */
sealed class SignUpState {
    object Loading : SignUpState()
    data class Success(val message: String?) : SignUpState()
    data class Error(val error: ErrorDetails) : SignUpState()
}

/** A social sign-in: the server's login JSON. */
sealed class SocialLoginState {
    object Loading : SocialLoginState()
    data class Success(val data: String) : SocialLoginState()
    data class Error(val error: ErrorDetails) : SocialLoginState()
}

/** Whether a phone or email can go on, and to login or sign-up. */
data class VerifyResult(val valid: Boolean? = null, val message: String? = null, val flowType: String? = null)

sealed class VerifyState {
    object Loading : VerifyState()
    data class Success(val result: VerifyResult) : VerifyState()
    data class Error(val error: ErrorDetails) : VerifyState()
}
