/*
 * The states the custom-fields screen renders. CustomFieldsViewState has one nullable slot per
 * request. Each result type is sealed: its success carries the answer as a raw string, and its
 * error carries ErrorDetails.
 */
package customfields

import com.galridex.reader.retrofit.ErrorDetails

/** Everything the custom-fields screen renders; each request fills only its own slot. */
data class CustomFieldsViewState(
    val userState: UserState? = null,
    val loggedInUserState: UserState? = null,
    val loginState: LoginState? = null,
    val otpLoginState: LoginState? = null,
    val passwordLoginState: LoginState? = null,
    val registerState: RequestState? = null,
    val signUpState: RequestState? = null,
    val updateProfileState: UpdateProfileState? = null
)

sealed class UserState {
    object Loading : UserState()
    data class Success(val data: String) : UserState()
    data class Error(val error: ErrorDetails) : UserState()
}

sealed class LoginState {
    object Loading : LoginState()
    data class Success(val data: String) : LoginState()
    data class Error(val error: ErrorDetails) : LoginState()
}

sealed class RequestState {
    object Loading : RequestState()
    data class Success(val data: String?) : RequestState()
    data class Error(val error: ErrorDetails) : RequestState()
}

/**
 * Has no loading case because the profile update publishes no start state, so this slot keeps its
 * old value until the answer arrives.
 */
sealed class UpdateProfileState {
    data class Success(val data: String) : UpdateProfileState()
    data class Error(val error: ErrorDetails) : UpdateProfileState()
}
