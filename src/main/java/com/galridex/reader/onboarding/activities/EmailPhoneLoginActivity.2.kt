package com.galridex.reader.onboarding.activities

import AppResources.ColorRes
import AppResources.StringRes
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.google.android.gms.auth.api.credentials.Credential
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.SmsBroadcastReceiver
import com.galridex.reader.utility.Validator
import com.galridex.reader.utility.setSafeOnClickListener
import databinding.ActivityEmailPhoneLoginBinding
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import login.LoginViewModel
import login.LoginViewState
import login.VerifyContract
import org.json.JSONObject

class EmailPhoneLoginActivity : BaseMviActivity<LoginViewState, VerifyContract, LoginViewModel>() {
    private lateinit var binding: ActivityEmailPhoneLoginBinding
    /**
     * The tag fits in 23 characters, the length limit Log enforces on older API levels.
     */
    private val logTag = "EmailPhoneNumberActivit"
    override val viewModel: LoginViewModel by viewModels()
    private var smsCode: String? = null
    var isExistingUser = false
    private var isFromHome: Boolean = false
    private var countryCode: String? = null
    private var channel: String = ""
    var loginType: String? = null
    private var emailLogin: Boolean = false
    private var pendingCode: String? = null
    private var pendingPhone: String? = null
    private var pendingMessage: String? = null
    private var pendingEmail: String = ""
    private var userJson = JSONObject()
    private var isDeviceVerified = false
    private var finishOnSuccess: Boolean = false
    private var phoneNumber: String? = null
    private var pendingName: String? = null
    private var pendingUserId: String? = null
    private var emailLocked = false
    private var isOtpFlow = false
    private var isDeferredSignUp = false
    private var isDebugRequest = false
    private var isOtpFlowDone = false
    private var isForgotPassword = false
    private var isLoginFlow = false
    private var isNewAccount = false
    private var inputEnabled = false
    private var isEmailVerified = false
    private var isPhoneCodeRequired = true
    private var otpTimer: CountDownTimer? = null
    private var otpRetryCount = 5
    private var isOtpSent = false
    private var isOtpVerified = false
    private var isPhoneVerified = false
    private var isSignupComplete = false
    private var isPasswordVisible = false
    private var isProfileUpdated = false
    private var isReceiverRegistered = false
    private var isHintShown = false
    private var isRedirectPending = false
    private val inputText = MutableStateFlow("")
    /**
     * This read-only view is exposed so only this class can change the text.
     */
    private val inputTextState: StateFlow<String> = inputText.asStateFlow()

    /**
     * Both keys must already be in userJson, since getString throws a JSONException when a key is
     * missing. The org prefix and its dash are stripped so the bare address is sent.
     */
    private fun loginWithCredentials(token: String) {
        viewModel.processIntent(
            VerifyContract.CredentialLogin(
                token,
                "YOUR_APP_ID",
                false,
                isDebugRequest,
                userJson.getString("email").replace(mSessionUtility.getOrgPrefix() + "-", ""),
                userJson.getString("password")
            )
        )
    }

    private fun setLocalizedTexts() {
        binding.tvSkip.text = mApp.getLocalizedString(StringRes.skip_for_now, "skip_for_now")
        binding.btnSubmit.text = mApp.getLocalizedString(StringRes.next, "next")
        binding.tilPassword.hint = mApp.getLocalizedString(StringRes.password, "password")
        binding.tilEmail.hint = mApp.getLocalizedString(StringRes.enter_email, "email")
    }

