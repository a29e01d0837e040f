/*
 * Turns the post-payment screen's two intents into REST calls and publishes each outcome as a new
 * PostPaymentViewState. processIntent first publishes a Loading state, then hands request a call
 * and a function that maps the reply to a state. request runs the call on the IO dispatcher and
 * publishes the mapped state from viewModelScope. Each published state replaces the whole view
 * state, so it carries either the sign-in status or the code-request status, not both.
 */
package postpayment

import api.ApiClient
import api.ApiResponse
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.mvi.BaseViewModel
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.SessionUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** What the post-payment screen asks for: signing the buyer in, or a code sent to a phone. */
sealed class PostPaymentIntent {
    /** Signs in with the email and password the order left in the session. */
    object Login : PostPaymentIntent()

    class SendOtp(val phone: String, val clientId: String, val isLogin: Boolean, val isResend: Boolean) : PostPaymentIntent()
}

sealed class SignUpAuthState {
    object Loading : SignUpAuthState()
    /** data: the signed-in user as the server sent it. */
    class Success(val data: String) : SignUpAuthState()
    class Error(val error: ApiError) : SignUpAuthState()
}

/** The server's answer to a code request: success false carries its message. */
class OtpResponse(val success: Boolean?, val message: String?)

sealed class SendOtpState {
    object Loading : SendOtpState()
    class Success(val response: OtpResponse) : SendOtpState()
    class Error(val error: ApiError) : SendOtpState()
}

class PostPaymentViewState(val signUpAuthState: SignUpAuthState? = null, val sendOtpState: SendOtpState? = null)

/** The post-payment screen's sign-in and code requests, over the app's REST API. */
class PostPaymentViewModel : BaseViewModel<PostPaymentViewState, PostPaymentIntent>() {

    override fun processIntent(event: PostPaymentIntent) {
        when (event) {
            PostPaymentIntent.Login -> {
                val session = SessionUtility.getInstance(ApplicationLevel.getInstance())
                val details = session.userDetails
                mutableViewState.value = PostPaymentViewState(signUpAuthState = SignUpAuthState.Loading)
                // A missing email or password in the session is sent as an empty string rather
                // than left out.
                request({ ApiClient.post("login", mapOf("email" to (details["email"] ?: ""), "password" to (details["password"] ?: "")), false) }) { response, error ->
                    PostPaymentViewState(signUpAuthState = if (error == null) SignUpAuthState.Success(response.body) else SignUpAuthState.Error(error))
                }
            }
            is PostPaymentIntent.SendOtp -> {
                mutableViewState.value = PostPaymentViewState(sendOtpState = SendOtpState.Loading)
                request({ ApiClient.post("v2/login/verify", mapOf("phone" to event.phone, "otp" to "true"), false) }) { response, error ->
                    PostPaymentViewState(sendOtpState = if (error == null) {
                        val body = JSONObject(response.body)
                        // A reply without "valid" counts as success: {"message":"sent"} gives
                        // OtpResponse(true, "sent"), while {"valid":false,"message":"bad number"}
                        // gives success false.
                        SendOtpState.Success(OtpResponse(body.optBoolean("valid", true), body.optString("message")))
                    } else SendOtpState.Error(error))
                }
            }
        }
    }

    private fun request(call: () -> ApiResponse, state: (ApiResponse, ApiError?) -> PostPaymentViewState) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    call()
                } catch (e: Exception) {
                    // Any exception, such as a failed connection, becomes status 408 with the
                    // exception's message as body, so it reaches the state function as an ApiError
                    // instead of escaping the coroutine.
                    ApiResponse(e.message ?: "", 408)
                }
            }
            // Only 200 counts as success. Otherwise the message is the body's "message" field when
            // the body parses as a JSON object (empty if absent), or the raw body when parsing
            // fails: a 500 with body "oops" gives code 500 and message "oops".
            val error = if (response.statusCode == 200) null else ApiError().apply {
                code = response.statusCode
                message = runCatching { JSONObject(response.body).optString("message") }.getOrDefault(response.body)
            }
            mutableViewState.value = state(response, error)
        }
    }
}
