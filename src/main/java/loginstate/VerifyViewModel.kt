/*
 * Turns each VerifyContract intent into one HTTP call through ApiClient and publishes
 * VerifyViewState values for the sign-in screen. processIntent picks a helper and a slot builder.
 * Each helper builds its parameter map and hands request a loading state plus a success mapper and
 * a failure mapper. request sets the loading state at once, runs the call on the IO dispatcher,
 * then sets a success or failure state in viewModelScope. A success body reaches the screen either
 * as raw JSON text or parsed by the shared Gson into OtpResponse, VerifyEmailPhone, ResetResponse
 * or LoginModel.
 */
package loginstate

import androidx.lifecycle.viewModelScope
import api.ApiClient
import api.ApiResponse
import com.galridex.reader.mvi.BaseViewModel
import com.galridex.reader.onboarding.mvi.LoginModel
import com.galridex.reader.onboarding.mvi.VerifyEmailPhone
import com.galridex.reader.retrofit.ErrorBody
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.retrofit.NetworkResponse
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Sign-in requests of EmailPhoneLoginActivity. Each request publishes a view state with only its
 * own slot set: first the in-flight value, then the answer, so a result is rendered once.
 */
class VerifyViewModel : BaseViewModel<VerifyViewState, VerifyContract>() {

    /**
     * One parser instance serves both success bodies and error bodies for every request.
     */
    private val gson = Gson()

    /**
     * Several intents reach the same helper with different slots, so the screen tells them apart
     * by which field of VerifyViewState is set. For example, PasswordLogin fills
     * passwordLoginState while CredentialLogin fills loginState.
     */
    override fun processIntent(event: VerifyContract) {
        // JSONObject parsing of params, payload or json happens here, before request is called.
        // Malformed JSON therefore throws on the caller's thread instead of becoming an Error
        // state. A missing "email" key in TokenLogin gives an empty string.
        when (event) {
            is VerifyContract.PasswordLogin -> login(event.email, event.password) { VerifyViewState(passwordLoginState = it) }
            is VerifyContract.EmailLogin ->
                if (event.params != null) requestEmailCode(event.email)
                else login(event.email, event.password) { VerifyViewState(loginState = it) }
            is VerifyContract.CredentialLogin -> login(event.email, event.password) { VerifyViewState(loginState = it) }
            is VerifyContract.TokenLogin -> requestEmailCode(JSONObject(event.params).optString("email"))
            is VerifyContract.Login ->
                if (event.isForgotPassword && !event.username.isNullOrEmpty()) resetPassword(event.username)
                else if (!event.username.isNullOrEmpty() && !event.password.isNullOrEmpty())
                    // Forgot password is checked first, so a username with a password still
                    // triggers a reset when isForgotPassword is set. If the username or the
                    // password is empty, the phone is sent a login OTP instead.
                    login(event.username, event.password) { VerifyViewState(loginState = it) }
                else sendOtp(mapOf("phone" to event.phone, "type" to "login")) { VerifyViewState(sendOtpState = it) }
            is VerifyContract.OtpLogin ->
                if (event.payload != null) otpLogin(JSONObject(event.payload!!))
                else sendOtp(params("phone" to event.phone, "email" to event.email, "type" to "login")) { VerifyViewState(sendOtpState = it) }
            is VerifyContract.OtpSignUp -> sendOtp(mapOf("phone" to event.phone, "type" to "signup")) { VerifyViewState(sendOtpState = it) }
            is VerifyContract.SendOtp -> sendOtp(params("phone" to event.phone, "email" to event.email, "type" to "login")) { VerifyViewState(sendOtpState = it) }
            is VerifyContract.SendEmailOtp -> sendOtp(mapOf("phone" to event.phone, "email" to event.email, "type" to "email")) { VerifyViewState(sendOtpState = it) }
            is VerifyContract.RequestEmailOtp -> sendOtp(mapOf("email" to event.email, "type" to "email")) { VerifyViewState(resendOtpState = it.toOtpState()) }
            is VerifyContract.ResendVerification -> sendOtp(mapOf("email" to event.email, "type" to "email")) { VerifyViewState(resendOtpState = it.toOtpState()) }
            is VerifyContract.SendPhoneOtp -> otpLogin(JSONObject().put("phone", event.phone).put("otp", event.otp))
            is VerifyContract.LoginRequest -> otpLogin(JSONObject(event.json).put("otp", event.otp).put("phone", event.phone))
            is VerifyContract.OtpVerify -> verifyEmail("", event.otp)
            is VerifyContract.VerifyOtp -> verifyEmail("", event.otp)
            is VerifyContract.VerifyEmailOtp -> signUp(JSONObject().put("email", event.email).put("otp", event.otp).toString())
            is VerifyContract.EmailVerify ->
                signUp(JSONObject(event.json ?: "{}").put("email", event.email).put("otp", event.otp).toString())
            is VerifyContract.VerifyAccount -> verifyAccount(params("phone" to event.phone, "email" to event.username)) { VerifyViewState(verifyState = it) }
            is VerifyContract.RequestAccount -> verifyAccount(mapOf("phone" to event.value, "otp" to event.type)) { VerifyViewState(verifyPhoneState = it) }
            is VerifyContract.Signup -> signUp(event.json)
            is VerifyContract.RegisterUser -> signUp(event.json)
            is VerifyContract.UpdateUser -> updateUser(event.userId, event.json)
            is VerifyContract.SubmitUser -> updateUser(event.userId, event.json)
            is VerifyContract.SubmitUserDetails -> signUp(event.json)
            is VerifyContract.SocialLogin -> socialLogin(event.group, event.idToken, event.authCode) { VerifyViewState(socialLoginState = it) }
            is VerifyContract.LinkSocial -> socialLogin(event.group, event.idToken, event.authCode) { VerifyViewState(linkAccountState = it) }
            // Proceed and DeviceVerified share the userState slot. A failed load publishes
            // UserState.Idle, not an error.
            VerifyContract.Proceed, VerifyContract.DeviceVerified -> loadUser { VerifyViewState(userState = it) }
            // Makes the same call as the line above but publishes the result in userSessionState
            // instead of userState.
            VerifyContract.ProceedWithSession -> loadUser { VerifyViewState(userSessionState = it) }
        }
    }

