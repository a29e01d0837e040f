/*
 * Turns each VerifyContract into one ApiClient request. Most go through request, which publishes a
 * start state, raises the loading flag and runs the call with apiCall in viewModelScope. When the
 * call ends, it lowers the flag and publishes the success or failure state. Each of these states
 * fills a single ViewState slot, chosen by the lambdas the intent passes. Loading the user also
 * stores the profile in ReaderManager and raises deviceState so the device can be registered, and
 * that registration sets no state at all.
 */
package createaccount

import androidx.lifecycle.viewModelScope
import api.ApiClient
import api.ApiResponse
import com.galridex.reader.mvi.BaseViewModel
import com.galridex.reader.onboarding.activities.ReaderManager
import com.galridex.reader.retrofit.ErrorDetails
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import loginmvi.apiCall
import loginmvi.toParams
import org.json.JSONObject

/**
 * Requests of the create-account screen: sign-up, the codes that verify it, the logins after it
 * and the signed-in user. Each publishes a view state with only its own slot set.
 */
class CreateNewAccountViewModel : BaseViewModel<ViewState, VerifyContract>() {

    private val gson = Gson()

    /**
     * DeviceState is a data class, but Event compares by identity, so each successful user load
     * emits a new value even when the previous one was already a loaded state.
     */
    private val deviceState = MutableStateFlow(DeviceState())

    /** Tells the screen when the user is loaded, so the device is registered for that user. */
    val state: StateFlow<DeviceState> get() = deviceState

    /**
     * One flag serves every request: it drops to false when any request finishes, even if another
     * started later is still running.
     */
    private val loading = MutableStateFlow(false)

    /** True while a request runs. */
    val isLoading: StateFlow<Boolean> get() = loading

    override fun processIntent(event: VerifyContract) {
        // CompleteSignUp with a null or empty userId makes the account through signUp and answers
        // in signupOtpResult. With a userId, it posts the fields to that user's profile and
        // answers in submitResult.
        when (event) {
            is VerifyContract.RequestOtp -> login(event.email, event.password)
            is VerifyContract.SendOtp -> request(ViewState(otpResult = OtpResult.Loading),
                { ApiClient.post("v2/signup/mobile/sendotp", params("type" to event.type, "phone" to event.phone, "email" to event.email)) },
                { ViewState(otpResult = OtpResult.Success(it)) }, { ViewState(otpResult = OtpResult.Error(it)) })
            is VerifyContract.SendVerificationOtp -> {
                // The slot is picked once and reused for all three states: with a phone they go to
                // phoneVerifyResult, with no phone to verifyResult. The type sent is always
                // signup.
                val slot: (VerifyResult) -> ViewState =
                    if (event.phone != null) { r -> ViewState(phoneVerifyResult = r) } else { r -> ViewState(verifyResult = r) }
                request(slot(VerifyResult.Loading),
                    { ApiClient.post("v2/signup/mobile/sendotp", params("type" to "signup", "phone" to event.phone, "email" to event.email)) },
                    { slot(VerifyResult.Success(gson.fromJson(it, SignUpResponse::class.java))) }, { slot(VerifyResult.Error(it)) })
            }
            is VerifyContract.SendLoginOtp -> request(ViewState(emailOtpResult = EmailOtpResult.Loading),
                { ApiClient.post("v2/signup/mobile/sendotp", params("type" to "email", "phone" to event.phone, "email" to event.email)) },
                { ViewState(emailOtpResult = EmailOtpResult.Success(it)) }, { ViewState(emailOtpResult = EmailOtpResult.Error(it)) })
            is VerifyContract.SubmitSignUp -> signUp(JSONObject(event.json).put("signupType", event.type).apply {
                // ip is added only when known, while signupType is always set.
                if (event.ip != null) put("ip", event.ip)
            })
            is VerifyContract.SubmitCustomFields -> signUp(JSONObject(event.json))
            is VerifyContract.SubmitEmailSignUp -> request(ViewState(signUpResult = SignUpResult.Loading),
                { ApiClient.post("signup", JSONObject(event.json).toParams()) },
                { ViewState(signUpResult = SignUpResult.Success(gson.fromJson(it, SignUpResponse::class.java))) },
                { ViewState(signUpResult = SignUpResult.Error(it)) })
            is VerifyContract.CompleteSignUp ->
                if (event.userId.isNullOrEmpty()) signUp(JSONObject(event.json))
                else request(ViewState(submitResult = SubmitResult.Loading),
                    { ApiClient.post("users/${event.userId}/profile", JSONObject(event.json).toParams()) },
                    { ViewState(submitResult = SubmitResult.Success(it)) }, { ViewState(submitResult = SubmitResult.Error(it)) })
            is VerifyContract.RegisterDevice -> viewModelScope.apiCall({
                // Bypasses request, so there is no start state and no loading flag, and both
                // outcomes are dropped. A null deviceName is left out of the body.
                ApiClient.post("users/device/register", params("deviceId" to event.token, "platform" to event.platform,
                    "appId" to event.appId, "osVersion" to event.osVersion, "deviceName" to event.deviceName))
            }, {}, {})
            VerifyContract.Complete -> loadUser { ViewState(userResult = it) }
            // The same user load as Complete; only the slot it answers in differs.
            VerifyContract.Retry -> loadUser { ViewState(loginUserResult = it) }
        }
    }

    /** Makes the account; the answer (signupOtpResult) leads on to the password login. */
    private fun signUp(body: JSONObject) {
        // Shared by SubmitSignUp, SubmitCustomFields and CompleteSignUp without a user id.
        request(ViewState(signupOtpResult = OtpResult.Loading), { ApiClient.post("signup", body.toParams()) },
            { ViewState(signupOtpResult = OtpResult.Success(it)) }, { ViewState(signupOtpResult = OtpResult.Error(it)) })
    }

    private fun login(email: String, password: String) {
        // The app field is always sent as android for this login.
        request(ViewState(loginResult = LoginResult.Loading),
            { ApiClient.post("login", mapOf("email" to email, "password" to password, "app" to "android")) },
            { ViewState(loginResult = LoginResult.Success(it)) }, { ViewState(loginResult = LoginResult.Error(it)) })
    }

    private fun loadUser(slot: (UserResult) -> ViewState) {
        request(slot(UserResult.Loading), { ApiClient.get("user/getById", emptyMap<String, String>()) }, {
            // Stored before the state is published, so whatever reacts to userResult or
            // loginUserResult already finds the profile set.
            ReaderManager.userProfile = it
            deviceState.value = DeviceState(Event(true))
            // A failed load keeps no error details; the slot only becomes Empty.
            slot(UserResult.Success(it))
        }, { slot(UserResult.Empty) })
    }

    /**
     * Drops pairs whose value is null, so params("type" to "email", "phone" to null) gives a map
     * holding only type. A repeated key keeps its last value.
     */
    private fun params(vararg pairs: Pair<String, String?>): Map<String, String> =
        pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    private fun request(
        start: ViewState,
        call: () -> ApiResponse,
        success: (String) -> ViewState,
        failure: (ErrorDetails) -> ViewState
    ) {
        // Published before the call starts, so the slot shows its loading case at once.
        mutableViewState.value = start
        loading.value = true
        viewModelScope.apiCall(call, {
            // Both outcomes lower the flag before publishing the new state.
            loading.value = false
            mutableViewState.value = success(it)
        }, {
            loading.value = false
            mutableViewState.value = failure(it)
        })
    }
}