    private fun setupListeners() {
        // Clear error when user starts typing

        binding.edtEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.tilEmail?.apply {
                    error = null
                    isErrorEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.ivBack.setOnClickListener { onBackPressed() }
        binding.btnSubmit.setSafeOnClickListener {
            // Disabling the button stops a second tap from sending a duplicate request while one
            // is in flight.
            binding.btnSubmit.isEnabled = false
            binding.btnSubmit.isClickable = false
            if (isFromHome) {
                if (emailLocked) {
                    submitLogin()
                } else if (!isDeferredSignUp) {
                    submitEmailPassword()
                } else if (isDeferredSignUp) {
                    if (binding.otpView.isVisible) {
                        verifyOtp()
                    } else {
                        validateAndSendEmail()
                    }
                }
            } else {
                onSubmitClicked()
            }
        }
        binding.tvSkip.setOnClickListener {
            // The flow is marked done before leaving, so the back handling can treat a skip as
            // finished.
            isOtpFlowDone = true
            AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.skipForNow())
            onBackPressed()
        }
        binding.tvResendCode.setOnClickListener {
            if (isFromHome) {
                // The label text doubles as state. It equals resend_code only after the countdown
                // ends, and forgotpassword when it serves as a reset link. While the countdown
                // runs it matches neither, so taps do nothing here.
                if (binding.tvResendCode.text ==  mApp.getLocalizedString(
                        StringRes.resend_code,
                        "resend_code"
                    )) {
                    isDebugRequest = true
                    binding.otpView.setText("")
                    if(emailLocked && isOtpFlow){
                        requestEmailOtp(phoneNumber ?: userJson.optString("phone"))
                    }
                    else if (isExistingUser) {
                        if (channel == "phone") {
                            requestEmailOtp(phoneNumber ?: userJson.optString("phone"))
                        } else
                            sendVerifyRequest(phoneNumber ?: userJson.optString("phone"))
                    } else {
                        requestEmailOtp(phoneNumber ?: userJson.optString("phone"))
                    }
                }
                else if (binding.tvResendCode.text.toString() == mApp.getLocalizedString(StringRes.forgotpassword, "forgotpassword")) {
                    if (!Validator.isValidEmail(binding.edtEmail.text.toString().trim())) {
                        binding.tilEmail!!.error =  mApp.getLocalizedString(StringRes.valid_email_id_alert, "valid_email_id_alert")
                        requestFocus(binding.edtEmail)
                        return@setOnClickListener
                    }
                    AnalyticsTracker.logForgotPasswordClicked()
                    showResetPasswordDialog()

                }

            } else {
                // A non-empty loginType takes priority: it resends through phone OTP or signup,
                // restarts the countdown and returns before the checks below.
                if (binding.tvResendCode.text == mApp.getLocalizedString(
                        StringRes.resend_code,
                        "resend_code"
                    ) && !loginType.isNullOrEmpty()
                ) {
                    isDebugRequest = true
                    binding.otpView.setText("")
                    if (loginType == "phone") {
                        sendOtpLogin(userJson.getString("phone"))
                    } else {
                        submitSignupParams("signup")
                    }
                    startResendCountdown()
                    return@setOnClickListener
                }
                if (binding.tvResendCode.text ==  mApp.getLocalizedString(
                        StringRes.resend_code,
                        "resend_code"
                    ) && !isExistingUser
                ) {
                    requestEmailOtp(phoneNumber ?: userJson.optString("phone"))
                }
                // Clear OTP field before resending
                binding.otpView.setText("")

                // With no flow flag and no phone number, the same label acts as a forgot-password
                // link and needs a valid email first.
                if (!isForgotPassword && !isLoginFlow && !isNewAccount && phoneNumber.isNullOrEmpty()) {
                    if (!Validator.isValidEmail(binding.edtEmail.text.toString().trim())) {
                        binding.tilEmail!!.error =  mApp.getLocalizedString(StringRes.valid_email_id_alert, "valid_email_id_alert")
                        requestFocus(binding.edtEmail)
                        return@setOnClickListener
                    }
                    AnalyticsTracker.logForgotPasswordClicked()
                    showResetPasswordDialog()
                } else if (binding.tvResendCode.text ==  mApp.getLocalizedString(
                        StringRes.resend_code,
                        "resend_code"
                    )
                ) {
                    if (isLoginFlow) AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.loginResendCode())
                    else if (isForgotPassword) AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.forgotPasswordResendCode())
                    else if (!phoneNumber.isNullOrEmpty()) {
                        startResendCountdown()
                    }
                    isDebugRequest = true
                    // Resend re-runs the submit path with isDebugRequest set rather than calling
                    // the request directly.
                    binding.btnSubmit.performClick()

                }
            }
        }
        // A fully entered OTP submits on its own through the same button path.
        binding.otpView.setOtpCompletionListener {
            binding.btnSubmit.performClick()
        }


    }

    private fun submitV2() {
        if (!isEmailValid() || !isPasswordValid()) return
        // Any org prefix the user typed is removed first, so the prefix added below is never
        // doubled.
        val email = binding.edtEmail.text.toString().trim().replace("${mSessionUtility.getOrgPrefix()}-", "")
        val password = binding.edtPassword.text.toString().trim()
        userJson.put("password", password)
        if (!Validator.isValidEmail(email)) {
            binding.tilEmail!!.error =  mApp.getLocalizedString(StringRes.valid_email_id_alert, "valid_email_id_alert")
            requestFocus(binding.edtEmail)
        } else {
            if (AppUtils.isNetworkAvailable(applicationContext)) {
                CommonUtility.showProgressDialog(this@EmailPhoneLoginActivity)
                val updatedEmail = if (pendingMessage != null && pendingMessage!!.isEmpty() || email.indexOf('@') > 0) {
                    "${mSessionUtility.getOrgPrefix()}-$email"
                } else {
                    email
                }
                viewModel.processIntent(
                    VerifyContract.PasswordLogin(
                        email = updatedEmail,
                        password = password
                    )
                )
            } else {
                CommonUtility.showToast(mApp.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"))
            }
        }
    }

    private fun sendSignupRequest(relationshipId: String?) {
        // The name is only checked when it is required
        if (isPhoneCodeRequired && !isNameValid() || !isEmailValid()) return
        // This local userJson shadows the field, so the field keeps its earlier contents.
        val userJson = JSONObject()
        userJson.put("email", "${mSessionUtility.getOrgPrefix()}-${binding.edtEmail.text.toString().trim()}")
        userJson.put("fname", binding.edtName.text.toString().trim())
        val signupParams = JSONObject()
        signupParams.put("source", intent?.getStringExtra("source") ?: "other")
        // With org.json, putting a null value removes the key, so "sourceId" is absent when the
        // intent has no such extra.
        signupParams.put("sourceId", intent?.getStringExtra("sourceId"))
        userJson.put("signupParams", signupParams)
        CategoryRepository.fetchIpInfo(IpInfoCallback(userJson, this@EmailPhoneLoginActivity, relationshipId))
    }

    private fun startResendCountdown() {
        // isDebugRequest is cleared each time a countdown starts, so only the resend taps set it.
        isDebugRequest = false
        binding.tvResendCode.visibility = View.VISIBLE
        binding.tvResendCode.typeface = Typeface.DEFAULT
        binding.tvResendCode.setTextColor(getColor(ColorRes.white))
        // The countdown is 30 s with a tick every second. Integer division truncates, so 29,600 ms
        // left shows as 29.
        otpTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                val displayText = mApp.getFormattedString(
                    StringRes.resend_code_in_sec,
                    "resend_code_in_sec",
                    CommonUtility.formatSeconds(seconds.toInt())
                )
                binding.tvResendCode.text = displayText
            }

            override fun onFinish() {
                // Once the label is reset to resend_code, the click handler accepts a resend
                // again.
                cancelOtpTimer()
                binding.tvResendCode.text =  mApp.getLocalizedString(StringRes.resend_code, "resend_code")
                binding.tvResendCode.typeface = Typeface.DEFAULT_BOLD
                binding.tvResendCode.setTextColor(getColor(ColorRes.colorPrimary))
            }
        }.start()
    }

    private fun submitPhoneNumber(mobile: String?) {
        val phoneNumber = if (!mobile.isNullOrEmpty()) {
            mobile
        } else {
            val code = binding.countryCodePicker.selectedCountryCodeWithPlus
            "$code${binding.edtPhone.text.toString().trim()}"
        }

        if (!phoneNumber.isNullOrEmpty()) {
            // An empty field with a code such as "+91" still gives "+91", 3 characters. That input
            // is rejected here, because the empty check below never sees it.
            if (phoneNumber.length < 5) {
                 CommonUtility.showToast(mApp.getLocalizedString(StringRes.please_enter_a_valid_mobile_number, "please_enter_a_valid_mobile_number"))
                return
            }
            if (inputEnabled &&  isExistingUser) {
                userJson.put("phone", phoneNumber)
                // Only +91 numbers go through OTP login. Others fall back to signup params.
                if (phoneNumber.startsWith("+91")) sendOtpLogin(phoneNumber)
                else submitSignupParams("signup")
            } else {
                sendEmailLogin(phoneNumber, isLoginFlow)
            }
        } else {
            CommonUtility.showToast( mApp.getLocalizedString(StringRes.please_enter_your_mobile_number, "please_enter_your_mobile_number"))
        }
    }

    private var countryAvailable = false
    private var smsReceiver = SmsBroadcastReceiver()
    /**
     * registerForActivityResult must be called before the activity is started, so it is done in a
     * property initializer.
     */
    private var hintLauncher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            runCatching {
                if (result.resultCode == RESULT_OK) {
                    val credential = result.data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                    credential?.id?.let { id ->
                        val phoneNumber = id.takeLast(10)
                        binding.edtPhone.setText(phoneNumber)
                        submitPhoneNumber(phoneNumber)
                    }
                }
            }.onFailure { e ->
                Log.e("HintError", "Phone number pick failed", e)
            }
        }

}
