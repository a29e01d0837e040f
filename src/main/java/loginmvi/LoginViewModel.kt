/*
 * Turns VerifyContract intents into ApiClient calls and view states. processIntent picks a helper
 * for each intent, passing a slot lambda that wraps a Loading, Success or Error value in a
 * LoginViewState with only that field set. request publishes the loading state, then launches
 * apiCall on viewModelScope, which publishes the success or failure state. One helper can serve
 * several intents that fill different slots.
 */
package loginmvi

import androidx.lifecycle.viewModelScope
import api.ApiClient
import api.ApiResponse
import com.galridex.reader.mvi.BaseViewModel
import com.galridex.reader.retrofit.ErrorDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Requests of the login chooser. Each request publishes a view state with only its own slot set:
 * first Loading, then the answer, so a result is rendered once.
 */
class LoginViewModel : BaseViewModel<LoginViewState, VerifyContract>() {

    private val gson = Gson()

    override fun processIntent(event: VerifyContract) {
        when (event) {
            is VerifyContract.SocialLoginRequest -> socialLogin(
                event.group, params(
                    "userID" to event.userId, "accessToken" to (event.accessToken ?: event.token),
                    "id_token" to event.idToken, "auth_code" to event.authCode
                )
            ) { LoginViewState(socialLoginResult = it) }
            is VerifyContract.GoogleLoginRequest -> socialLogin(
                event.group, params("id_token" to event.idToken, "auth_code" to event.authCode)
            ) { LoginViewState(socialAuthResult = it) }
            is VerifyContract.ProfileUpdateRequest -> verify(
                params("phone" to event.phone, "email" to event.email, "appId" to event.appId,
                    "otp" to event.otp.toString(), "resend" to event.isResend.toString())
            )
            is VerifyContract.SignUpRequest -> signUp(event.json) { LoginViewState(signUpResult = it) }
            is VerifyContract.SocialSignUpRequest -> signUp(event.json) { LoginViewState(profileSignUpResult = it) }
            // Proceed and CompleteLogin load the same user but fill different slots, so the screen
            // can tell a plain login from a finished registration.
            VerifyContract.Proceed -> loadUser { LoginViewState(loginResult = it) }
            VerifyContract.CompleteLogin -> loadUser { LoginViewState(registerResult = it) }
        }
    }

    private fun socialLogin(group: String?, params: Map<String, String>, slot: (SocialLoginState) -> LoginViewState) {
        request(slot(SocialLoginState.Loading), { ApiClient.post("login/$group", params) },
            { slot(SocialLoginState.Success(it)) }, { slot(SocialLoginState.Error(it)) })
    }

    private fun verify(params: Map<String, String>) {
        request(LoginViewState(verifyResult = VerifyState.Loading), { ApiClient.post("v2/login/verify", params) },
            { LoginViewState(verifyResult = VerifyState.Success(gson.fromJson(it, VerifyResult::class.java))) },
            { LoginViewState(verifyResult = VerifyState.Error(it)) })
    }

    private fun signUp(json: String, slot: (SignUpState) -> LoginViewState) {
        // The JSON is parsed on the caller's thread before any request. A malformed string throws
        // out of processIntent, and no Loading or Error state is published.
        val params = JSONObject(json).toParams()
        request(slot(SignUpState.Loading), { ApiClient.post("signup", params) },
            { slot(SignUpState.Success(JSONObject(it).optString("message"))) }, { slot(SignUpState.Error(it)) })
    }

    private fun loadUser(slot: (NavigationState) -> LoginViewState) {
        request(slot(NavigationState.Loading), { ApiClient.get("user/getById", emptyMap<String, String>()) },
            { slot(NavigationState.Success(it)) }, { slot(NavigationState.Error(it)) })
    }

    /**
     * Pairs with a null value are dropped: ("id_token" to null, "auth_code" to "x") gives
     * {auth_code=x}. If a key repeats, toMap keeps the last value.
     */
    private fun params(vararg pairs: Pair<String, String?>): Map<String, String> =
        pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    private fun request(
        loading: LoginViewState,
        call: () -> ApiResponse,
        success: (String) -> LoginViewState,
        failure: (ErrorDetails) -> LoginViewState
    ) {
        // Set synchronously so Loading shows before the call starts. setValue needs the main
        // thread, and apiCall's callbacks run on viewModelScope, whose dispatcher is the main one.
        mutableViewState.value = loading
        viewModelScope.apiCall(call, { mutableViewState.value = success(it) }, { mutableViewState.value = failure(it) })
    }
}
