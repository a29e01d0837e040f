package com.galridex.reader.onboarding.activities

import loginstate.EmailPhoneEffect
import loginstate.EmailPhoneState
import loginstate.VerifyContract

import AppResources.StringRes

import android.view.View
import android.view.WindowManager
import databinding.ActivityEmailPhoneLoginBinding
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CommonUtility
import od.s_2
import org.json.JSONObject

/**
 * Login and verification screen; applyIntentState reads the launch extras into these fields, then
 * picks exactly one layout.
 */
class EmailPhoneLoginActivity : BaseMviActivity<EmailPhoneState, VerifyContract, EmailPhoneEffect>() {
    private lateinit var binding: ActivityEmailPhoneLoginBinding
    private var emailLogin: Boolean = false
    private var isTermsAccepted: Boolean = false
    /**
     * The initial true is overwritten in applyIntentState by an extra that defaults to false, so
     * it only matters before that runs.
     */
    private var isOtpFlow: Boolean = true
    private var isPhoneCodeRequired: Boolean = false
    private var isEmailVerified: Boolean = false
    private var isNewAccount: Boolean = true
    private var isAutoFilled: Boolean = false
    private var isForgotPassword: Boolean = false
    private var isDeferredSignUp: Boolean = false
    private var isLoginFlow: Boolean = false
    private var phoneNumber: String? = null
    private var email: String? = null
    private var lastName: String? = null
    private var isBackAllowed: Boolean = false
    private var countryCode: String? = null
    private var loginType: String? = null
    private var isFromHome: Boolean = false
    private var isExistingUser: Boolean = false
    private var isGoogleLogin: Boolean = false
    private var userJson: JSONObject = JSONObject()
    private var courseWebUrl: String? = null
    private var emailLocked: Boolean = false
    private var inputEnabled: Boolean = false
    private var finishOnSuccess: Boolean = false
    private var isCountryCodeLocked: Boolean = false
    private var billingRequired: String? = null
    private var editPhone: Boolean = false
    private var pendingPhone: String? = null
    private var dummyEmailSignUp: Boolean = false
    private var flowType: String? = null
    private var inputType: String? = null
    private var pendingMessage: String? = null
    private var otpLength: Int = 0
    private var showNameField: Boolean = false
    private var isFromLoginPage: Boolean = false

