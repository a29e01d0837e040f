package com.galridex.reader.onboarding.activities

import createaccount.CreateNewAccountViewModel
import createaccount.EmailOtpResult
import createaccount.LoginResult
import createaccount.OtpResult
import createaccount.SignUpResult
import createaccount.SubmitResult
import createaccount.UserResult
import createaccount.VerifyContract
import createaccount.VerifyResult
import createaccount.ViewState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galridex.reader.R.string as StringRes
import databinding.CreateNewAccountBinding
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import javax.inject.Inject
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.collectLatest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import com.google.gson.Gson
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.BuildConfig
import com.galridex.reader.activity.SSOActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.mvi.LoginModel
import com.galridex.reader.onboarding.mvi.models.OrgModel
import com.galridex.reader.onboarding.mvi.models.UserModel
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.CourseStorage
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.Validator
import com.galridex.reader.utility.enableEdgeToEdge
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.SignUpRequestBuilder
import com.galridex.reader.utility.setSafeOnClickListener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class CreateNewAccountActivity : BaseMviActivity<ViewState, VerifyContract, CreateNewAccountViewModel>(),
    kotlinx.coroutines.CoroutineScope, IpInfoRepository.IpInfoCallback {

    lateinit var binding: CreateNewAccountBinding
    private var password = ""
    private var cartReadyFlag: String? = null
    private var goToTab: String? = null
    private var flowType = ""
    private var inputType = ""
    private var emailId = ""
    private var phoneNumber = ""
    private var userJson = JSONObject()
    private var bookEntityFlag = false
    private var courseWebUrl: String? = null
    private var orgModel: OrgModel? = null
    private var userCountryCode = ""
    private var dummyEmailEnabled = false
    private var signUpFieldRequired = false
    private var isPostPayment = false
    private var isSingleClickCheckout = false
    private var isNewUserSignup = false
    private var isPrimaryFieldPhone = false
    private var isPhoneFirstSignup = false
    private var updateProfile = false
    private var phoneFlowDisabled = false
    private var completeSignupFlow = false
    private var triggerRegistration: Boolean = false
    override val viewModel: CreateNewAccountViewModel by viewModels()

    override fun onBackPressed() {
        //Show alert
        if (isPostPayment) {
            showExitDialog()
        } else {
            super.onBackPressed()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isPhoneFirstSignup = mSessionUtility.isPhoneFirstEnabled() && !phoneFlowDisabled
        isPrimaryFieldPhone =
            mSessionUtility.getConfigString("primaryFieldPhone").equals("true", ignoreCase = true)
        isSingleClickCheckout = intent.getBooleanExtra("IS_SINGLE_CLICK_CHECKOUT", false)
        phoneNumber = intent.getStringExtra("PHONE_NUMBER") ?: ""
        completeSignupFlow = intent.getBooleanExtra("COMPLETE_SIGNUP_FLOW", false)
        triggerRegistration = intent.getBooleanExtra("trigger_registration", false)
        addScreenshotSecurity()
        binding = CreateNewAccountBinding.inflate(layoutInflater)
        enableEdgeToEdge(binding.rlMain, false)
        setContentView(binding.root)
        loadIntentExtras()
        if (!isPhoneFirstSignup) {
            prefillFields()
        }
        setupListeners()
    }

    private fun loadIntentExtras() {

        userCountryCode = mSessionUtility.getCountryCode()
        signUpFieldRequired = mSessionUtility.getSignUpFieldRequired()
        dummyEmailEnabled = mSessionUtility.getDummyEmail()
        updateProfile = intent.getBooleanExtra("UPDATE_PROFILE", false)
        isPostPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)
        val json = intent.getStringExtra("USER_OBJ")
        if (json != null) {
            userJson = JSONObject(json)
        }
        if (isPhoneFirstSignup) {
            inputType = intent.getStringExtra("INPUT_TYPE") ?: ""
            flowType = intent.getStringExtra("FLOW_TYPE") ?: ""
            emailId = intent.getStringExtra("EMAIL_ID") ?: ""
            if (userCountryCode == "IN") {
                if (phoneNumber.isNotEmpty()) {
                    binding.layoutPhone.visibility = View.GONE
                } else {
                    binding.layoutPhone.visibility = View.VISIBLE
                    binding.tilEmail.visibility = View.GONE
                }
                binding.tilPassword.visibility = View.GONE
                binding.layoutReferral.visibility = View.VISIBLE
                binding.countryCodePicker.setDefaultCountryUsingNameCodeAndApply(userCountryCode)
                binding.countryCodePicker.isClickable = false
            } else {
                binding.tilEmail.visibility = View.GONE
                binding.tilPassword.visibility = View.VISIBLE
                binding.layoutPhone.visibility = View.GONE
                if (updateProfile && !isPostPayment) {
                    binding.tilPassword.visibility = View.GONE
                }
            }
            binding.layoutReferral.visibility = View.VISIBLE
            if (isPostPayment || updateProfile) {
                binding.layoutReferral.visibility = View.GONE
                binding.edtName.setText(userJson.optString("fname"))

                if (userCountryCode == "IN") {
                    binding.edtEmail.visibility = View.VISIBLE
                }

                if (!mSessionUtility.getDummyEmail()) {
                    binding.edtEmail.isEnabled = false
                    binding.edtEmail.setText(getEmailFallback())
                }
            }
            binding.cbMarketingConsent.setText(mSessionUtility.getMarketingConsentText())
            binding.cbMarketingConsent.visibility =
                if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) View.VISIBLE else View.GONE

        } else {
            if (intent.getStringExtra("PASSWORD_FROM_ORDER_DETAIL") != null) {
                password = intent.getStringExtra("PASSWORD_FROM_ORDER_DETAIL")!!
            }
            val countryCode = mSessionUtility.getCountryCode()
            if (countryCode != null) {
                binding.countryCodePicker.setDefaultCountryUsingNameCodeAndApply(countryCode)
            }
            if (isPrimaryFieldPhone) {
                binding.layoutPhone.visibility = View.VISIBLE
            }
            orgModel = Gson().fromJson(
                mSessionUtility.getOrgModelJson().toString(),
                OrgModel::class.java
            )
            cartReadyFlag = intent.getStringExtra("IS_CART_READY")
            if (isSingleClickCheckout) {
                userJson = JSONObject(mSessionUtility.getPostCheckoutJson())
                binding.tvTitle.text = getString(StringRes.signup_complete_details)
                binding.layoutReferral.visibility = View.GONE
            } else {
                if (password.isNotEmpty()) {
                    binding.tvTitle.text = getString(StringRes.signup_complete_details)
                }
            }
            if (intent.hasExtra("BOOK_ENTITY_FLAG")) {
                bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)
            }
            if (intent.hasExtra("COURSE_WEB_URL")) {
                courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
            }


            if (intent.hasExtra("GO_TO_TAB")) {
                goToTab = intent.getStringExtra("GO_TO_TAB")
            }

            if (mSessionUtility.getBoolean("ssoEnabled", false)) {
                val intent = Intent(this, SSOActivity::class.java)
                intent.putExtra("IS_CART_READY", cartReadyFlag)
                intent.putExtra("GO_TO_TAB", goToTab)
                intent.putExtra("URL", mSessionUtility.getConfigString("ssoSignupUrl"))
                if (bookEntityFlag) {
                    if (getIntent().hasExtra("COURSE_WEB_URL")) {
                        intent.putExtra(
                            "COURSE_WEB_URL",
                            getIntent().getStringExtra("COURSE_WEB_URL")
                        )
                    }

                }
                startActivity(intent)
                finish()
            }

            binding.layoutReferral.visibility =
                if (mSessionUtility.isReferralEnabled()) View.VISIBLE else View.GONE
            binding.cbMarketingConsent.setText(mSessionUtility.getMarketingConsentText())
            binding.cbMarketingConsent.visibility =
                if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) View.VISIBLE else View.GONE
            binding.edtPassword.filters = arrayOf(AppUtils.getDisableWhiteSpaceInputFilter())
            mSessionUtility.setAnalyticsPending(true)
            readPostPaymentIntent()
        }


    }

    private fun readPostPaymentIntent() {
        isNewUserSignup = intent.getBooleanExtra("IS_NEW_USER_SIGNUP", false)
        isPostPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)
        if (!isPostPayment && mSessionUtility.getPostCheckoutV2UserJson() != null && mSessionUtility.getPostCheckoutExtras() != null) {
            isPostPayment = true
            intent.putExtras(mSessionUtility.getPostCheckoutExtras())
            userJson = mSessionUtility.getPostCheckoutV2UserJson()
        }
    }

    private fun prefillFields() {
        if (isPostPayment || isSingleClickCheckout) {
            var email = if (userJson.has("email")) {
                userJson.getString("email")
            } else {
                userJson.getString("userEmail")
            }
            if (email.startsWith(mSessionUtility.getOrgPrefix() + "-")) {
                email = email.removePrefix(mSessionUtility.getOrgPrefix() + "-")
            }
            binding.edtEmail.setText(email)
            if (userJson.has("fname")) {
                binding.edtName.setText(userJson.getString("fname"))
            }
        }
    }

    private fun getEmailFallback(): String {
        val email = mSessionUtility.getEmail() ?: return ""
        val prefix = mSessionUtility.getOrgPrefix() + "-"
        return if (email.startsWith(prefix)) email.removePrefix(prefix) else email
    }

    private fun handleError(errorMessage: String) {
        if (errorMessage == "Session expired, please login again") {
            goToLogin(errorMessage)
        } else {
            CommonUtility.showErrorMessage(this, errorMessage)
        }
    }

    private fun validateName(): Boolean {
        val fullName = binding.edtName.text.toString().trim()
        if (fullName.isNotEmpty()) {
            binding.tilName.error = null
            binding.tilName.isErrorEnabled = false
            return true
        } else {
            binding.tilName.error = mApp.getLocalizedString(
                StringRes.enter_your_name,
                "enter_your_name"
            )
            return false
        }
    }

    private fun validateEmail(): Boolean {
        val email = binding.edtEmail.text.toString().trim { it <= ' ' }
        if (!Validator.isValidEmail(email)) {
            binding.tilEmail.error = mApp.getLocalizedString(
                StringRes.valid_email_id_alert,
                "valid_email_id_alert"
            )
            return false
        } else {
            binding.tilEmail.error = null
            binding.tilEmail.isErrorEnabled = false
            return true
        }
    }

    private fun validatePassword(): Boolean {
        val pass: String = binding.edtPassword.text.toString().trim { it <= ' ' }

        if (pass.isEmpty()) {
            binding.tilPassword.error = mApp.getLocalizedString(
                StringRes.please_enter_your_password,
                "please_enter_your_password"
            )
            binding.tilPassword.errorIconDrawable = null
            return false
        }


        if (mSessionUtility.isPasswordPolicyEnabled() && !AppUtils.isValidPassword(pass)
        ) {
            binding.tilPassword.error = mApp.getLocalizedString(
                StringRes.error_password_character,
                "error_password_character"
            )
            binding.tilPassword.errorIconDrawable = null
            return false
        } else if (pass.length < 6) {
            binding.tilPassword.error = mApp.getLocalizedString(
                StringRes.error_password_length,
                "error_password_length"
            )
            binding.tilPassword.errorIconDrawable = null
            return false
        } else {
            binding.tilPassword.error = null
            binding.tilPassword.isErrorEnabled = false
            return true
        }
    }

    private fun validatePhone(): Boolean {
        return if (Validator.isValidPhone(binding.edtPhoneNumber.text.toString())) {
            true
        } else {
            CommonUtility.showLongToast(
                mApp.getLocalizedString(
                    StringRes.valid_10_digit_phone_number_alert,
                    "valid_10_digit_phone_number_alert"
                )
            )
            false
        }
    }

    private fun setupListeners() {
        binding.ivBack.setOnClickListener { finish() }
        binding.btnGetStarted.setSafeOnClickListener { onGetStartedClick() }
    }

    private fun onGetStartedClick() {
        if (isPhoneFirstSignup && (isPostPayment || updateProfile)) {
            submitProfileCompletion()
        } else if (isPhoneFirstSignup) {
            submitIndiaSignup()
        } else {
            submitEmailSignup()
        }
    }

    private fun goToLogin(message: String) {
        startActivity(Intent(this, LoginActivity::class.java).putExtra("message", message))
        finishAffinity()
    }

    private fun validateAndCollectPhone(): Boolean {
        if (inputType == "phone" || binding.edtPhoneNumber.visibility != View.VISIBLE) {
            // Email flow
            if (validateName() && validateEmail()) {
                emailId = binding.edtEmail.text.toString().trim()
                return true
            }
        } else {
            // Phone flow
            if (validateName() && validatePhone()) {
                phoneNumber = binding.countryCodePicker.selectedCountryCodeWithPlus +
                        binding.edtPhoneNumber.text.toString().trim()
                return true
            }
        }
        return false
    }

    private fun handleLoginSuccess(response: String) {
        binding.progressLayout.progressBar.visibility = View.GONE
        val loginModel =
            Gson().fromJson(response, LoginModel::class.java)
        if (loginModel != null) {
            mApp.setOrganisationId(loginModel.organisationId)
            mApp.setUserId(loginModel.userId)
            mApp.setSessionAuthToken(loginModel.authToken)
            mApp.setMicroToken(loginModel.microToken)
            mApp.setCommunityToken(loginModel.communityToken)
            val responseJson = JSONObject(response)
            if (responseJson.has("downloadedCourses")) {
                mSessionUtility.saveDownloadedCourses(
                    responseJson.getJSONArray("downloadedCourses").toString()
                )
            }
            mSessionUtility.saveLoginDetails(
                loginModel.email,
                binding.edtPassword.text.toString(),
                loginModel.name,
                "",
                loginModel.userId,
                loginModel.authToken
            )
            mSessionUtility.setEmail(mSessionUtility.getOrgPrefix() + "-" + binding.edtEmail.text.toString().trim())
            CoroutineScope(Dispatchers.IO).launch {
                AppUtils.cleanDownloadDirectory(mSessionUtility.getDownloadPath(""))
            }
            if (isPostPayment) {
                viewModel.processIntent(VerifyContract.CompleteSignUp(mApp.getUserId(), userJson.toString()))
            }
            viewModel.processIntent(VerifyContract.Complete)
        }
    }

    private fun sendEmailOtpRequest() {
        val emailId = mSessionUtility.getOrgPrefix() + "-" + emailId
        val password = binding.edtPassword.text.toString()
        viewModel.processIntent(VerifyContract.RequestOtp(emailId, password))
    }

    private fun sendPhoneOtpRequest() {
        viewModel.processIntent(VerifyContract.SendOtp("otp", phoneNumber, emailId))
    }

    private fun submitPhoneSignup() {
        val phoneWithCode = binding.countryCodePicker.selectedCountryCodeWithPlus +
                binding.edtPhoneNumber.text.toString().trim()
        if (phoneWithCode.isNotEmpty()) {
            if (phoneWithCode.startsWith("+91")) {
                if (binding.edtPhoneNumber.text.toString().trim().length != 10) {
                    CommonUtility.showToast(
                        mApp.getLocalizedString(
                            StringRes.please_enter_a_valid_mobile_number,
                            "please_enter_a_valid_mobile_number"
                        )
                    )
                    return
                }
            }
            if (phoneWithCode.length >= 5) {
                userJson.put("phone", phoneWithCode)
                if (phoneWithCode.startsWith("+91")) {
                    submitPhoneOtpLogin(phoneWithCode)
                } else {
                    sendSignupOtp(if (isSingleClickCheckout) "signedIn" else "signup")
                }
            } else {
                CommonUtility.showToast(
                    mApp.getLocalizedString(
                        StringRes.please_enter_a_valid_mobile_number,
                        "please_enter_a_valid_mobile_number"
                    )
                )
            }
        } else {
            CommonUtility.showToast(
                mApp.getLocalizedString(
                    StringRes.please_enter_your_mobile_number,
                    "please_enter_your_mobile_number"
                )
            )
        }
    }


    private fun submitEmailSignup() {

        if (isSingleClickCheckout) {
            if (validateName() && validateEmail() && validatePassword()) {
                val prefix = mSessionUtility.getOrgPrefix() + "-"
                userJson.put("email", prefix + binding.edtEmail.text)
                userJson.put("fname", binding.edtName.text.toString())
                userJson.put("password", binding.edtPassword.text.toString())
                submitPhoneSignup()
            }
            return
        }
        if (isPostPayment || completeSignupFlow) {
            if (validateName() && validateEmail() && validatePassword()) {
                val customJson =
                    JSONObject()
                val prefixX = mSessionUtility.getOrgPrefix() + "-"
                userJson.put("email", prefixX + binding.edtEmail.text)
                userJson.put("fname", binding.edtName.text.toString())
                userJson.put("password", binding.edtPassword.text.toString())
                userJson.put("checkoutV2", true)
                customJson.put("email", prefixX + binding.edtEmail.text)
                customJson.put("fname", binding.edtName.text.toString())
                customJson.put("password", binding.edtPassword.text.toString())
                customJson.put("checkoutV2", true)
                if (completeSignupFlow && AppUtils.isSignupCompletionAllowed(this)) {
                    userJson.put("completeSignup", true)
                    customJson.put("completeSignup", true)
                    viewModel.processIntent(VerifyContract.CompleteSignUp(mApp.getUserId(), customJson.toString()))
                    return
                } else {
                    if (!completeSignupFlow) {
                        val signupFields = orgModel?.userProfileFields
                            ?.filter { it.required == true || it.showInSignup == true }
                        if (signupFields.isNullOrEmpty()) {
                            fetchIpInfoAndLogin()
                            return
                        }
                    }
                    startActivity(
                        Intent(this, CustomFieldsActivity::class.java)
                            .putExtras(intent.extras ?: Bundle())
                            .putExtras(intent)
                            .putExtra("USER_OBJ", userJson.toString())
                            .putExtra("IS_POST_PAYMENT", true)
                            .putExtra("IS_NEW_USER_SIGNUP", isNewUserSignup)
                            .putExtra("PASSWORD_FROM_ORDER_DETAIL", password)
                            .putExtra("GO_TO_TAB", goToTab)
                            .putExtra("COMPLETE_SIGNUP_FLOW", completeSignupFlow)
                    )
                }
            }
        } else {
            if (validateName() && validateEmail() && validatePassword()) {
                try {
                    AnalyticsTracker.trackSignupClick(
                        binding.edtReferralCode.text.toString(),
                        if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                            binding.cbMarketingConsent.isChecked
                        } else {
                            null
                        }
                    )
                    val customJson =
                        JSONObject()
                    mSessionUtility.refreshSession()
                    val orgId = mSessionUtility.getSessionId()
                    val prefix = mSessionUtility.getOrgPrefix() + "-"
                    if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                        customJson.put("provideMarketingConsent", binding.cbMarketingConsent.isChecked)
                    }
                    customJson.put("fname", binding.edtName.text.toString())
                    customJson.put("password", binding.edtPassword.text.toString())

                    val phoneWithCode = binding.countryCodePicker.selectedCountryCodeWithPlus +
                            binding.edtPhoneNumber.text.toString().trim()

                    if (phoneWithCode.length >= 5) {
                        customJson.put("phone", phoneWithCode)
                    }

                    customJson.put("email", prefix + binding.edtEmail.text)
                    customJson.put("type", "external")
                    customJson.put("role", "student")
                    if (mSessionUtility.isReferralEnabled() && binding.edtReferralCode.text.toString()
                            .isNotEmpty()
                    ) {
                        customJson.put("referralCode", binding.edtReferralCode.text.toString())
                    }
                    if (mSessionUtility.getUtmSource().length > 0) {
                        customJson.put("utmSource", mSessionUtility.getUtmSource())
                    }
                    mApp.setOrganisationId(orgId)
                    if (isPrimaryFieldPhone) {
                        // Phone is the primary field: continue with the phone number
                        userJson = customJson
                        submitPhoneSignup()
                        return
                    }

                    val activeFields = orgModel?.userProfileFields?.filter { it.required == true }
                    if (!activeFields.isNullOrEmpty()) {
                        checkIfNewUser(customJson)
                        return
                    } else {
                        viewModel.processIntent(
                            VerifyContract.SubmitCustomFields(
                                SignUpRequestBuilder.build(customJson, intent).toString()
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun fetchIpInfoAndLogin() {
        CategoryRepository.fetchIpInfo(
            object : CategoryRepository.IpInfoCallback {
                override fun onError(error: ErrorDetails?) {
                    val email = mSessionUtility.getOrgPrefix() + "-" +
                            binding.edtEmail.text.toString().trim()
                    val loginPassword =
                        if (password.isEmpty()) binding.edtPassword.text.toString() else password
                    viewModel.processIntent(VerifyContract.RequestOtp(email, loginPassword))
                }

                override fun onSuccess(ipInfoJson: JSONObject) {
                    userJson.put("ipInfo", ipInfoJson)
                    val email = mSessionUtility.getOrgPrefix() + "-" +
                            binding.edtEmail.text.toString().trim()
                    val loginPassword =
                        if (password.isEmpty()) binding.edtPassword.text.toString() else password
                    viewModel.processIntent(VerifyContract.RequestOtp(email, loginPassword))
                }
            })
    }

    private fun showExitDialog() {
        MaterialAlertDialogBuilder(this)
            .setMessage(
                mApp.getLocalizedString(
                    StringRes.are_you_sure_you_want_to_exit_loose_data,
                    "are_you_sure_you_want_to_exit_loose_data"
                )
            )
            .setPositiveButton(
                ApplicationLevel.getInstance().getString(StringRes.sign_up)
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .setNegativeButton(
                mApp.getLocalizedString(StringRes.yes_exit, "yes_exit")
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                finish()
            }.show()
    }

    private fun submitIndiaSignup() {
        if (mSessionUtility.getCountryCode() == "IN") {
            if (validateAndCollectPhone()) {
                try {
                    AnalyticsTracker.trackSignupClick(
                        binding.edtReferralCode.text.toString(),
                        if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                            binding.cbMarketingConsent.isChecked
                        } else {
                            null
                        }
                    )
                    val customJson =
                        JSONObject()
                    mSessionUtility.refreshSession()
                    val orgId = mSessionUtility.getSessionId()
                    val prefix = mSessionUtility.getOrgPrefix() + "-"
                    if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                        customJson.put("provideMarketingConsent", binding.cbMarketingConsent.isChecked)
                    }
                    customJson.put("fname", binding.edtName.text.toString().trim())
                    customJson.put("phone", phoneNumber)
                    customJson.put("email", prefix + emailId)
                    customJson.put("type", "external")
                    customJson.put("role", "student")
                    if (mSessionUtility.isReferralEnabled() && binding.edtReferralCode.text.toString()
                            .isNotEmpty()
                    ) {
                        customJson.put("referralCode", binding.edtReferralCode.text.toString())
                    }
                    if (mSessionUtility.getUtmSource().length > 0) {
                        customJson.put("utmSource", mSessionUtility.getUtmSource())
                    }
                    mApp.setOrganisationId(orgId)
                    userJson = customJson
                    if (binding.layoutPhone.visibility == View.VISIBLE) {
                        submitEmailOtpLogin(phoneNumber)
                    } else {
                        submitWithIpInfo(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            if (validateName() && validatePassword()) {

                val customJson =
                    JSONObject()
                mSessionUtility.refreshSession()
                val orgId = mSessionUtility.getSessionId()
                val prefix = mSessionUtility.getOrgPrefix() + "-"
                if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                    customJson.put("provideMarketingConsent", binding.cbMarketingConsent.isChecked)
                }
                customJson.put("fname", binding.edtName.text.toString().trim())
                customJson.put("email", prefix + emailId)
                customJson.put("type", "external")
                customJson.put("role", "student")
                customJson.put("password", binding.edtPassword.text.toString())
                if (mSessionUtility.isReferralEnabled() && binding.edtReferralCode.text.toString()
                        .isNotEmpty()
                ) {
                    customJson.put("referralCode", binding.edtReferralCode.text.toString())
                }
                if (mSessionUtility.getUtmSource().length > 0) {
                    customJson.put("utmSource", mSessionUtility.getUtmSource())
                }
                mApp.setOrganisationId(orgId)
                userJson = customJson
                submitWithIpInfo(true)
            }
        }
    }

    private fun submitProfileCompletion() {
        if (mSessionUtility.getCountryCode() == "IN") {
            if (validateName() && validateEmail()) {
                try {
                    AnalyticsTracker.trackSignupClick(
                        binding.edtReferralCode.text.toString(),
                        if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                            binding.cbMarketingConsent.isChecked
                        } else {
                            null
                        }
                    )
                    val customJson = JSONObject()
                    mSessionUtility.refreshSession()
                    val orgId = mSessionUtility.getSessionId()
                    val prefix = mSessionUtility.getOrgPrefix() + "-"
                    if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                        customJson.put("provideMarketingConsent", binding.cbMarketingConsent.isChecked)
                    }
                    customJson.put("fname", binding.edtName.text.toString())
                    customJson.put("phone", phoneNumber)
                    customJson.put("email", prefix + binding.edtEmail.text.toString().trim())
                    customJson.put("type", "external")
                    customJson.put("role", "student")
                    if (mSessionUtility.isReferralEnabled() && binding.edtReferralCode.text.toString()
                            .isNotEmpty()
                    ) {
                        customJson.put("referralCode", binding.edtReferralCode.text.toString())
                    }
                    if (mSessionUtility.getUtmSource().length > 0) {
                        customJson.put("utmSource", mSessionUtility.getUtmSource())
                    }
                    mApp.setOrganisationId(orgId)
                    userJson = customJson
                    mSessionUtility.setUserProfile(userJson.toString())
                    if (AppUtils.isCountryProfileExempt(this, mSessionUtility.getCountryCode())) {
                        userJson.put("completeSignup", true)
                        viewModel.processIntent(VerifyContract.CompleteSignUp(mApp.getUserId(), userJson.toString()))
                        return
                    }
                    requestVerificationOtp()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            if (!isPostPayment && updateProfile) {
                val nameJson = JSONObject()
                nameJson.put("fname", binding.edtName.text.toString())
                userJson = nameJson
                if (AppUtils.isCountryProfileExempt(this, mSessionUtility.getCountryCode())) {
                    userJson.put("completeSignup", true)
                    viewModel.processIntent(VerifyContract.CompleteSignUp(mApp.getUserId(), userJson.toString()))
                } else {
                    startActivity(
                        Intent(this, CustomFieldsActivity::class.java)
                            .putExtras(intent.extras ?: Bundle())
                            .putExtras(intent)
                            .putExtra("USER_OBJ", userJson.toString())
                            .putExtra("IS_EMAIL_LOGIN", true)
                            .putExtra("SIGN_UP_FIELD_REQUIRED", true)
                            .putExtra("IS_POST_PAYMENT", true)
                    )
                }
            }
            if (validateName() && validateEmail() && validatePassword()) {
                val customJson = JSONObject()
                mSessionUtility.refreshSession()
                val orgId = mSessionUtility.getSessionId()
                val prefix = mSessionUtility.getOrgPrefix() + "-"
                if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                    customJson.put("provideMarketingConsent", binding.cbMarketingConsent.isChecked)
                }
                customJson.put("fname", binding.edtName.text.toString())
                customJson.put("email", prefix + binding.edtEmail.text.toString().trim())
                customJson.put("type", "external")
                customJson.put("role", "student")
                customJson.put("password", binding.edtPassword.text.toString())
                if (mSessionUtility.isReferralEnabled() && binding.edtReferralCode.text.toString()
                        .isNotEmpty()
                ) {
                    customJson.put("referralCode", binding.edtReferralCode.text.toString())
                }
                if (mSessionUtility.getUtmSource().length > 0) {
                    customJson.put("utmSource", mSessionUtility.getUtmSource())
                }
                mApp.setOrganisationId(orgId)
                userJson = customJson
                if (AppUtils.isCountryProfileExempt(this, mSessionUtility.getCountryCode())) {
                    userJson.put("completeSignup", true)
                    viewModel.processIntent(VerifyContract.CompleteSignUp(mApp.getUserId(), userJson.toString()))
                    return
                }
                startActivity(
                    Intent(this, CustomFieldsActivity::class.java)
                        .putExtras(intent.extras ?: Bundle())
                        .putExtras(intent)
                        .putExtra("USER_OBJ", userJson.toString())
                        .putExtra("IS_EMAIL_LOGIN", true)
                        .putExtra("SIGN_UP_FIELD_REQUIRED", true)
                        .putExtra("IS_POST_PAYMENT", true)
                )
            }
        }
    }

    private fun checkIfNewUser(customJson: JSONObject) {
        binding.progressLayout.progressBar.visibility = View.VISIBLE
        val org =
            mSessionUtility.getOrgPrefix() + "-" + binding.edtEmail.text.toString().trim()
        CategoryRepository.checkUserExists(
            org,
            binding.edtPassword.text.toString(),
            object : CategoryRepository.UserCheckCallback {
                override fun onSuccess(response: String) {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    Log.d("checkIfNewUser", "onSuccess")
                    if (response.isEmpty()) {
                        openCustomFields(customJson)
                        return
                    }
                    handleLoginSuccess(response)
                }

                override fun onFailure(error: ErrorDetails?) {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    Log.d("checkIfNewUser", "onFailure: ${error?.message}")
                    try {
                        val jsonObject = JSONObject(error?.message)
                        if (!error?.message.isNullOrEmpty() && jsonObject.has("errorCode")) {
                            if (jsonObject.getInt("errorCode") == 100) {
                                CommonUtility.showLongToast(
                                    mApp.getLocalizedString(
                                        StringRes.email_id_exists_alert,
                                        "email_id_exists_alert"
                                    )
                                )
                            } else {
                                openCustomFields(customJson)
                            }
                        } else {
                            openCustomFields(customJson)
                        }
                    } catch (e: Exception) {
                        openCustomFields(customJson)
                    }
                }
            })
    }

    private fun openCustomFields(customJson: JSONObject) {
        startActivity(
            Intent(this, CustomFieldsActivity::class.java)
                .putExtras(intent)
                .putExtra("USER_OBJ", customJson.toString())
                .putExtra("IS_SIGN_UP", true)
                .putExtra("GO_TO_TAB", goToTab)
        )
    }

    private fun requestVerificationOtp() {
        viewModel.processIntent(
            VerifyContract.SendVerificationOtp(
                null,
                "00000000-0000-0000-0000-000000000000",
                true,
                false,
                binding.edtEmail.text.toString().trim(),
                null,
                false,
                flowType
            )
        )
    }

    private fun sendSignupOtp(signupType: String) {
        val signupParams = JSONObject()
        signupParams.put("source", intent?.getStringExtra("source") ?: "other")
        signupParams.put("sourceId", intent?.getStringExtra("sourceId"))
        userJson.put("signupParams", signupParams)
        val phone = binding.countryCodePicker.selectedCountryCodeWithPlus +
                binding.edtPhoneNumber.text.toString().trim()
        if (phone.length >= 5) userJson.put("phone", phone)
        CategoryRepository.fetchIpInfo(
            object : CategoryRepository.IpInfoCallback {
                override fun onError(error: ErrorDetails?) {
                    val prefix = mSessionUtility.getOrgPrefix() + "-"
                    viewModel.processIntent(
                        VerifyContract.SubmitSignUp(
                            userJson.getString("email").replace(prefix, ""),
                            signupType,
                            userJson.getString("fname"),
                            null,
                            userJson.toString()
                        )
                    )
                }

                override fun onSuccess(ipInfoJson: JSONObject) {
                    userJson.put("ipInfo", ipInfoJson)
                    val ip = ipInfoJson.optString("ip", "")
                    val prefix = mSessionUtility.getOrgPrefix() + "-"
                    submitSignUpWithIp(
                        signupType,
                        ip,
                        userJson,
                        userJson.getString("email").replace(prefix, ""),
                        userJson.getString("fname")
                    )
                }
            })
    }

    private fun submitSignUpWithIp(
        signupType: String,
        ip: String,
        userJson: JSONObject,
        finalUserMail: String,
        fname: String
    ) {
        viewModel.processIntent(
            VerifyContract.SubmitSignUp(
                finalUserMail,
                signupType,
                fname,
                ip,
                userJson.toString()
            )
        )
    }

    private fun submitWithIpInfo(isEmail: Boolean) {
        if (AppUtils.isCountryProfileExempt(this, mSessionUtility.getCountryCode())) {
            viewModel.processIntent(
                VerifyContract.SubmitEmailSignUp(
                    SignUpRequestBuilder.build(userJson, intent).toString()
                )
            )
            return
        }
        if (userCountryCode == "IN") {
            requestVerificationOtp()
        } else {
            startActivity(
                Intent(this, CustomFieldsActivity::class.java)
                    .putExtras(intent.extras ?: Bundle())
                    .putExtras(intent)
                    .putExtra("USER_OBJ", userJson.toString())
                    .putExtra("IS_EMAIL_LOGIN", isEmail)
            )
        }
    }

    private fun submitPhoneOtpLogin(phone: String) {
        val email = userJson.getString("email").replace(mSessionUtility.getOrgPrefix() + "-", "")
        val accountPassword = userJson.getString("password")
        viewModel.processIntent(
            VerifyContract.SendVerificationOtp(
                phone,
                "00000000-0000-0000-0000-000000000000",
                false,
                false,
                email,
                accountPassword
            )
        )
    }

    private fun submitEmailOtpLogin(phone: String) {
        val email = userJson.getString("email").replace(mSessionUtility.getOrgPrefix() + "-", "")
        viewModel.processIntent(
            VerifyContract.SendLoginOtp(
                phone,
                "00000000-0000-0000-0000-000000000000",
                false,
                false,
                email,
                true
            )
        )
    }

    override fun renderViewState(viewState: ViewState) {
        if (renderSignUpResult(viewState)) return
        renderLoginResult(viewState)
        renderOtpResult(viewState)
        renderUserResult(viewState)
        renderPasswordLoginResult(viewState)
        renderSignupSubmitResult(viewState)
        renderLoginUserResult(viewState)
        renderSubmitResult(viewState)
        if (renderVerifyResult(viewState)) return
        if (renderVerifyEmailResult(viewState)) return
        renderEmailOtpResult(viewState)
    }

    // Returns true when the rest of the view state must not be rendered
    private fun renderSignUpResult(viewState: ViewState): Boolean {
        viewState.signUpResult?.let { signupResult ->
            when (signupResult) {
                is SignUpResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is SignUpResult.Success -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val data = signupResult.data
                    if (data.success == false) {
                        CommonUtility.showToast(data.message)
                    } else if (!isPostPayment && !updateProfile) {
                        startActivity(
                            Intent(this, CustomFieldsActivity::class.java)
                                .putExtras(intent.extras ?: Bundle())
                                .putExtras(intent)
                                .putExtra("USER_OBJ", userJson.toString())
                                .putExtra("IS_EMAIL_LOGIN", false)
                        )
                    } else {
                        startActivity(
                            Intent(this, CustomFieldsActivity::class.java)
                                .putExtras(intent.extras ?: Bundle())
                                .putExtras(intent)
                                .putExtra("USER_OBJ", userJson.toString())
                                .putExtra("SIGN_UP_FIELD_REQUIRED", signUpFieldRequired)
                        )
                    }
                }

                is SignUpResult.Error -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val error = signupResult.error
                    if (error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.Events.timeoutEvent())
                        CommonUtility.showToast(error.message)
                        return true
                    }
                    CommonUtility.showErrorMessage(this, error.message)
                }
            }
        }
        return false
    }

    private fun renderLoginResult(viewState: ViewState) {
        viewState.otpLoginResult?.let { loginResult ->
            when (loginResult) {
                is LoginResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is LoginResult.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val loginModel = Gson().fromJson(loginResult.response, LoginModel::class.java)
                    if (loginModel != null) {
                        mApp.setOrganisationId(loginModel.organisationId)
                        mApp.setUserId(loginModel.userId)
                        mApp.setSessionAuthToken(loginModel.authToken)
                        mApp.setMicroToken(loginModel.microToken)
                        mApp.setCommunityToken(loginModel.communityToken)
                        AnalyticsTracker.identifyUser()

                        mSessionUtility.saveLoginDetails(
                            loginModel.email, "otp",
                            loginModel.name, "", loginModel.userId, loginModel.authToken
                        )
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.cleanDownloadDirectory(mSessionUtility.getDownloadPath(""))
                        }
                        viewModel.processIntent(VerifyContract.Retry)
                    }
                }

                is LoginResult.Error -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val error = loginResult.error
                    val errorBody = error.body
                    if (error.code == 403 && errorBody != null && errorBody.errorCode == 100) {
                        if (errorBody.type == "emailOtp" || errorBody.type == "google") {
                            val loginIntent = Intent(this, LoginActivity::class.java)
                            loginIntent.putExtras(intent.extras ?: Bundle())
                            loginIntent.putExtra("is_suggest_login", true)
                            loginIntent.putExtra("suggest_type", errorBody.type)
                            startActivity(loginIntent)
                            CommonUtility.showLongToast(errorBody.message)
                            finish()
                        } else {
                            handleError(error.message.toString())
                        }
                    } else {
                        handleError(error.message.toString())
                    }
                }
            }
        }
    }

    private fun renderOtpResult(viewState: ViewState) {
        viewState.otpResult?.let { otpResult ->
            when (otpResult) {
                is OtpResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is OtpResult.Success -> {
                    if (userCountryCode == "IN") sendPhoneOtpRequest() else sendEmailOtpRequest()
                }

                is OtpResult.Error -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val message = otpResult.error.message
                    CommonUtility.showToast(
                        if (message.isNullOrEmpty()) mApp.getLocalizedString(
                            StringRes.somethingwentwrong,
                            "somethingwentwrong"
                        ) else otpResult.error.message
                    )
                }
            }
        }
    }

    private fun renderUserResult(viewState: ViewState) {
        viewState.userResult?.let { userResult ->
            when (userResult) {
                is UserResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is UserResult.Success -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val customerModel = Gson().fromJson(userResult.response, UserModel::class.java)
                    if (customerModel != null) {
                        mSessionUtility.setLoginToken(customerModel.loginToken)
                        mSessionUtility.setUserProfile(userResult.response)
                        AnalyticsTracker.identifyUser()
                        AnalyticsTracker.trackSignUp(
                            "email",
                            binding.edtReferralCode.text.toString(),
                            binding.cbMarketingConsent.isChecked
                        )
                        AnalyticsTracker.onUserLoggedIn()
                        finish()
                        if (mApp.isAnalyticsEnabled()) {
                            Analytics.with(this)
                                .identify(
                                    mApp.getUserId(),
                                    Traits()
                                        .putEmail(mSessionUtility.getEmail())
                                        .putName(mSessionUtility.getUserField("fname"))
                                        .putPhone(mSessionUtility.getUserField("phone"))
                                        .putCreatedAt(
                                            AppUtils.formatDate(
                                                System.currentTimeMillis(),
                                                "dd/MM/yyyy hh:mm aaa"
                                            )
                                        ),
                                    null
                                )
                            Analytics.with(this)
                                .track(
                                    "user_sign_in",
                                    Properties()
                                        .putValue("userId", mApp.getUserId())
                                        .putValue(
                                            "createdAt", AppUtils.formatDate(
                                                System.currentTimeMillis(),
                                                "dd/MM/yyyy hh:mm aaa"
                                            )
                                        )
                                        .putValue(
                                            "deviceCategory",
                                            mSessionUtility.getString("device_category")
                                        )
                                        .putValue("deviceType", "Android")
                                )
                        }
                        if (mSessionUtility.getDownloadPath("")
                                .isEmpty()
                        ) {
                            var newBooksPath =
                                CourseStorage.getStorageRoot(this)
                            if (!newBooksPath!!.endsWith(".Download")) {
                                newBooksPath = newBooksPath.replace("Download", ".Download")
                            }
                            val newBooksDir = File(newBooksPath + "/" + mApp.getUserId())
                            if (newBooksDir.exists() && AppUtils.deleteDirectory(newBooksDir)) {
                                mSessionUtility.saveCoursePath(newBooksPath, "")
                                mSessionUtility.clearDownloads()
                            }
                        } else {
                            val storageLimit =
                                CourseStorage.getMaxStorageSize(mSessionUtility)
                            var downloadDirectory = mSessionUtility.getDownloadPath("")
                            if (!downloadDirectory.endsWith(mApp.getUserId())) {
                                downloadDirectory =
                                    mSessionUtility.getDownloadPath("") + "/" + mApp.getUserId()
                            }
                            val downloadDirectoryFile = File(downloadDirectory)
                            if (downloadDirectoryFile.exists() &&
                                AppUtils.getFolderSize(downloadDirectoryFile) > storageLimit
                            ) {
                                AppUtils.deleteDirectory(downloadDirectoryFile)
                            }
                        }
                        if (courseWebUrl != null) {
                            val courseIntent: Intent = AppUtils.getCourseWebIntent(this)
                            courseIntent.putExtra("COURSE_WEB_URL", courseWebUrl)
                            startActivity(courseIntent)
                        } else if (cartReadyFlag == "true") {
                            startActivity(Intent(this, BillingDetailsActivity::class.java))
                            finish()
                        } else if (bookEntityFlag) {
                            finish()
                        } else {
                            val homeIntent = Intent(this, HomeActivity::class.java)
                            homeIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            homeIntent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                            homeIntent.putExtra("IS_SIGN_UP", true)
                            homeIntent.putExtra("GO_TO_TAB", goToTab)
                            if (goToTab == "ORDER_DETAILS") {
                                homeIntent.putExtras(intent.extras!!)
                            }
                            startActivity(homeIntent)
                            finish()
                        }
                    }
                }

                is UserResult.Empty -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                }
            }
        }
    }

    private fun renderPasswordLoginResult(viewState: ViewState) {
        viewState.loginResult?.let { loginResult ->
            when (loginResult) {
                is LoginResult.Success -> handleLoginSuccess(loginResult.response)

                is LoginResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is LoginResult.Error -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    CommonUtility.showToast(
                        mApp.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong")
                    )
                }
            }
        }
    }

    private fun renderSignupSubmitResult(viewState: ViewState) {
        viewState.signupOtpResult?.let { otpResult ->
            when (otpResult) {
                is OtpResult.Success -> {
                    if (!otpResult.response.isNullOrEmpty()) {
                        viewModel.processIntent(
                            VerifyContract.RequestOtp(
                                mSessionUtility.getOrgPrefix() + "-" +
                                        binding.edtEmail.text.toString().trim(),
                                binding.edtPassword.text.toString()
                            )
                        )
                    }
                }

                is OtpResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is OtpResult.Error -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val message = otpResult.error.message
                    CommonUtility.showToast(
                        if (message.isNullOrEmpty()) mApp.getLocalizedString(
                            StringRes.somethingwentwrong,
                            "somethingwentwrong"
                        ) else otpResult.error.message
                    )
                }
            }
        }
    }

    private fun renderLoginUserResult(viewState: ViewState) {
        viewState.loginUserResult?.let { userResult ->
            when (userResult) {
                is UserResult.Success -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val customerModel = Gson().fromJson(userResult.response, UserModel::class.java)
                    if (customerModel != null) {
                        mSessionUtility.setLoginToken(customerModel.loginToken)
                        mSessionUtility.setUserProfile(userResult.response)
                        AnalyticsTracker.identifyUser()
                        mSessionUtility.setEmail(customerModel.email)
                        mSessionUtility.setLoggedIn(true)
                        mSessionUtility.setPendingSignup(false)
                        mSessionUtility.setPendingVerification(false)
                        mSessionUtility.setUserProfile(null)
                        mSessionUtility.setPostCheckoutUserJson(null)
                        if (isPhoneFirstSignup && triggerRegistration) {
                            val hasOrderId = intent.hasExtra("ORDER_ID")
                            val liveSessionIntent = Intent(this, LiveSessionsLandingPageActivity::class.java)
                            liveSessionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            liveSessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            liveSessionIntent.putExtra("ITEM_ID", intent.getStringExtra("sourceId"))
                            if (hasOrderId) {
                                liveSessionIntent.putExtra("show_bottom_sheet", true)
                                liveSessionIntent.putExtra("ORDER_ID", intent.getStringExtra("ORDER_ID"))
                            } else {
                                liveSessionIntent.putExtra("trigger_registration", true)
                            }
                            startActivity(liveSessionIntent)
                            finish()
                        } else {
                            val homeIntent = Intent(this, HomeActivity::class.java)
                            homeIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            homeIntent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                            if (!goToTab.isNullOrEmpty()) {
                                homeIntent.putExtra("GO_TO_TAB", goToTab)
                            } else if (mSessionUtility.isCustomLandingTabEnabled()) {
                                homeIntent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
                            } else if (mSessionUtility.isStoreLandingEnabled()) {
                                homeIntent.putExtra("GO_TO_TAB", "STORE")
                            } else {
                                homeIntent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
                            }
                            startActivity(homeIntent)
                            finish()
                        }
                    }
                }

                is UserResult.Empty -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                }

                is UserResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun renderSubmitResult(viewState: ViewState) {
        viewState.submitResult?.let { submitResult ->
            when (submitResult) {
                is SubmitResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is SubmitResult.Success -> {
                    try {
                        if (isPhoneFirstSignup && isPostPayment) {
                            mSessionUtility.setUserProfile(null)
                            mSessionUtility.setPostCheckoutUserJson(null)
                            if (!userJson.optString("password").isNullOrEmpty()) {
                                mSessionUtility.setPassword(userJson.getString("password"))
                            }
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.cleanDownloadDirectory(mSessionUtility.getDownloadPath(""))
                            }
                            viewModel.processIntent(VerifyContract.Retry)
                        } else if (completeSignupFlow) {
                            binding.btnGetStarted.isEnabled = true
                            val homeIntent = Intent(this, HomeActivity::class.java)
                            homeIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            homeIntent.putExtra("GO_TO_TAB", goToTab)
                            startActivity(homeIntent)
                            finish()
                        } else if (isPostPayment) {
                            binding.btnGetStarted.isEnabled = true
                            mSessionUtility.setUserProfile(null)
                            mSessionUtility.setPostCheckoutUserJson(null)
                            if (!userJson.optString("password").isNullOrEmpty()) {
                                mSessionUtility.setPassword(userJson.getString("password"))
                            }
                        }
                        CommonUtility.handlePostSignup(this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                is SubmitResult.Error -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    CommonUtility.showErrorMessage(this, submitResult.error?.message)
                }

                else -> {
                    binding.btnGetStarted.isEnabled = false
                }
            }
        }
    }

    // Returns true when the rest of the view state must not be rendered
    private fun renderVerifyResult(viewState: ViewState): Boolean {
        viewState.phoneVerifyResult?.let { verifyResult ->
            when (verifyResult) {
                is VerifyResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is VerifyResult.Success -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    if (!isFinishing) {
                        if (verifyResult.data.success == false) {
                            CommonUtility.showToast(verifyResult.data.message)
                            return true
                        }
                        val otpFromApi = verifyResult.data.otp
                        userJson.put("otp", otpFromApi)
                        userJson.put("IS_SIGN_UP", true)
                        startActivity(
                            Intent(this, EmailPhoneLoginActivity::class.java)
                                .putExtras(intent.extras ?: Bundle())
                                .putExtra("PRIMARY_FIELD_VERIFICATION", "phone")
                                .putExtra("IS_VERIFY_PHONE", false)
                                .putExtra("IS_LOGIN_PHONE_V2", true)
                                .putExtra(
                                    "MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW",
                                    binding.countryCodePicker.selectedCountryCodeWithPlus
                                            + binding.edtPhoneNumber.text
                                )
                                .putExtras(intent)
                                .putExtra("USER_OBJ", userJson.toString())
                        )
                        CommonUtility.hideKeyboard(this, binding.edtPhoneNumber)
                        return true
                    }
                    CommonUtility.showToast(verifyResult.data?.message)
                }

                is VerifyResult.Error -> {
                    binding.btnGetStarted.isEnabled = true
                    Log.d("CreateNewAccountActivity", "renderViewState: " + verifyResult.error)
                    binding.progressLayout.progressBar.visibility = View.GONE
                    if (verifyResult.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.Events.timeoutEvent())
                        CommonUtility.showToast(verifyResult.error.message)
                        binding.ivBack.performClick()
                        return true
                    } else {
                        CommonUtility.showErrorMessage(this, verifyResult.error.message)
                    }
                }
            }
        }
        return false
    }

    // Returns true when the rest of the view state must not be rendered
    private fun renderVerifyEmailResult(viewState: ViewState): Boolean {
        viewState.verifyResult?.let { verifyEmailResult ->
            when (verifyEmailResult) {
                is VerifyResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is VerifyResult.Success -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    if (!isFinishing) {
                        val verify = verifyEmailResult.data
                        if (verify.success == false) {
                            CommonUtility.showToast(verify.message)
                            return true
                        }
                        val otpFromApi = verify.otp
                        userJson.put("otp", otpFromApi)
                        if (isSingleClickCheckout) {
                            userJson.put("phoneOTPLoginUnverified", true)
                        } else {
                            userJson.put("IS_SIGN_UP", true)
                        }
                        startActivity(
                            Intent(this, EmailPhoneLoginActivity::class.java)
                                .putExtras(intent.extras ?: Bundle())
                                .putExtra("PRIMARY_FIELD_VERIFICATION", "phone")
                                .putExtra("IS_VERIFY_PHONE", false)
                                .putExtras(intent)
                                .putExtra("USER_OBJ", userJson.toString())
                        )
                        CommonUtility.hideKeyboard(this, binding.edtPhoneNumber)
                        return true
                    }
                    CommonUtility.showToast(verifyEmailResult.data?.message)
                }

                is VerifyResult.Error -> {
                    binding.btnGetStarted.isEnabled = true
                    Log.d("CreateNewAccountActivity", "renderViewState: " + verifyEmailResult.error)
                    binding.progressLayout.progressBar.visibility = View.GONE
                    if (verifyEmailResult.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.Events.timeoutEvent())
                        CommonUtility.showToast(verifyEmailResult.error.message)
                        binding.ivBack.performClick()
                        return true
                    } else {
                        CommonUtility.showErrorMessage(this, verifyEmailResult.error.message)
                    }
                }
            }
        }
        return false
    }

    private fun renderEmailOtpResult(viewState: ViewState) {
        viewState.emailOtpResult?.let { otpResult ->
            when (otpResult) {
                is EmailOtpResult.Loading -> {
                    binding.btnGetStarted.isEnabled = false
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is EmailOtpResult.Success -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    if (!isFinishing) {
                        val newObj = JSONObject(otpResult.response)
                        val status = newObj.optBoolean("response")
                        if (status) {
                            userJson.put("IS_SIGN_UP", true)
                            if (isSingleClickCheckout) {
                                userJson.put("phoneOTPLoginUnverified", true)
                            }
                            startActivity(
                                Intent(this, EmailPhoneLoginActivity::class.java)
                                    .putExtras(intent.extras ?: Bundle())
                                    .putExtra("PRIMARY_FIELD_VERIFICATION", "email")
                                    .putExtra("IS_VERIFY_PHONE", false)
                                    .putExtras(intent)
                                    .putExtra("USER_OBJ", userJson.toString())
                            )
                            CommonUtility.hideKeyboard(this, binding.edtPhoneNumber)
                        } else {
                            CommonUtility.showToast(
                                newObj.optString(
                                    "message",
                                    mApp.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong")
                                )
                            )
                        }
                    }
                }

                is EmailOtpResult.Error -> {
                    binding.btnGetStarted.isEnabled = true
                    binding.progressLayout.progressBar.visibility = View.GONE
                    CommonUtility.showErrorMessage(this, otpResult.error?.message)
                }
            }
        }
    }

    @Inject
    lateinit var store: DataStore<Preferences>

    @Inject
    lateinit var sharedPreferences: SharedPreferences


    /**
     * Collectors started here are cancelled in onStop, so each onStart begins with a fresh pair
     * and never stacks duplicates.
     */
    override fun onStart() {
        super.onStart()
        launch {
            viewModel.state.collectLatest {
                // Device registration runs on every state emission that reports loaded data, not
                // just the first one.
                if(it.isDataLoaded?.peekContent()==true){
                    // The profile is written before the device is registered. The `!!` throws if
                    // application or ReaderManager.userProfile is null.
                    UserConfig.getInstance(application!!).writeUserIfo(this@CreateNewAccountActivity, ReaderManager.userProfile!!,true)
                    registerDevice()
                }
            }
        }

        launch {
            viewModel.isLoading.collectLatest {
                binding.loading = it
            }
        }
    }
    private val items = mutableListOf<JSONObject>()

    override fun onIpInfoReceived(ipInfoJson: JSONObject) {
        Log.d("GjjGj","onIpInfoReceived")
        // Only the latest IP info is kept, so the list holds at most one item.
        items.clear() // clear previous items to avoid duplicates
        items.add(ipInfoJson)
    }

    override fun onIpInfoReceived(ipAddress: String?) {

    }

    override fun onDestroy() {
        // The callback is detached before super.onDestroy runs.
        IpInfoRepository.getInstance(applicationContext).removeIpInfoCallback()
        super.onDestroy()
    }

    private fun registerDevice() {
            FCM.newInstance.registerDeviceWithFCM(
                onSuccess = ::onFCMRegistered,
                onFailure = ::onFailed
            )

    }



    private fun onFCMRegistered(token: String) {
        viewModel.processIntent(
            VerifyContract.RegisterDevice(
                token,
                "android",
                BuildConfig.APPLICATION_ID,
                Build.VERSION.RELEASE,
                Settings.Global.getString(
                    applicationContext.contentResolver,
                    Settings.Global.DEVICE_NAME
                )
            )
        )
    }

    /**
     * When FCM fails, the device is still registered, with "not_found" in place of the token and
     * the same other fields.
     */
    private fun onFailed(error: ErrorDetails) {
        Log.d("FailureListener", error.toString())
        viewModel.processIntent(
            VerifyContract.RegisterDevice(
                "not_found", "android", BuildConfig.APPLICATION_ID, Build.VERSION.RELEASE,
                Settings.Global.getString(
                    applicationContext.contentResolver,
                    Settings.Global.DEVICE_NAME
                )
            )
        )
    }

    override fun onStop() {
        super.onStop()
        coroutineContext.cancelChildren()
    }
}