    /**
     * slot wraps each LoginState in the caller's field. PasswordLogin's slot, for example, puts
     * Idle and then Success(json) into passwordLoginState. The body stays raw JSON.
     */
    private fun login(email: String, password: String, slot: (LoginState) -> VerifyViewState) {
        val params = mapOf("email" to email, "password" to password, "app" to "android")
        request(slot(LoginState.Idle), { ApiClient.post("login", params) },
            { slot(LoginState.Success(it)) }, { slot(LoginState.Error(it)) })
    }

    /**
     * Every key of payload becomes a form field. The result always lands in otpLoginState,
     * whichever intent called this.
     */
    private fun otpLogin(payload: JSONObject) {
        val params = payload.toParams()
        request(VerifyViewState(otpLoginState = LoginState.Idle), { ApiClient.post("login/otp", params) },
            { VerifyViewState(otpLoginState = LoginState.Success(it)) },
            { VerifyViewState(otpLoginState = LoginState.Error(it)) })
    }

    /**
     * Every OTP send uses this one endpoint, and the intents differ only in the map, for example
     * "type" set to login, signup or email. The body is parsed into OtpResponse before it reaches
     * the slot.
     */
    private fun sendOtp(params: Map<String, String>, slot: (SendState) -> VerifyViewState) {
        request(slot(SendState.Loading), { ApiClient.post("v2/signup/mobile/sendotp", params) },
            { slot(SendState.Success(gson.fromJson(it, OtpResponse::class.java))) }, { slot(SendState.Error(it)) })
    }

    /**
     * Lets RequestEmailOtp and ResendVerification reuse sendOtp while filling resendOtpState,
     * which holds an OtpState. Each SendState maps to the OtpState case of the same shape and
     * carries the same data.
     */
    private fun SendState.toOtpState(): OtpState = when (this) {
        SendState.Loading -> OtpState.Loading
        is SendState.Success -> OtpState.Success(data)
        is SendState.Error -> OtpState.Error(error)
    }

    /** Sends a code to the email of a sign-up by email; the screen then asks for it. */
    private fun requestEmailCode(email: String) {
        // Posts to the same send endpoint as sendOtp, but keeps the body as raw JSON in
        // emailState.
        request(VerifyViewState(emailState = EmailState.Loading),
            { ApiClient.post("v2/signup/mobile/sendotp", mapOf("email" to email, "type" to "email")) },
            { VerifyViewState(emailState = EmailState.Success(it)) },
            { VerifyViewState(emailState = EmailState.Error(it)) })
    }

    /** Checks the code sent to an email: the given one, or the signed-in user's when empty. */
    private fun verifyEmail(email: String, otp: String) {
        request(VerifyViewState(emailVerifyState = EmailVerifyState.Loading),
            { ApiClient.post("/users/emailVerify/verifyCode", mapOf("email" to email, "code" to otp)) },
            { VerifyViewState(emailVerifyState = EmailVerifyState.Success(it)) },
            { VerifyViewState(emailVerifyState = EmailVerifyState.Error(it)) })
    }

