package com.galridex.reader.onboarding.activities

import loginmvi.LoginState
import loginmvi.LoginViewModel
import loginmvi.VerifyContract

import AppResources.StringRes

import app.databinding.ActivityEmailPhoneLoginBinding

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.core.view.isVisible

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayFormatter
import com.galridex.reader.utility.Validator
import com.galridex.reader.utility.showToast
import org.json.JSONObject
import vd.L_2

class EmailPhoneLoginActivity : BaseMviActivity<LoginState, VerifyContract, LoginViewModel>() {

    private lateinit var binding: ActivityEmailPhoneLoginBinding
    private var isNewAccount = false
    private var isDebugRequest = false
    private var emailLocked = false
    private var isCountryCodeLocked = false
    private var isKeyboardShown = false

    private lateinit var scope: L_2
    private var otpTimer: CountDownTimer? = null
    private var email: String? = null
    private var phoneNumber: String? = null
    private var isFromHome: Boolean = false
    private var isPhoneCodeRequired: Boolean = false
    private var isOtpFlow: Boolean = false
    private var isExistingUser: Boolean = false
    private var dummyEmailSignUp: Boolean = false
    private var pendingEmail: String? = null
    private var isLoginFlow = false
    private lateinit var userJson: JSONObject
    private lateinit var logTag: String

    private fun submitLogin() {
        when {
            // Branches are tried in order and only the first match runs, so these two isLoginFlow
            // cases must stay ahead of the plain isNewAccount branch or it would take them.
            isNewAccount && binding.llPhoneNumber.isVisible && isLoginFlow -> {
                phoneNumber = binding.countryCodePicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString()
                sendLoginRequest(phoneNumber.toString())
            }

            isNewAccount && binding.otpView.isVisible && isLoginFlow -> {
                if (validateOtp("phone") && isKeyboardShown) {
                    userJson.put(
                        "phone",
                        phoneNumber
                    )
                    userJson.put(
                        "otp",
                        binding.otpView.text.toString()
                    )
                    if (!needsCustomFields()){
                        userJson.put(
                            "completeSignup",
                            true
                        )
                    }
                    viewModel.processIntent(VerifyContract.SubmitUser(mApp.getUserId(), userJson.toString()))
                }
            }

            isNewAccount -> {
                // When isDebugRequest is set, OTP checks are skipped and the sign-up or sign-in
                // request is sent directly.
                if (isDebugRequest.not() && binding.otpView.visibility == View.VISIBLE) {
                    when {
                        binding.otpView.text.toString().isEmpty() -> {
                            showToast(mApp.getLocalizedString(StringRes.please_enter_otp, "please_enter_otp"))
                        }

                        // Email OTPs must be exactly five characters: empty, shorter and longer
                        // inputs each show a toast and send nothing.
                        binding.otpView.text.toString().length < 5 -> {
                            showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                        }

                        else -> if (binding.otpView.text?.length == 5) {
                            viewModel.processIntent(
                                VerifyContract.VerifyEmailOtp(
                                    binding.edtEmail.text.toString(),
                                    binding.otpView.text.toString()
                                )
                            )
                        } else {
                            showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                        }
                    }
                } else {
                    // isPhoneCodeRequired picks the request type: "signup" when set, otherwise
                    // "signin".
                    sendSignupRequest(if (isPhoneCodeRequired) "signup" else "signin")
                }
            }

            binding.otpView.isVisible -> {
                if (validateOtp("phone")) {
                    // When isKeyboardShown is set, the OTP is submitted with the user record;
                    // otherwise it goes through sendPhoneOtp with purpose "login".
                    if (isKeyboardShown) {
                        userJson.put("phone", phoneNumber)
                        userJson.put("otp", binding.otpView.text.toString())
                        // completeSignup is added only when no custom fields are pending and the
                        // session is not already marked as signed up.
                        if (!needsCustomFields() && !mSessionUtility.isSignupComplete()){
                            userJson.put(
                                "completeSignup",
                                true
                            )
                        }
                        viewModel.processIntent(VerifyContract.SubmitUser(mApp.getUserId(), userJson.toString()))

                    } else {
                        sendPhoneOtp(
                            phoneNumber ?: "",
                            binding.otpView.text.toString(),
                            "login"
                        )
                    }
                }
            }

            binding.edtEmail.isVisible -> viewModel.processIntent(
                VerifyContract.EmailLogin(
                    "${mSessionUtility.getEmailPrefix()}-${binding.edtEmail.text}"
                        ?: userJson.optString("email", "").toString(),
                    binding.edtPassword.text.toString()
                )
            )
        }
    }