    /**
     * Extras are read before the branch chain because every branch condition depends on them. The
     * chain is first-match, so reordering branches changes which layout a given mix of flags gets.
     */
    private fun applyIntentState() {
        // The keyboard starts hidden; only the email OTP branch opens it explicitly, after
        // focusing the OTP view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Applied only when the session holds a default; the phone prefill below can override it
        // with the number's own country.
        mSessionUtility.getDefaultCountryNameCode()?.let { s ->
            binding.countryCodePicker.setDefaultCountryUsingNameCodeAndApply(s)
        }
        // initHomeFlow runs before the extras below are assigned, so any of those fields it reads
        // still hold their earlier values.
        if (isFromHome) {
            initHomeFlow()
            inputType = intent.getStringExtra("INPUT_TYPE") ?: ""
            flowType = intent.getStringExtra("FLOW_TYPE") ?: ""
        }
        isForgotPassword = intent.getBooleanExtra("IS_LOGIN_PHONE", false)
        isTermsAccepted = intent.getBooleanExtra("trigger_registration", false)
        isOtpFlow = intent.getBooleanExtra("SIGN_UP_FIELD_REQUIRED", false)
        dummyEmailSignUp = intent.getBooleanExtra("UPDATE_EMAIL", false)
        isPhoneCodeRequired = intent.getBooleanExtra("UPDATE_PROFILE", false)
        editPhone = intent.getBooleanExtra("EDIT_PHONE", false)
        isExistingUser = intent.getBooleanExtra("IS_SIGN_UP", false)
        loginType = intent.getStringExtra("PRIMARY_FIELD_VERIFICATION")
        isCountryCodeLocked = intent.getBooleanExtra("IS_SINGLE_CLICK_CHECKOUT", false)

        intent.getStringExtra("PHONE_NUMBER")?.let { phone -> pendingPhone = phone }
        isGoogleLogin = intent.getBooleanExtra("IS_SOCIAL_LOGIN", false)
        // A malformed USER_OBJ string throws JSONException here.
        intent.getStringExtra("USER_OBJ")?.let { obj ->
            userJson = JSONObject(obj)
        }
        // This must follow the USER_OBJ parse, or the put would go into an object that is then
        // replaced. A null or shorter-than-5 pending phone is not copied.
        if (isCountryCodeLocked) userJson.takeIf { pendingPhone.orEmpty().length >= 5 }?.put("phone", pendingPhone)
        isNewAccount = intent.getBooleanExtra("is_login_with_email_otp", false)
        // Unlike the other flags, the name field is shown when this extra is absent.
        showNameField = intent.getBooleanExtra("SHOW_NAME_FIELD", true)
        isFromLoginPage = intent.getBooleanExtra("is_from_login_page", false)
        emailLocked = intent.getBooleanExtra("IS_POST_PAYMENT", false)
        email = intent.getStringExtra("EMAIL_ID")
        lastName = intent.getStringExtra("NAME")
        isAutoFilled = intent.getBooleanExtra("IS_FROM_CUSTOM_FIELDS", false)
        emailLogin = intent.getBooleanExtra("IS_EMAIL_LOGIN", false)
        isDeferredSignUp = intent.getBooleanExtra("IS_VERIFY_EMAIL", false)
        isLoginFlow = intent.getBooleanExtra("IS_VERIFY_PHONE", false)
        phoneNumber = intent.getStringExtra("MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW")
        if (isFromHome && isDeferredSignUp) {
            binding.emailInput.setEnabled(false)
        }
        if (isFromHome && emailLocked && isNewAccount) {
            if (showNameField) {
                binding.nameInputLayout.setVisibility(View.VISIBLE)
                lastName?.takeIf { lastName?.isEmpty() == false }?.let {
                    binding.nameInput.setText(lastName)
                }
            } else binding.nameInputLayout.setVisibility(View.GONE)
            email.takeIf { email.isNullOrEmpty().not() && !s_2.G(email, "null", false) }?.let {
                binding.emailInput.setText(email)
            }
            binding.loginOptionsLayout.setVisibility(View.GONE)
            binding.titleText.setText(mApp.getLocalizedString(StringRes.enter_details, "enter_details"))

            binding.subtitleText.setVisibility(View.GONE)
            binding.emailInputLayout.setVisibility(View.VISIBLE)

            binding.phoneInputLayout.setVisibility(View.GONE)

            binding.loginOptionsLayout.setVisibility(View.GONE)
            binding.skipButton.setVisibility(View.GONE)
            binding.otpView.setVisibility(View.GONE)
            binding.otpView.setVisibility(View.GONE)
            binding.otpView.setItemCount(otpLength)
            binding.otpView.setItemWidth(CommonUtility.dpToPx(55))
            binding.otpView.setItemSpacing(CommonUtility.dpToPx(12))
        } else if (isFromHome && !isDeferredSignUp && emailLocked) {
            if (!isExistingUser && emailLogin) {
                showEmailLogin()
            } else {
                isEmailVerified = false
                showPhoneLogin()
            }
        } else if (isFromHome && !isDeferredSignUp && isExistingUser && isGoogleLogin) {
            showDefaultLogin()
        } else if (isFromHome && !isDeferredSignUp && isExistingUser && !isGoogleLogin) {
            isEmailVerified = true
            showPhoneLogin()
        } else if (isFromHome && !isDeferredSignUp && !isExistingUser && dummyEmailSignUp) {
            showUpdateEmail()
        } else if (isFromHome && !isDeferredSignUp && !isExistingUser && emailLogin) {
            showEmailLogin()
        } else if (isFromHome && !isDeferredSignUp && !isExistingUser && !isGoogleLogin && !isLoginFlow) {
            isEmailVerified = false
            showPhoneLogin()
        } else if (isFromHome && !isDeferredSignUp && !isExistingUser && !isLoginFlow) {
            showDefaultLogin()
        } else if (isFromHome && !isDeferredSignUp && !isExistingUser && isGoogleLogin && isOtpFlow) {
            showDefaultLogin()
        } else if (isFromHome && !isDeferredSignUp && editPhone) {
            isEmailVerified = false
            showPhoneLogin()
        } else {
            if (intent.hasExtra("COURSE_WEB_URL")) courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
            billingRequired = intent.getStringExtra("IS_CART_READY")
            if (intent.hasExtra("GO_TO_TAB")) countryCode = intent.getStringExtra("GO_TO_TAB")
            if (intent.hasExtra("BOOK_ENTITY_FLAG")) finishOnSuccess = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)
            // An explicit phoneOTPLoginUnverified in the user object overrides isEmailVerified.
            userJson.takeIf { it.has("phoneOTPLoginUnverified") }?.let {
                isEmailVerified = it.getBoolean("phoneOTPLoginUnverified")
            }
            // inputEnabled is not assigned here, so this prefill runs only if it was set true
            // earlier.
            if (inputEnabled && (isEmailVerified || isCountryCodeLocked)) {
                val phone = userJson.optString("phone", "")
                if (phone.isNotEmpty() && s_2.W(phone, "+91", false)) {
                    binding.countryCodePicker.setCountryForPhoneCode(91)
                    binding.phoneInput.setText(s_2.O(phone, "+91", "", false))
                } else if (phone.isNotEmpty()) {
                    AppUtils.getCountryCodeFromPhone(this, phone)!!.let { country ->
                        binding.countryCodePicker.setCountryForPhoneCode(s_2.O(country, "+", "", false).toString().toInt())
                    }
                    binding.phoneInput.setText(removeCountryCode(phone))
                }
            }
            // The three verification cases return early and skip both the layout chain and the
            // hint and close-button rules at the end. loginType is checked before phoneNumber, so
            // it wins when both are set.
            if (loginType == "phone") {
                binding.loginOptionsLayout.setVisibility(View.GONE)
                binding.subtitleText.setVisibility(View.GONE)
                binding.emailInputLayout.setVisibility(View.GONE)
                binding.nameInputLayout.setVisibility(View.GONE)
                binding.phoneInputLayout.setVisibility(View.GONE)
                // Throws JSONException if the user object has no phone.
                startPhoneVerification(userJson.getString("phone"))
                return
            } else if (loginType == "email") {
                binding.loginOptionsLayout.setVisibility(View.GONE)
                binding.subtitleText.setVisibility(View.GONE)
                binding.emailInputLayout.setVisibility(View.GONE)
                binding.nameInputLayout.setVisibility(View.GONE)
                binding.phoneInputLayout.setVisibility(View.GONE)
                // otpLength is not assigned here; the box count is whatever it held before this
                // call, 0 by default.
                binding.otpView.setItemCount(otpLength)
                binding.otpView.setItemWidth(CommonUtility.dpToPx(55))
                binding.otpView.setItemSpacing(CommonUtility.dpToPx(12))
                setupEmailVerification()
                // Throws JSONException if the user object has no email.
                val encodedEmail = userJson.getString("email")
                var originalEmail = encodedEmail
                // Drop the session prefix before showing the email
                if (s_2.c0(encodedEmail, mSessionUtility.getEmailPrefix() + "-", false)) originalEmail = s_2.O(encodedEmail, mSessionUtility.getEmailPrefix() + "-", "", false)
                binding.titleText.setText(getOtpSentMessage(originalEmail))
                binding.otpView.setVisibility(View.VISIBLE)
                binding.otpView.requestFocus()
                CommonUtility.showKeyboard(binding.otpView, this)
                return
            } else if (phoneNumber != null) {
                binding.loginOptionsLayout.setVisibility(View.GONE)
                binding.subtitleText.setVisibility(View.GONE)
                binding.emailInputLayout.setVisibility(View.GONE)
                binding.nameInputLayout.setVisibility(View.GONE)
                binding.phoneInputLayout.setVisibility(View.GONE)
                startPhoneVerification(phoneNumber.orEmpty())
                return
            }
            if (isNewAccount) {
                if (showNameField) {
                    binding.nameInputLayout.setVisibility(View.VISIBLE)
                    lastName?.takeIf { lastName?.isEmpty() == false }?.let {
                        binding.nameInput.setText(lastName)
                    }
                } else binding.nameInputLayout.setVisibility(View.GONE)
                email.takeIf { email.isNullOrEmpty().not() && !s_2.G(email, "null", false) }?.let {
                    binding.emailInput.setText(email)
                }
                binding.loginOptionsLayout.setVisibility(View.GONE)
                binding.titleText.setText(mApp.getLocalizedString(StringRes.enter_details, "enter_details"))

                binding.subtitleText.setVisibility(View.GONE)
                binding.emailInputLayout.setVisibility(View.VISIBLE)

                binding.phoneInputLayout.setVisibility(View.GONE)

                binding.loginOptionsLayout.setVisibility(View.GONE)
                binding.skipButton.setVisibility(View.GONE)
                binding.otpView.setVisibility(View.GONE)
                binding.otpView.setVisibility(View.GONE)
                binding.otpView.setItemCount(otpLength)
                binding.otpView.setItemWidth(CommonUtility.dpToPx(55))
                binding.otpView.setItemSpacing(CommonUtility.dpToPx(12))
            } else if (emailLogin) showEmailLogin()
            else if (isDeferredSignUp) {
                binding.nameInputLayout.setVisibility(View.GONE)
                binding.loginOptionsLayout.setVisibility(View.GONE)
                binding.titleText.setText(mApp.getLocalizedString(StringRes.verify_email_label, "verify_email_label"))
                if (isFromHome) {
                    binding.subtitleText.setText(mApp.getLocalizedString(StringRes.verify_email_remark_4_digit, "verify_email_remark"))
                    binding.emailInputLayout.setVisibility(View.VISIBLE)
                } else {
                    binding.subtitleText.setText(mApp.getLocalizedString(StringRes.verify_email_remark, "verify_email_remark"))
                    binding.emailInputLayout.setVisibility(View.VISIBLE)
                }

                binding.subtitleText.setVisibility(View.VISIBLE)
                binding.phoneInputLayout.setVisibility(View.GONE)
                binding.loginOptionsLayout.setVisibility(View.GONE)
                binding.otpView.setVisibility(View.GONE)
                binding.otpView.setItemCount(otpLength)
                // The deferred sign-up layout uses narrower boxes (50dp, 8dp gap) than the other
                // OTP layouts (55dp, 12dp).
                binding.otpView.setItemWidth(CommonUtility.dpToPx(50))
                binding.otpView.setItemSpacing(CommonUtility.dpToPx(8))
                binding.emailInput.setHint(mApp.getLocalizedString(StringRes.enter_email_id, "enter_email_id"))
                binding.emailInput.setText(mSessionUtility.getUserEmail())

                // Skip appears only when email verification is not compulsory.
                if (!mSessionUtility.getBooleanSetting("userEmailVerifyCompulsory")) binding.skipButton.setVisibility(View.VISIBLE)
            } else showDefaultLogin()
            if (!isNewAccount) {
                if (s_2.F(mSessionUtility.getStringSetting("alternateLoginSupport"), "true", true)) {
                    // The hint becomes the localized email label plus the alternate login name,
                    // "<email>/<altLoginDispName>". It is kept in pendingMessage as well.
                    pendingMessage = mApp.getLocalizedString(StringRes.email, "email") + "/" + mSessionUtility.getStringSetting("altLoginDispName")
                    binding.emailInputLayout.setHint(pendingMessage)
                }
                // Custom-field launches keep the close button and leave back handling unchanged.
                if (!isAutoFilled && (isLoginFlow || isDeferredSignUp)) {
                    binding.closeButton.setVisibility(View.INVISIBLE)
                    isBackAllowed = true

                    // This must follow the assignment above. It turns back handling off again when
                    // email verification is optional.
                    if (isDeferredSignUp && !mSessionUtility.getBooleanSetting("userEmailVerifyCompulsory")) isBackAllowed = false
                }
                // This must follow the hide above, so home launches of these flows end with the
                // close button visible.
                if (isFromHome && (isLoginFlow || isDeferredSignUp)) binding.closeButton.setVisibility(View.VISIBLE)
            }
        }
    }
}