    /**
     * Used by VerifyAccount and RequestAccount, each with its own params and slot. The body is
     * parsed into VerifyEmailPhone.
     */
    private fun verifyAccount(params: Map<String, String>, slot: (VerifyState) -> VerifyViewState) {
        request(slot(VerifyState.Loading), { ApiClient.post("users/verify", params) },
            { slot(VerifyState.Success(gson.fromJson(it, VerifyEmailPhone::class.java))) }, { slot(VerifyState.Error(it)) })
    }

    private fun resetPassword(email: String) {
        // Gson returns null for an empty body, so this can publish Success(null).
        request(VerifyViewState(resetState = ResetState.Loading),
            { ApiClient.post("users/resetPassword/v2", mapOf("email" to email)) },
            { VerifyViewState(resetState = ResetState.Success(gson.fromJson(it, ResetResponse::class.java))) },
            { VerifyViewState(resetState = ResetState.Error(it)) })
    }

    private fun signUp(json: String) {
        // All five intents that call signUp land in emailSignUpState, whatever data they send.
        val params = JSONObject(json).toParams()
        request(VerifyViewState(emailSignUpState = SignupState.Loading), { ApiClient.post("signup", params) },
            { VerifyViewState(emailSignUpState = SignupState.Success(gson.fromJson(it, LoginModel::class.java))) },
            { VerifyViewState(emailSignUpState = SignupState.Error(it)) })
    }

    private fun updateUser(userId: String, json: String) {
        val params = JSONObject(json).toParams()
        // userId goes into the path, so "42" gives "/users/42/profile". Success is published in
        // userState and failure in phoneVerifyState.
        request(VerifyViewState(userState = UserState.Loading), { ApiClient.post("/users/$userId/profile", params) },
            { VerifyViewState(userState = UserState.Success(it)) },
            { VerifyViewState(phoneVerifyState = PhoneState.Error(it)) })
    }

    private fun socialLogin(group: String, idToken: String, authCode: String, slot: (SocialState) -> VerifyViewState) {
        val params = mapOf("group" to group, "id_token" to idToken, "code" to authCode)
        // group names both the path and a form field, so "google" posts to "login/google".
        request(slot(SocialState.Loading), { ApiClient.post("login/$group", params) },
            { slot(SocialState.Success(it)) }, { slot(SocialState.Error(it)) })
    }

    private fun loadUser(slot: (UserState) -> VerifyViewState) {
        // Sends a GET with no query parameters. On failure the error details are dropped and
        // UserState.Idle is published.
        request(slot(UserState.Loading), { ApiClient.get("user/getById", emptyMap<String, String>()) },
            { slot(UserState.Success(it)) }, { slot(UserState.Idle) })
    }

    /**
     * Sends every key as a string through optString, so numbers and booleans go as their text. For
     * example, {"age":30} is sent as "age" to "30".
     */
    private fun JSONObject.toParams(): Map<String, String> =
        keys().asSequence().map { it as String }.associateWith { optString(it) }

    /**
     * Drops each pair whose value is null. Phone "555" with a null email and type "login" gives
     * only phone and type.
     */
    private fun params(vararg pairs: Pair<String, String?>): Map<String, String> =
        pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    /** Runs the call off the main thread; a status other than 200 is an error with the server's body. */
    private fun request(
        loading: VerifyViewState,
        call: () -> ApiResponse,
        success: (String) -> VerifyViewState,
        failure: (ErrorDetails) -> VerifyViewState
    ) {
        // The loading state is set before the coroutine starts, so it is published before any
        // answer. The success or failure state then replaces it.
        mutableViewState.value = loading
        viewModelScope.launch {
            // Only the call runs on IO. The mappers run after withContext returns, back on
            // viewModelScope's dispatcher.
            val result = withContext(Dispatchers.IO) {
                try {
                    call()
                } catch (e: Exception) {
                    // Any exception from the call, not only a network one, becomes null and is
                    // reported below as "Network error".
                    null
                }
            }
            mutableViewState.value = when {
                result == null -> failure(ErrorDetails("Network error"))
                // Only 200 counts as success. A 201 with a valid body, for example, goes to
                // failure along with its status code.
                result.statusCode == 200 -> success(result.body)
                else -> failure(ErrorDetails(NetworkResponse.ApiErrorResponse<Any>(errorBody(result.body), result.statusCode)))
            }
        }
    }

    /**
     * A body that is not valid ErrorBody JSON gives null, and the error still carries the status
     * code.
     */
    private fun errorBody(body: String?): ErrorBody? =
        try {
            gson.fromJson(body, ErrorBody::class.java)
        } catch (e: Exception) {
            null
        }
}