    private fun needsCustomFields(): Boolean {
        // Always false when isOtpFlow is false; otherwise true while the session's custom fields
        // are not all filled.
        return isOtpFlow && AppUtils.areCustomFieldsFilled(this, mSessionUtility.getCustomFields()).not()
    }

    private fun submitV2() {
        when {
            dummyEmailSignUp -> {
                if (isEmailValid()) {
                    userJson.put("email", "${mSessionUtility.getEmailPrefix()}-${binding.edtEmail.text}")
                    // The session is marked logged out and the user record is stored before either
                    // path, so both CustomFieldsActivity and the submit start from the same saved
                    // state.
                    mSessionUtility.setLoggedIn(false)
                    mSessionUtility.setUserJson(userJson.toString())
                    if (needsCustomFields()){
                        startActivity(
                            Intent(this, CustomFieldsActivity::class.java)
                                .putExtras(intent.extras ?: Bundle())
                                .putExtras(intent)
                                .putExtra("USER_OBJ", userJson.toString())
                                .putExtra("SIGN_UP_FIELD_REQUIRED", isOtpFlow)
                        )
                    }
                    else {
                        userJson.put(
                            "completeSignup",
                            true
                        )
                        viewModel.processIntent(VerifyContract.SubmitUser(mApp.getUserId(), userJson.toString()))
                    }
                }
            }

            binding.llPhoneNumber.isVisible && isExistingUser -> {
                Log.d(logTag, "actionSubmitV2: coming in 1")
                phoneNumber = binding.countryCodePicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString()
                submitLoginRequest(phoneNumber.toString())
            }

            binding.llPhoneNumber.isVisible && !isExistingUser -> {
                phoneNumber = binding.countryCodePicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString()
                sendLoginRequest(phoneNumber.toString(), pendingEmail)
            }

            binding.otpView.isVisible -> {
                Log.d(logTag, "actionSubmitV2: coming in 3")
                if (validateOtp("phone")) {
                    if (isKeyboardShown) {
                        val userObject = JSONObject().apply {
                            put("phone", phoneNumber)
                            put("otp", binding.otpView.text.toString())
                            // This must run before needsCustomFields() below, which reads
                            // isOtpFlow, so it can change whether completeSignup is added.
                            if (!emailLocked && isFromHome) {
                                isOtpFlow = true
                            }
                            if(!needsCustomFields()){
                                put("completeSignup", true)
                            }
                        }
                        viewModel.processIntent(VerifyContract.SubmitUser(mApp.getUserId(), userObject.toString()))
                    } else {
                        sendPhoneOtp(
                            phoneNumber ?: "",
                            binding.otpView.text.toString(),
                            if (isExistingUser) "signup" else "login"
                        )
                    }
                }
            }

            else -> {
                viewModel.processIntent(
                    VerifyContract.EmailLogin(
                        "${mSessionUtility.getEmailPrefix()}-$email"
                            ?: userJson.optString("email", "").toString(),
                        binding.edtPassword.text.toString()
                    )
                )
            }
        }
    }

    private fun startSmsConsent() {
        // A null sender lets the consent prompt accept an SMS from any number; the result arrives
        // in onSmsConsentResult.
        SmsRetriever.getClient(this).startSmsUserConsent(null)
            .addOnSuccessListener(VoidSuccessListener())
            .addOnFailureListener(FailureListener())
    }

    private fun cancelOtpTimer() {
        otpTimer?.cancel()
        // Nulling the reference makes repeated calls no-ops and lets a new timer be assigned.
        otpTimer = null
    }

    private fun validateAndSendEmail() {
        // On an invalid address the field error stays shown and no request is made.
        if (!isEmailValid()) return
        val email = binding.edtEmail.text.toString().trim()
        requestEmailOtp(email, 4)
    }

