package com.galridex.reader.onboarding.activities

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.activity.viewModels
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.mvi.VerifyEmailPhone
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.SmsBroadcastReceiver
import com.galridex.reader.utility.enableEdgeToEdge
import databinding.ActivityEmailPhoneLoginBinding
import i.c_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import login.EmailPhoneLoginIntent
import login.EmailPhoneLoginState
import login.EmailPhoneLoginViewModel
import org.json.JSONObject
import resources.R
import vd.L_2

class EmailPhoneLoginActivity :
    BaseMviActivity<EmailPhoneLoginState, EmailPhoneLoginIntent, EmailPhoneLoginViewModel>() {
    private lateinit var binding: ActivityEmailPhoneLoginBinding
    private var userJson: JSONObject = JSONObject()
    private var channel: String? = null
    private var phoneNumber: String? = null
    /**
     * Zero equals View.VISIBLE.
     */
    private var layoutVisibility: Int = 0
    private var isPrimaryFieldPhone = false

    private var isForgotPassword: Boolean = false
    private var isNewAccount: Boolean = false
    private var isDeferredSignUp: Boolean = false

    private var isPhoneCodeRequired: Boolean = false
    private var isEmailVerified = false
    private var isDeviceVerified: Boolean = false

    private var isBackAllowed: Boolean = false
    private var isFromHome: Boolean = false
    private var emailLocked = false
    private var isCountryCodeLocked = false
    private var isGoogleLogin: Boolean = false
    private var isPasswordVisible: Boolean = false
    private var isOtpFlowDone = false
    private var isDebugRequest = false
    private var isLoginFlow = false
    private var isExistingUser = false

    private var isKeyboardShown = false
    private var email: String? = null

    override val viewModel: EmailPhoneLoginViewModel by viewModels()

    private var smsReceiver: SmsBroadcastReceiver = SmsBroadcastReceiver()
    private lateinit var scope: L_2<*>

    private fun sendPhoneOtp(phone: String, otp: String, strictPhone: String) {
        viewModel.processIntent(
            EmailPhoneLoginIntent.SendPhoneOtp(
                phone.trim(), "YOUR_APP_ID", otp, strictPhone
            )
        )
    }


    private fun handleVerifyResponse(loginResponse: VerifyEmailPhone) {

        if (isExistingUser) {
            binding.btnContinue.isEnabled = true
            if (AppUtils.shouldSkipCustomFields(this, mSessionUtility.getCountryCode())) {
                navigateToHome()
            } else {
                // The verified phone is added to the user object before it is passed on for custom
                // fields.
                userJson.put("phone", phoneNumber)
                startActivity(
                    Intent(this, CustomFieldsActivity::class.java).putExtras(
                        intent.extras ?: Bundle()
                    ).putExtras(intent).putExtra("USER_OBJ", userJson.toString())
                )
            }
        } else {
            AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.phoneVerified())

            if (isGoogleLogin) {
                userJson.put("phone", phoneNumber)
                viewModel.processIntent(EmailPhoneLoginIntent.SubmitUserDetails(mApp.getOrgId(), userJson.toString()))
            } else {
                when {
                    // More than one matching account lets the user choose, but only while the
                    // email is not locked. With a locked email, evaluation falls through to the
                    // account checks.
                    loginResponse.accounts != null && loginResponse.accounts.size > 1 && !emailLocked -> {
                        binding.btnContinue.isEnabled = true
                        showForm(loginResponse.accounts)
                    }

                    loginResponse.accountExists != null && loginResponse.accountExists -> {
                        if (!isDeviceVerified) {
                            viewModel.processIntent(
                                EmailPhoneLoginIntent.SendOtp(
                                    "otp", (phoneNumber ?: "${binding.countryCodePicker.selectedCountryCodeWithPlus}${binding.etPhoneNumber.text}").trim()
                                )
                            )
                        } else {
                            // Device registration runs on IO without being awaited, so
                            // DeviceVerified is dispatched before registration finishes.
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.registerDevice(mSessionUtility.getUserId())
                            }
                            viewModel.processIntent(EmailPhoneLoginIntent.DeviceVerified)
                        }
                    }

                    // This is only reached when accountExists is false, because true matched the
                    // branch above. The OTP request then also carries the locked email.
                    loginResponse.accountExists != null && emailLocked && !email.isNullOrEmpty() -> {
                        viewModel.processIntent(
                            EmailPhoneLoginIntent.SendOtp(
                                "otp", (phoneNumber ?: "${binding.countryCodePicker.selectedCountryCodeWithPlus}${binding.etPhoneNumber.text}").trim(), email
                            )
                        )
                    }
                    else -> {}
                }
            }
        }

    }

    private fun showError(error: String) {
        // No UI is shown on an activity that is already finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            // The redirect depends on this exact wording appearing in the message, so changing the
            // server text disables it.
            if (error.contains("Session expired, please login again"))
                navigateToLogin(error)
            else
                CommonUtility.showMessage(this, error)
        }
    }

    /**
     * The empty check runs first so an empty field gets its own message. Phone OTPs need at least
     * 4 characters and email OTPs at least 5, while any other channel only needs to be non-empty.
     */
    private fun validateOtp(channel: String): Boolean {
        when {
            binding.otpView.text.toString()
                .isEmpty() -> {
                CommonUtility.showToast(mApp.getLocalizedString(R.string.please_enter_otp, "please_enter_otp"))
                return false
            }
        }

        when {
            channel == "phone" && binding.otpView.text.toString()
                .length < 4 -> {
                CommonUtility.showToast(mApp.getLocalizedString(R.string.invalid_otp, "invalid_otp"))
                return false
            }
        }

        when {
            channel == "email" && binding.otpView.text.toString()
                .length < 5 -> {
                CommonUtility.showToast(mApp.getLocalizedString(R.string.invalid_otp, "invalid_otp"))
                return false
            }
        }

        return true
    }

    private fun disableCountryPicker() {
        binding.countryCodePicker.isClickable = false
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the back stack, so back from home cannot return to
     * login.
     */
    private fun navigateToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("GO_TO_TAB", "LIBRARY")
        finish()
        startActivity(intent)
    }

    private fun navigateToLogin(error: String) {
        startActivity(Intent(this, LoginActivity::class.java).putExtra("message", error))
        // finishAffinity also closes the activities below this one in the task, leaving only the
        // login screen.
        finishAffinity()
    }

    private fun showEnterDetailsState() {
        binding.layoutPhone.visibility = View.GONE
        binding.layoutEmail.visibility = View.GONE
        binding.layoutSocialLogin.visibility = View.GONE
        binding.layoutDetails.visibility = View.VISIBLE
        binding.otpView.visibility = View.GONE
        // Users whose session country is "IN" do not see the country field.
        if (mSessionUtility.getCountryCode() == "IN") {
            binding.layoutCountry.visibility = View.GONE
        } else {
            binding.layoutCountry.visibility = View.VISIBLE
        }
        binding.tvTitle.text = mApp.getLocalizedString(R.string.enter_details, "enter_details")
    }

    private fun showOtpSentState(phoneNumber: String) {
        // Intent extras are re-read before the title and visibility are updated.
        readIntentExtras()
        binding.tvTitle.text = mApp.getLocalizedFormattedString(R.string.otp_sent_to, "otp_sent_to", "\n${phoneNumber.trim()}")
        AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.otpSent())
        binding.layoutPhone.visibility = View.GONE
        binding.otpView.visibility = View.VISIBLE
    }

    private fun showOtpResendState() {
        binding.layoutPhone.visibility = View.GONE
        binding.layoutEmail.visibility = View.GONE
        binding.layoutDetails.visibility = View.GONE
        binding.layoutPassword.visibility = View.GONE
        binding.layoutCountry.visibility = View.GONE
        // The phone falls back to the value stored in userJson, then to an empty string.
        showOtpSentState(phoneNumber ?: userJson.optString("phone", ""))
    }

    private fun setupPhoneInputView() {
        binding.tvTitle.text = if (isLoginFlow) mApp.getLocalizedString(R.string.verify_phone_label, "verify_phone_label")
        else mApp.getLocalizedString(R.string.enter_phone_number, "enter_phone_number")
        binding.otpView.visibility = View.GONE
        binding.layoutEmail.visibility = View.GONE
        binding.layoutPassword.visibility = View.GONE
        binding.layoutDetails.visibility = View.GONE
        binding.layoutCountry.visibility = View.GONE
        binding.layoutPhone.visibility = View.VISIBLE
        if (isPhoneCodeRequired && emailLocked && isFromHome) {
            binding.layoutSocialLogin.visibility = View.GONE
            binding.layoutDetails.visibility = View.GONE
        }
        // Every "+91" is stripped, e.g. "+919876543210" becomes "9876543210". The field is left
        // untouched when the country code is locked.
        val notNullPhoneNumber = (intent.getStringExtra("PHONE_NUMBER") ?: phoneNumber)?.replace("+91", "")
        if (!notNullPhoneNumber.isNullOrEmpty() && !isCountryCodeLocked) {
            binding.etPhoneNumber.setText(notNullPhoneNumber)
        }
        intent.getStringExtra("CCP")?.let {
            binding.countryCodePicker.setDefaultCountryUsingNameCodeAndApply(it)
        }
    }

    private fun sendEmailOtp(phone: String, email: String) {
        userJson.put("email", email)
        viewModel.processIntent(EmailPhoneLoginIntent.SendEmailOtp("otp", phone, email))
    }

    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            // The keyboard is forced visible only when the view actually took focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    lateinit var smsConsentLauncher: c_2<Intent>
        private set

    private fun registerSmsReceiver() {
        // The listener is replaced on every registration. A retrieved SMS is forwarded to the
        // consent launcher, and a timeout is deliberately ignored.
        smsReceiver.listener = object : SmsBroadcastReceiver.Listener {
            override fun onSmsReceived(intent: Intent) {
                smsConsentLauncher.b(intent)
            }

            override fun onTimeout() {}
        }
        AppUtils.registerReceiverCompat(this, smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), true)
    }

    private fun submitSignupParams(path: String) {
        val signupParams = JSONObject().apply {
            put("source", intent?.getStringExtra("source") ?: "other")
            put("sourceId", intent?.getStringExtra("sourceId"))
        }
        userJson.put("signupParams", signupParams)

        CategoryRepository.fetchIpInfo(object : CategoryRepository.IpInfoCallback {
            override fun onError(error: ErrorDetails?) {
                // If the IP lookup fails, signup still goes ahead, just without ipInfo. getString
                // throws if "email" or "fname" is absent.
                viewModel.processIntent(EmailPhoneLoginIntent.Signup(userJson.getString("email").replace(mSessionUtility.getEmailPrefix() + "-", ""), path, userJson.getString("fname"), userJson.toString()))
            }

            override fun onSuccess(ipInfoJson: JSONObject) {
                userJson.put("ipInfo", ipInfoJson)
                // The stored email carries a "<prefix>-" marker, which is removed so the server
                // gets the bare address.
                dispatchSubmit(path, ipInfoJson.optString("ip", ""), userJson, userJson.getString("email").replace(mSessionUtility.getEmailPrefix() + "-", ""), userJson.getString("fname"))
            }

        })
    }

    private fun sendLoginRequest(deferred: String, category: String? = null) {
        viewModel.processIntent(EmailPhoneLoginIntent.Login(deferred, "YOUR_APP_ID", true, isDebugRequest))
    }

    private fun sendOtpLogin(deferred: String) {
        // New users log in by OTP alone. Existing users also send the stored email and password,
        // and getString throws if either is missing.
        if (!isExistingUser) viewModel.processIntent(EmailPhoneLoginIntent.Login(deferred, "YOUR_APP_ID", false, isDebugRequest))
        else {
            val username: String = userJson.getString("email").replace(mSessionUtility.getEmailPrefix() + "-", "")
            val password = userJson.getString("password")
            viewModel.processIntent(EmailPhoneLoginIntent.Login(deferred, "YOUR_APP_ID", false, isDebugRequest, username, password))
        }
    }


    private fun sendEmailLogin(category: String, isLogin: Boolean) {
        // optString falls back to an empty string instead of throwing when a field is missing.
        val username: String = userJson.optString("email", "")
        val password = userJson.optString("password", "")
        viewModel.processIntent(EmailPhoneLoginIntent.Login(category, "YOUR_APP_ID", isForgotPassword, isDebugRequest, username.replace(mSessionUtility.getEmailPrefix() + "-", ""), password))
    }


    private fun sendVerifyRequest(deferred: String) {
        val username: String = userJson.getString("email").replace(mSessionUtility.getEmailPrefix() + "-", "")
        viewModel.processIntent(EmailPhoneLoginIntent.VerifyAccount(deferred, "YOUR_APP_ID", false, isDebugRequest, username))
    }

    fun requestEmailOtp(email: String, phoneValidationLevel: Int?) {
        viewModel.processIntent(EmailPhoneLoginIntent.RequestEmailOtp(email, phoneValidationLevel))
    }

    /**
     * Coming from home always finishes immediately, with no analytics. Otherwise, at most one back
     * event is logged, in the order forgot-password, sign-up, login, and only before the OTP flow
     * is done.
     */
    override fun onBackPressed() {
        if (isFromHome) {
            finish()
            return
        }
        if (!isOtpFlowDone) {
            if (isForgotPassword) {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.forgotPasswordBack())
            } else if (isNewAccount) {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.signupBack())
            } else if (isLoginFlow) {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.loginBack())
            }
        }
        CommonUtility.hideKeyboard(this)
        if (isBackAllowed) {
            finish()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEmailPhoneLoginBinding.inflate(layoutInflater)
        val layout: RelativeLayout = binding.rlMain
        enableEdgeToEdge(this, layout, false)
        // The flag is compared to "true" case-insensitively; any other value, including a missing
        // one, means false.
        isPrimaryFieldPhone = mSessionUtility.getConfigValue("primaryFieldPhone").equals("true", true)
        // A logged-in user who is not in deferred sign-up is treated as arriving from home. Such a
        // user gets an INVISIBLE layout and a back press that simply finishes.
        isFromHome = mSessionUtility.isLoggedIn() && !isDeferredSignUp
        if (isFromHome) {
            layoutVisibility = View.INVISIBLE
        }
        setContentView(binding.root)
        setupViews()
        setupListeners()
        setupObservers()
        registerCallbacks()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterCallbacks()
    }

    override fun onStart() {
        super.onStart()
        registerSmsReceiver()
    }

    /**
     * Paired with the registration in onStart, so the receiver is registered at most once while
     * the activity is visible.
     */
    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsReceiver)
    }
}
