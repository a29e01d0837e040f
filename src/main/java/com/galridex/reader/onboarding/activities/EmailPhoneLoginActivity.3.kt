package com.galridex.reader.onboarding.activities

import android.util.Log
import android.view.View
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.ui.auth.EmailChooser
import chat.ParticipantMetadata
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.ScreenUtils
import databinding.ActivityEmailPhoneLoginBinding
import flow.ReadOnlyStateFlow
import login.LoginState
import login.LoginViewModel
import login.VerifyContract
import org.json.JSONObject
import resources.StringRes

class EmailPhoneLoginActivity :
    BaseMviActivity<LoginState, VerifyContract, LoginViewModel>(){

    private lateinit var binding: ActivityEmailPhoneLoginBinding
    private var emailLogin = false
    private var isForgotPassword = false
    private var isNewAccount = false
    private var isDeferredSignUp = false
    private var emailHintShown = false
    private var isLoginFlow = false
    private var isDebugRequest = false
    private var loginType: String? = null
    private var emailLocked = false
    private var email: String? = null
    private var phoneNumber: String? = null
    private var inputEnabled = false
    private var isFromHome = false
    private var isExistingUser = false
    private var isGoogleLogin = false
    private var isDeviceVerified = false
    private var isCountryCodeLocked = false
    private var isPhoneCodeRequired = false
    private val stateFlow: ReadOnlyStateFlow
    /**
     * userJson collects phone, otp, password and email across several taps. Values put on an
     * earlier tap stay unless they are overwritten.
     */
    private var userJson: JSONObject = JSONObject()
    private var hintLauncher: ParticipantMetadata? = null

    private fun setupComposeContent(emails: List<String>) {
        val onEmailChanged = { newEmail: String ->
            onEmailSubmitted(this, newEmail)
        }
        binding.composeView.apply {
            // Determines when the composition is disposed (leaving some flexibility for
            // pooling).
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool
            )

            // Set the Compose content for this ComposeView
            setContent {
                LoginContent(
                    onEmailTextChanged = onEmailChanged,
                    emails = emails,
                    activity = this@EmailPhoneLoginActivity
                )
            }
        }
    }

    /**
     * Kotlin's nullable toString turns a null json into the text "null" rather than failing.
     */
    private fun submitLoginRequest(otp: String, email: String, json: JSONObject?, phone: String?, language: String) {
        getViewModel().processIntent(
            VerifyContract.LoginRequest(
                phone,
                otp,
                language,
                email,
                json.toString()
            )
        )
    }

    @Composable
    private fun LoginContent(
        onEmailTextChanged: (String) -> Unit,
        emails: List<String>,
        activity: EmailPhoneLoginActivity
    ) {
        MaterialTheme {
            ToolbarContent(onEmailTextChanged,
                emails,
                activity)
        }
    }


    /**
     * One submit button drives every step of every flow. The first branch that matches handles the
     * tap and returns, so the order of these checks decides which flow wins when several flags are
     * set.
     */
    private fun onSubmitClicked() {
        if (inputEnabled) {
            // This branch handles the first tap after a Google login or a device-verified email
            // login, while the OTP field is still hidden. Its job is to collect the phone number.
            if (binding.otpEditText.visibility == View.GONE && (isGoogleLogin || (emailLogin && isDeviceVerified))) {
                val code = binding.countryCodePicker.selectedCountryCodeWithPlus
                // The number carries the country code. For example, "+91" plus "9876543210" gives
                // a 13-character string, so the length checks below count the code as well.
                var number: String = code + binding.phoneEditText.text
                if (!emailLogin) {
                    // A login that is not by email sends an empty password field.
                    userJson.put("password", "")
                }
                // The phone is stored only when code plus digits reach 5 characters, e.g. "+1" +
                // "234". It is stored before validation, so a rejected number can still be left in
                // userJson.
                if (number.length >= 5) {
                    userJson.put("phone", number)
                }
                if (number.isEmpty()) {
                    CommonUtility.showToast(mApp.getLocalizedString(StringRes.please_enter_your_mobile_number, "please_enter_your_mobile_number"))
                    return
                }
                // For +91 the typed digits, trimmed, must be exactly 10. Other codes only face the
                // 5-character check.
                if (number.startsWith("+91")) {
                    if (binding.phoneEditText.text.toString().trim().length != 10) {
                        CommonUtility.showToast(mApp.getLocalizedString(StringRes.please_enter_a_valid_mobile_number, "please_enter_a_valid_mobile_number"))
                        return
                    }
                }
                if (number.length < 5) {
                    CommonUtility.showToast(mApp.getLocalizedString(StringRes.please_enter_a_valid_mobile_number, "please_enter_a_valid_mobile_number"))
                    return
                }
                // When the device is neither verified nor the user existing, the tap is dropped
                // with no message.
                if (!isDeviceVerified && !isExistingUser) {
                    return
                }
                // +91 numbers get an OTP, and loginType is set to "phone" so the next tap takes
                // the phone branch below. Other countries log in directly when the user exists, or
                // sign up when not.
                if (binding.countryCodePicker.selectedCountryCodeWithPlus
                        .toString().startsWith("+91")
                ) {
                    loginType = "phone"
                    sendOtpLogin(userJson.getString("phone").toString())
                } else if (isExistingUser) {
                    getViewModel().processIntent(
                        VerifyContract.OtpLogin(
                            ScreenUtils.buildLoginPayload(userJson, intent).toString(),
                        )
                    )
                } else {
                    getViewModel().processIntent(
                        VerifyContract.Signup(
                            mApp.getLanguage(),
                            userJson.toString()
                        )
                    )
                }
                // This return stops the loginType and fallback branches below from also running on
                // the same tap.
                return
            }
        }
        if (loginType != null && loginType == "phone") {
            if (validateOtp("phone")) {
                // A verified new user, or any user whose country code is locked, finishes by
                // signup. Everyone else finishes by OTP login.
                if (isDeviceVerified && (!isExistingUser || isCountryCodeLocked)) {
                    // A locked country code keeps the phone already in userJson instead of
                    // re-reading the field.
                    if (!isCountryCodeLocked) {
                        val code = binding.countryCodePicker.selectedCountryCodeWithPlus
                        val phone = code + binding.phoneEditText.text.toString().trim()
                        if (phone.length >= 5) {
                            userJson.put("phone", phone)
                        }
                    }
                    userJson.put("otp", binding.otpEditText.text.toString().trim())
                    getViewModel().processIntent(
                        VerifyContract.Signup(
                            mApp.getLanguage(),
                            userJson.toString())
                    )
                } else {
                    userJson.put("otp", binding.otpEditText.text.toString())
                    getViewModel().processIntent(
                        VerifyContract.OtpLogin(
                            ScreenUtils.buildLoginPayload(userJson, intent).toString(),
                        )
                    )
                }
                // This return is reached only when validateOtp passes. A failed check ends the
                // method with nothing sent.
                return
            }
        } else if (loginType != null && loginType == "email") {
            if (validateOtp("email")) {
                if (isDeviceVerified && !isExistingUser && !isCountryCodeLocked) {
                    val code = binding.countryCodePicker.selectedCountryCodeWithPlus
                    val phone = code + binding.phoneEditText.text.toString().trim()
                    if (!isCountryCodeLocked && phone.length >= 5) {
                        userJson.put("phone", phone)
                    }
                    getViewModel().processIntent(
                        VerifyContract.Signup(
                            mApp.getLanguage(),
                            userJson.toString()
                        )
                    )
                } else {
                    // Strip the session prefix the stored email carries
                    val email = userJson.getString("email").toString().replace(
                        mSessionUtility.getEmailPrefix() + "-",
                        "")
                    userJson.put("email", email)
                    // When the country code is locked, "signedIn" is passed as an extra
                    // EmailVerify argument.
                    if (isCountryCodeLocked) {
                        getViewModel().processIntent(
                            VerifyContract.EmailVerify(
                                userJson.getString("email").toString(),
                                binding.otpEditText.text.toString(),
                                userJson.toString(),
                                "signedIn"
                            )
                        )
                    } else {
                        getViewModel().processIntent(
                            VerifyContract.EmailVerify(
                                userJson.getString("email").toString(),
                                binding.otpEditText.text.toString(),
                                userJson.toString()
                            )
                        )
                    }
                }
                return
            }
        } else {
            // Once a phone number is known, submit can only verify an entered OTP. It always
            // returns, so the email, deferred and new-account paths are skipped.
            if (inputEnabled && !phoneNumber.isNullOrEmpty()) {
                if (binding.otpEditText.visibility == View.VISIBLE && !isDebugRequest && validateOtp("phone")) {
                    sendAccountRequest(phoneNumber!!, binding.otpEditText.text.toString())
                }
                return
            }
            if (emailLogin) {
                validateAndSubmit()
            } else if (isLoginFlow || isForgotPassword || (!phoneNumber.isNullOrEmpty())) {
                // After the email hint is shown, submit collects an email for sendEmailOtp instead
                // of handling the OTP.
                if (!emailHintShown) {
                    // Request a new code unless an entered OTP is waiting to be verified
                    if (isDebugRequest || (binding.otpEditText.visibility != View.VISIBLE && phoneNumber.isNullOrEmpty())) {
                        submitPhoneNumber(phoneNumber)
                        // Clearing the flag makes the next tap verify the code rather than request
                        // another.
                        isDebugRequest = false
                    } else {
                        if (binding.otpEditText.text.toString().isEmpty()) {
                            CommonUtility.showToast(mApp.getLocalizedString(StringRes.please_enter_otp, "please_enter_otp"))
                        } else if (binding.otpEditText.text.toString().length < 4) {
                            CommonUtility.showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                        } else if (!isForgotPassword && phoneNumber.isNullOrEmpty()) {
                            if (isLoginFlow && !isGoogleLogin && !isExistingUser) {
                                val code = binding.countryCodePicker.selectedCountryCodeWithPlus
                                val phone = code + binding.phoneEditText.text.toString().trim()
                                if (phone.length >= 5) {
                                    userJson.put("phone", phone)
                                }
                                userJson.put("otp", binding.otpEditText.text.toString().trim())
                                getViewModel().processIntent(
                                    VerifyContract.Signup(
                                        mApp.getLanguage(),
                                        userJson.toString()
                                    )
                                )
                            } else {
                                userJson.put("otp", binding.otpEditText.text.toString())
                                getViewModel().processIntent(
                                    VerifyContract.OtpLogin(
                                        ScreenUtils.buildLoginPayload(userJson, intent).toString(),
                                    )
                                )
                                // The OTP login analytics event is sent only for the login flow,
                                // not for other routes into this branch.
                                if (isLoginFlow) {
                                    AnalyticsTracker.trackEvent(
                                        AnalyticsTracker.EventNames.otpLoginEvent()
                                    )
                                }
                            }
                        } else {
                            // The stored phoneNumber wins over the field. The field fallback joins
                            // the code and the untrimmed text.
                            val phone = if (phoneNumber.isNullOrEmpty()) {
                                binding.countryCodePicker.selectedCountryCodeWithPlus + binding.phoneEditText.text
                            } else {
                                phoneNumber!!
                            }
                            sendAccountRequest(phone, binding.otpEditText.text.toString())
                        }
                    }
                } else {
                    if (isEmailValid()) {
                        val phone = if (phoneNumber.isNullOrEmpty()) {
                            binding.countryCodePicker.selectedCountryCodeWithPlus + binding.phoneEditText.text
                        } else {
                            phoneNumber!!
                        }
                        sendEmailOtp(phone, binding.emailEditText.text.toString().trim())
                    }
                }
            } else if (isDeferredSignUp) {
                if (binding.otpEditText.visibility == View.VISIBLE) {
                    if (binding.otpEditText.text?.length == 4) {
                        CommonUtility.showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                    } else {
                        val otp = binding.otpEditText.text.toString()
                        getViewModel().processIntent(
                            VerifyContract.OtpVerify(
                                otp
                            )
                        )
                    }
                } else {
                    if (isEmailValid()) {
                        submitWithEmail(binding.emailEditText.text.toString().trim())
                    }
                }
            } else if (isNewAccount) {
                if (isDebugRequest) {
                    // A required phone code means "signup"; otherwise "signin".
                    sendSignupRequest(if (isPhoneCodeRequired) "signup" else "signin")
                } else {
                    if (binding.otpEditText.visibility == View.VISIBLE) {
                        if (binding.otpEditText.text.toString().isEmpty()) {
                            CommonUtility.showToast(mApp.getLocalizedString(StringRes.please_enter_otp, "please_enter_otp"))
                        } else if (binding.otpEditText.text.toString().length < 5) {
                            CommonUtility.showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                        } else if (binding.otpEditText.text?.length == 5) {
                            val email = binding.emailEditText.text.toString()
                            val otp = binding.otpEditText.text.toString()
                            getViewModel().processIntent(
                                VerifyContract.EmailVerify(
                                    email,
                                    otp
                                )
                            )
                        } else {
                            CommonUtility.showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                        }
                    } else {
                        sendSignupRequest(if (isPhoneCodeRequired) "signup" else "signin")
                    }
                }
            }
        }
    }

    @Composable
    private fun ToolbarContent(
        onEmailTextChanged: (String) -> Unit,
        emails: List<String>,
        activity: EmailPhoneLoginActivity
    ) {
        EmailChooser(
            onEmailTextChanged,
            emails
        ) { goBack(activity) }
    }

    private fun goBack(activity: EmailPhoneLoginActivity) {
        activity.onBackPressed()
    }

    private fun onEmailSubmitted(activity: EmailPhoneLoginActivity, newEmail: String) {
        // phoneNumber must be set before the email chooser submits, because the !! throws when it
        // is null.
        activity.sendEmailOtp(activity.phoneNumber!!, newEmail)
        Log.d("EMAIL SCREEN SUBMIT CLICKED", newEmail)
    }

    /**
     * otpLayout is hidden twice and the OTP field itself is also hidden, so the OTP checks in
     * onSubmitClicked see GONE on this screen.
     */
    private fun updateEmailScreen() {
        binding.phoneLayout.visibility = View.GONE
        binding.otpLayout.visibility = View.GONE
        binding.titleText.text =
            mApp.getLocalizedString(StringRes.enter_email, "enter_email")
        binding.forgotPasswordText.text =
            mApp.getLocalizedString(StringRes.forgotpassword, "forgotpassword")
        binding.emailOptionsLayout.visibility = View.VISIBLE
        binding.emailLayout.visibility = View.VISIBLE
        binding.otpLayout.visibility = View.GONE
        binding.otpEditText.visibility = View.GONE
        if (!email.isNullOrEmpty()) binding.emailEditText.setText(email)
        // The email field is locked only when there is a prefilled email to show.
        if (emailLocked && !email.isNullOrEmpty()) {
            binding.emailEditText.apply { isEnabled = false; isClickable = false }
        }
        // Coming from home with email login, the email options are hidden, leaving only the email
        // entry.
        if (isFromHome && emailLogin) {
            binding.titleText.text =
                mApp.getLocalizedString(StringRes.enter_password, "enter_email")
            binding.emailOptionsLayout.visibility = View.GONE
        }
    }

    /**
     * The keyboard is hidden before the classic form is swapped for the Compose email chooser.
     */
    private fun showForm(emails: List<String>) {
        CommonUtility.hideKeyboard(this)
        binding.formLayout.visibility = View.GONE
        binding.composeView.visibility = View.VISIBLE
        setupComposeContent(emails)
    }

    private fun showResetPasswordDialog() {
        val activity = this
        // The dialog can be dismissed without effect. Only the positive button calls
        // onResendConfirmed.
        MaterialAlertDialogBuilder(this)
            .setTitle(mApp.getLocalizedString(StringRes.reset_password, "reset_password"))
            .setMessage(mApp.getLocalizedString(StringRes.resetpasswordconfmsg, "resetpasswordconfmsg"))
            .setCancelable(true)
            .setPositiveButton(mApp.getLocalizedString(StringRes.ok, "ok")) { dialog, which ->
                onResendConfirmed(activity, dialog, which)
            }
            .show()
    }

}
