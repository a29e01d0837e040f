package com.galridex.reader.onboarding.activities

import android.content.SharedPreferences
import androidx.activity.viewModels
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.CategoryRepository
import databinding.AccountFormBinding
import javax.inject.Inject
import org.json.JSONObject
import verify.VerifyContract
import verify.VerifyViewModel

class EmailPhoneLoginActivity : BaseActivity2(), kotlinx.coroutines.CoroutineScope,
    IpInfoRepository.IpInfoCallback {

    private lateinit var binding: AccountFormBinding

    /** Requests the IP info for this activity. */
    fun fetchIpInfoAsync() {
        // The activity is passed as the callback that receives the IP info result.
        CategoryRepository.init()
        CategoryRepository.getInstance().getIpInfoJson(this)
    }

    override fun onIpInfoReceived(ipInfoJson: JSONObject) {

    }

    override fun onIpInfoReceived(ipAddress: String?) {
        TODO("Not yet implemented")
    }
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    val viewModel: VerifyViewModel by viewModels()

    private var gso: GoogleSignInOptions? = null

    private var mGoogleSignInClient: GoogleSignInClient? = null


    /**
     * Submits the login with the IP address when there is one,
     * otherwise with email and password once FCM registration has answered.
     */
    private fun dispatchSubmit(
        item: String?,
        ipAddress: String?,
        paramsJson: JSONObject,
        email: String,
        password: String
    ) {
        // With a non-empty IP, the token login goes out only when item is non-null. A null item
        // sends nothing.
        if (!ipAddress.isNullOrEmpty()) {
            item?.let { idToken ->
                viewModel.dispatch(VerifyContract.TokenLogin(idToken, ipAddress, paramsJson.toString()))
            }
        } else {
            val userData = JSONObject()
            userData.put("email", email)
            userData.put("password", password)
            // The password login is sent only when FCM succeeds, with an empty third argument. On
            // failure nothing is dispatched.
            FCM.newInstance.registerDeviceWithFCM(
                onSuccess = { token ->
                    viewModel.dispatch(
                        VerifyContract.PasswordLogin(
                            email,
                            password,
                            ""
                        )
                    )
                },
                onFailure = { }
            )
        }
    }

    private fun resetError() {
    }

    /**
     * Stops at the first failing check, in this order: empty email, empty password, fewer than 8
     * characters. For example, "abc1234" (7 characters) fails, and "abc12345" passes.
     */
    private fun isLoginDataValid(email: String?, password: String?): Boolean {

        return when {

            email.isNullOrEmpty() -> {
                binding.etLayoutEmail.error = "Enter email"

                binding.emailEditText.error = "Enter email"

                return false
            }

            password.isNullOrEmpty() -> {

                binding.etLayoutPassword.error = "Enter password"

                return false
            }

            password.length < 8 -> {

                binding.etLayoutPassword.error = "Minimum 8 characters"

                binding.etLayoutPassword.isErrorEnabled = true

                return false
            }

            else -> {
                true
            }
        }
    }


    class FailureListener : OnFailureListener {

        override fun onFailure(e: Exception) {
        }
    }

    /**
     * Holds the request params and value until the IP info or an error arrives, then submits the
     * login.
     */
    class IpInfoCallback(
        private val params: JSONObject,
        private val activity: EmailPhoneLoginActivity,
        private val value: String?
    ) :
        CategoryRepository.UserDataCallback {

        /**
         * Sends an email login with the trimmed field contents and params as they are serialized
         * at this point.
         */
        override fun submitLogin(errorDetails: ErrorDetails) {

                activity.viewModel.dispatch(
                    VerifyContract.EmailLogin(
                        activity.binding.emailEditText.getText().toString().trim(),
                        value,
                        activity.binding.passwordEditText.text.toString().trim(),
                        params.toString()
                    )
                )

        }

        override fun onIpInfoReceived(ipInfoJson: JSONObject) {
            // Mutates the params object that was passed in, so the caller's JSON also gains
            // "ipInfo".
            params.put("ipInfo", ipInfoJson)
            // A missing "ip" yields "", which sends dispatchSubmit down the password-login path.
            val ipAddress = ipInfoJson.optString("ip", "")
            val email = activity.binding.emailEditText.text.toString().trim()
            // Leading and trailing spaces are removed from the password before login.
            val password = activity.binding.passwordEditText.text.toString().trim()

            activity.dispatchSubmit(
                item=value,
                ipAddress = ipAddress,
                paramsJson = params,
                email = email,
                password = password
            )
        }
    }
    class VoidSuccessListener : OnSuccessListener<Void> {

        override fun onSuccess(acct: Void?) {
        }

    }


}
