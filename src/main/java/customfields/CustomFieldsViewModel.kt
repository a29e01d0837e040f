/*
 * Routes each CustomFieldsIntent through signUp, login or loadUser, and all three end in request.
 * Request publishes a start state when one is given, runs the call with apiCall in viewModelScope,
 * then publishes the state built from the answer or from ErrorDetails. The slot lambda each intent
 * passes decides which field of the view state is set, so intents share helpers but not always
 * slots. No loading flag is kept.
 */
package customfields

import androidx.lifecycle.viewModelScope
import api.ApiClient
import api.ApiResponse
import com.galridex.reader.mvi.BaseViewModel
import com.galridex.reader.retrofit.ErrorDetails
import loginmvi.apiCall
import loginmvi.toParams
import org.json.JSONObject

/**
 * Requests of the custom-fields screen: the sign-up or profile update that sends the fields, the
 * login after a sign-up and the signed-in user. Each publishes a view state with only its own slot set.
 */
class CustomFieldsViewModel : BaseViewModel<CustomFieldsViewState, CustomFieldsIntent>() {

    override fun processIntent(event: CustomFieldsIntent) {
        // Login and SocialLogin both answer in loginState, and OtpLogin and ProviderLogin both
        // answer in otpLoginState, so the state alone does not tell these pairs apart.
        // UpdateProfile passes no start state.
        when (event) {
            is CustomFieldsIntent.Register -> signUp(event.json) { CustomFieldsViewState(registerState = it) }
            is CustomFieldsIntent.SignUp -> signUp(event.json) { CustomFieldsViewState(signUpState = it) }
            is CustomFieldsIntent.UpdateProfile -> request(null,
                { ApiClient.post("users/${event.userId}/profile", JSONObject(event.json).toParams()) },
                { CustomFieldsViewState(updateProfileState = UpdateProfileState.Success(it)) },
                { CustomFieldsViewState(updateProfileState = UpdateProfileState.Error(it)) })
            is CustomFieldsIntent.Login -> login("login", mapOf("email" to event.email, "password" to event.password)) {
                CustomFieldsViewState(loginState = it)
            }
            is CustomFieldsIntent.PasswordLogin -> login("login", mapOf("email" to event.email, "password" to event.password)) {
                CustomFieldsViewState(passwordLoginState = it)
            }
            is CustomFieldsIntent.OtpLogin -> login("login/otp", params("type" to event.type, "phone" to event.phone, "email" to event.email)) {
                CustomFieldsViewState(otpLoginState = it)
            }
            is CustomFieldsIntent.SocialLogin -> login("login/${event.group}", socialParams(event.userId, event.accessToken, event.idToken, event.authCode)) {
                CustomFieldsViewState(loginState = it)
            }
            is CustomFieldsIntent.ProviderLogin -> login("login/${event.group}", socialParams(event.userId, event.accessToken, event.idToken, event.authCode)) {
                CustomFieldsViewState(otpLoginState = it)
            }
            CustomFieldsIntent.FetchUser -> loadUser { CustomFieldsViewState(userState = it) }
            CustomFieldsIntent.FetchLoggedInUser -> loadUser { CustomFieldsViewState(loggedInUserState = it) }
        }
    }

    private fun signUp(json: String, slot: (RequestState) -> CustomFieldsViewState) {
        request(slot(RequestState.Loading), { ApiClient.post("signup", JSONObject(json).toParams()) },
            { slot(RequestState.Success(it)) }, { slot(RequestState.Error(it)) })
    }

    /**
     * Wraps any login endpoint, sending the same Loading, Success and Error cases to whichever
     * slot is given.
     */
    private fun login(path: String, params: Map<String, String>, slot: (LoginState) -> CustomFieldsViewState) {
        request(slot(LoginState.Loading), { ApiClient.post(path, params) },
            { slot(LoginState.Success(it)) }, { slot(LoginState.Error(it)) })
    }

    private fun loadUser(slot: (UserState) -> CustomFieldsViewState) {
        request(slot(UserState.Loading), { ApiClient.get("user/getById", emptyMap<String, String>()) },
            { slot(UserState.Success(it)) }, { slot(UserState.Error(it)) })
    }

    /**
     * Maps the values to the body keys userID, accessToken, id_token and auth_code. A null value
     * is left out, so a sign-in with only an id token sends just id_token.
     */
    private fun socialParams(userId: String?, accessToken: String?, idToken: String?, authCode: String?) =
        params("userID" to userId, "accessToken" to accessToken, "id_token" to idToken, "auth_code" to authCode)

    /**
     * Keeps only the pairs whose value is not null; a repeated key keeps its last value.
     */
    private fun params(vararg pairs: Pair<String, String?>): Map<String, String> =
        pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    private fun request(
        start: CustomFieldsViewState?,
        call: () -> ApiResponse,
        success: (String) -> CustomFieldsViewState,
        failure: (ErrorDetails) -> CustomFieldsViewState
    ) {
        // With no start state, the previous view state stays in place while the call runs.
        if (start != null) mutableViewState.value = start
        viewModelScope.apiCall(call, { mutableViewState.value = success(it) }, { mutableViewState.value = failure(it) })
    }
}