    private fun isEmailValid(): Boolean {
        // Trims every character up to and including space, so control characters are stripped as
        // well as blanks.
        val email = binding.edtEmail.text.toString().trim { it <= ' ' }
        return when {
            !Validator.isValidEmail(email) -> {
                binding.tilEmail.error =
                    mApp.getLocalizedString(StringRes.valid_email_id_alert, "valid_email_id_alert")
                false
            }

            else -> {
                binding.tilEmail.error = null
                // Disabling the error as well as clearing it removes the space reserved for the
                // message under the field.
                binding.tilEmail.isErrorEnabled = false
                true
            }
        }
    }

    private fun getOtpSentMessage(code: String): String {
        val formattedPhone = DisplayFormatter.format(code)
        return mApp.getSpString(
            StringRes.otp_sent_to_checkoutv2,
            "otp_sent_to",
            "\n" + formattedPhone.trim()
        )
    }
    private fun isNameValid(): Boolean {
        return when {
            binding.edtName.text.toString().trim().isEmpty() -> {
                binding.tilName.error =
                    mApp.getLocalizedString(StringRes.valid_name_alert, "valid_name_alert")
                requestFocus(binding.edtName)
                // This returns from the function itself, not just from the when branch.
                return false
            }

            else -> true
        }
    }
    private fun fillOtpFromSms(smsMessage: String) {
        // Use regex to extract the OTP from the SMS
        val pattern = java.util.regex.Pattern.compile("(|^)\\d{4}")
        val matcher = pattern.matcher(smsMessage)
        if (matcher.find()) {
            binding.otpView.setText(matcher.group(0)) // Set the OTP into the OTP field
        }
    }
    private fun isPasswordValid(): Boolean {
        val password = binding.edtPassword.text.toString().trim { it <= ' ' }
        return when {
            password.isEmpty() -> {
                binding.tilPassword.error =
                    mApp.getLocalizedString(
                        StringRes.please_enter_your_password,
                        "please_enter_your_password"
                    )
                requestFocus(binding.edtPassword)
                // Removes the error icon drawn beside the field, leaving only the message text.
                binding.tilPassword.errorIconDrawable = null
                return false
            }

            else -> {
                binding.tilPassword.error = null
                binding.tilPassword.isErrorEnabled = false
                true
            }
        }
    }

    private fun verifyOtp() {
        // Phone OTPs must be exactly four characters; any other length shows a toast and nothing
        // is sent.
        if (binding.otpView.text?.length == 4) {
            viewModel.processIntent(VerifyContract.VerifyOtp(binding.otpView.text.toString()))
        } else {
            showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
        }
    }

    private fun formatPhoneNumber(phone: String): String {
        var color = phone
        color =
            AppUtils.getFormattedPhoneNumber(color, AppUtils.getRegionCode(this, color))
        return color
    }
    private fun sendAccountRequest(email: String, type: String) {
        viewModel.processIntent(
            VerifyContract.RequestAccount(
                email.trim(),
                "CLIENT_ID_PLACEHOLDER",
                type
            )
        )
    }
    companion object {
        // Positive action of the resend dialog: resends verification for the entered email when online.
        private fun onResendConfirmed(
            activity: EmailPhoneLoginActivity,
            dialog: DialogInterface,
            which: Int,
        ) {
            if (AppUtils.isNetworkAvailable(activity)) {
                // Resend uses the same "prefix-email" form as login, built from the current field
                // text.
                val phoneNumber = activity.mSessionUtility.getEmailPrefix()
                val resendEmail =
                    "$phoneNumber-${
                        activity.binding.edtEmail.text.toString().trim()
                    }"
                activity.viewModel.processIntent(VerifyContract.ResendVerification(resendEmail))
            } else {
                showToast(
                    activity.mApp.getLocalizedString(
                        StringRes.no_internet_connection2,
                        "no_internet_connection2"
                    )
                )
            }
        }
        // Result of the SMS user consent screen.
        private fun onSmsConsentResult(
            activity: EmailPhoneLoginActivity,
            result: ActivityResult
        ) {
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // Any result other than RESULT_OK, or a missing message, leaves the OTP field
                    // unchanged.
                    val smsMessage = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                    smsMessage?.let {
                        activity.fillOtpFromSms(it) // Call to fill OTP from SMS
                    }
                }
            }
        }
    }

}
