package com.galridex.reader.onboarding.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.CountDownTimer
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.galridex.reader.utility.CategoryRepository
import javax.inject.Inject
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.galridex.reader.R.anim as AnimRes
import com.galridex.reader.R.bool as BoolRes
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.drawable as DrawableRes
import com.galridex.reader.R.string as StringRes
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.SSOActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.home.livesessions.LiveSessionsPostPaymentActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.mvi.LoginModel
import com.galridex.reader.onboarding.mvi.models.OrgModel
import com.galridex.reader.onboarding.mvi.models.UserModel
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AnalyticsTracker.EventNames
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.CourseStorage
import com.galridex.reader.utility.enableEdgeToEdge
import com.galridex.reader.utility.GoogleSignInHelper
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.SignUpRequestBuilder
import com.galridex.reader.utility.Validator
import com.galridex.reader.utility.setSafeOnClickListener
import app.ui.auth.GoogleLoginButton
import databinding.ActivityLoginBinding
import java.io.File
import java.util.Arrays
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loginmvi.LoginViewModel
import loginmvi.LoginViewState
import loginmvi.NavigationState
import loginmvi.SignUpState
import loginmvi.SocialLoginState
import loginmvi.VerifyContract
import loginmvi.VerifyState
import org.json.JSONObject
import navigation.TabType

/**
 * Login and sign-up entry screen: it shows phone, email and social options, runs the Google, Kakao
 * and Facebook flows, and routes view-model results to the next screen.
 */
class LoginActivity : BaseMviActivity<LoginViewState, VerifyContract, LoginViewModel>(),
    kotlinx.coroutines.CoroutineScope, IpInfoRepository.IpInfoCallback {
    private val TAG = "LoginActivity"
    private lateinit var binding: ActivityLoginBinding
    private var isSignUp: Boolean = false
    private var isSuggestLogin: Boolean = false
    private var isSocialLogin: Boolean = false
    private var isPostPayment: Boolean = false
    private var emailId: String? = null
    private var suggestType: String? = null

    lateinit var mSession: SessionUtility
    private var isFirst = true
    private var cartReady: String? = null
    private var courseWebUrl: String? = null
    private var bookEntityFlag: Boolean = false
    private var orgType: String = ""
    private var goToTab: String? = null
    private var loginGroup: String? = null
    private var fbUserId: String? = null
    private var fbAccessToken: String? = null

    private var googleIdToken: String? = null
    private var kakaoAccessToken: String? = null
    private var authCode: String? = null
    private var facebookLoginManager: LoginManager? = null
    private var callbackManager: CallbackManager? = null
    private var loginWithOtp: Boolean = true
    private var primaryFieldPhone: Boolean = false
    private var userMobileVerify: Boolean = false
    private var isLiveSessionFlow = false
    private var countryCode: String = ""

    private val emailScope = "email"

    private var isSingleClickCheckout: Boolean = false

    private var userObject: JSONObject = JSONObject()

    private var phoneNumber: String? = null

    private var isLoggedIn = false

    private var isAuthPending = false

    private var phoneOrEmailType: String? = null

    private var triggerRegistration: Boolean = false

    private var registrationTriggered: Boolean? = false

    override val viewModel: LoginViewModel by viewModels()

    private var kakaoLoginEnabled = false
    private var googleLoginEnabled = false
    private var fbLoginEnabled = false

    /**
     * When the org allows SSO only, this screen hands off to SSOActivity and finishes.
     */
    private fun openSsoIfEnabled() {
        val isSsoOnlyEnabled = mSessionUtility.getBoolean("ssoEnabled", false)
        if (isSsoOnlyEnabled) {
            val ssoIntent = Intent(this, SSOActivity::class.java)
            ssoIntent.putExtra("IS_CART_READY", cartReady)
            ssoIntent.putExtra("GO_TO_TAB", goToTab)
            // The SSO logout URL is passed only when this screen was opened by a logout.
            if (intent.getBooleanExtra("is_logout", false)) {
                ssoIntent.putExtra("LOGOUT_URL", mSessionUtility.getConfigString("ssoLogoutUrl"))
            }
            if (bookEntityFlag && intent.hasExtra("COURSE_WEB_URL")) {
                ssoIntent.putExtra("COURSE_WEB_URL", intent.getStringExtra("COURSE_WEB_URL"))
            }
            ssoIntent.putExtra(
                "URL",
                mSessionUtility.getConfigString("ssoLoginUrl")
            )
            startActivity(ssoIntent)
            finish()
        }
    }

    /**
     * Home is started with NEW_TASK and CLEAR_TASK, so the whole login stack is dropped.
     */
    private fun navigateToHome() {
        if (isSocialLogin) {
            mSessionUtility.setFreshLogin(false)
        }
        val homeIntent = Intent(this@LoginActivity, HomeActivity::class.java)
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        homeIntent.putExtra("IS_FROM_LOGIN_REGISTER", true)
        homeIntent.putExtra("IS_SOCIAL_LOGIN", isSocialLogin)
        homeIntent.putExtra("group", loginGroup)
        homeIntent.putExtra("IS_SIGN_UP", isSocialLogin)
        // For ORDER_DETAILS every extra of the launching intent is copied; that intent must have
        // extras or the !! throws.
        if (goToTab.equals("ORDER_DETAILS")) homeIntent.putExtras(intent.extras!!)
        // With no target tab the choice order is custom home tab (library), then store, then the
        // default tab.
        if (goToTab.isNullOrEmpty()) {
            if (mSessionUtility.isCustomHomeTab()) homeIntent.putExtra(
                "GO_TO_TAB",
                AppUtils.getDefaultLibraryTab(this)
            )
            else if (mSessionUtility.isStoreHomeTab()) homeIntent.putExtra("GO_TO_TAB", "STORE")
            else homeIntent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
        } else {
            homeIntent.putExtra("GO_TO_TAB", goToTab)
        }

        startActivity(homeIntent)
        finish()
    }

    /**
     * Counts directories exactly two levels below folder; files at either level are ignored.
     * folder and each child directory must be listable, because listFiles() returns null otherwise
     * and the !! throws.
     */
    private fun countDownloadSubfolders(folder: File): Int {
        var count = 0
        for (file in folder.listFiles()!!) {
            if (file.isDirectory) {
                for (innerFile in file.listFiles()!!) {
                    if (innerFile.isDirectory) {
                        count++
                    }
                }
            }
        }
        return count
    }

    /**
     * Detects whether the input string is an email or phone number
     * and returns the type.
     */
    private fun detectInputType(input: String): String? {
        // Email is tested before phone, so input that passes both checks is treated as email.
        val cleaned = input.trim()

        // Remove +91 or 91 prefix for phone check
        val phoneCheck = cleaned
            .removePrefix("+91")
            .removePrefix("91")

        return when {
            Validator.isValidEmail(cleaned) -> "email"
            Validator.getInstance().isValidPhone(phoneCheck) -> "phone"
            else -> null
        }
    }

    private fun formatPhoneNumber(phone: String): String {
        return AppUtils.getFormattedPhoneNumber(phone, AppUtils.getCountryCode(this, phone))
    }

    private fun checkErrorMessage() {
        val errorMessage = intent.getStringExtra("ERROR_MESSAGE")
        if (!errorMessage.isNullOrEmpty())
            CommonUtility.showAlertDialog(
                this, mApp.getLocalizedString(
                    StringRes.error,
                    "error"
                ), errorMessage
            )
    }

    private fun readIntentExtras() {
        // isLoggedIn here means unified login is enabled and no auth step is pending; it chooses
        // the single email-or-phone input over the button list.
        isLoggedIn = mSessionUtility.isUnifiedLoginEnabled() && !isAuthPending

        if (isLoggedIn) disablePhoneInput()

        isSingleClickCheckout = intent.getBooleanExtra("IS_SINGLE_CLICK_CHECKOUT", false)
        triggerRegistration = intent.getBooleanExtra("trigger_registration", false)
        intent.getStringExtra("USER_OBJ")?.let { userObject = JSONObject(it) }
        intent.getStringExtra("PHONE_NUMBER")?.let { phoneNumber = it }

        websiteV2 = mSessionUtility.getConfigBoolean("UIConfig", "websiteV2", false)
        goToTab = intent.getStringExtra("GO_TO_TAB")
        isSignUp = intent.getBooleanExtra("IS_SIGN_UP", false)
        // GO_TO_TAB must name a TabType constant; valueOf throws IllegalArgumentException for any
        // other non-null value.
        val tabType = goToTab?.let { TabType.valueOf(it) }
        // The live-session flow hides the form, shows the progress overlay and goes straight to
        // Google sign-in without waiting for a tap.
        if (tabType == TabType.LIVE_SESSIONS) {
            isLiveSessionFlow = true
            binding.loginHeaderContainer.visibility = View.INVISIBLE
            binding.loginFormContainer.visibility = View.INVISIBLE
            binding.progressLayout.progressContainer.visibility = View.VISIBLE
            startGoogleLogin()
        } else {
            binding.loginHeaderContainer.visibility = View.VISIBLE
            binding.loginFormContainer.visibility = View.VISIBLE

            // Show the quick login layout for returning users, otherwise the login options
            if (mSession.isUnifiedLoginEnabled() && !isSignUp) {
                binding.loginOptionsContainer.visibility = View.GONE
                binding.quickLoginContainer.visibility = View.VISIBLE
            } else if (mSession.hasPreviousLogin() && !isSignUp) {
                binding.loginOptionsContainer.visibility = View.GONE
                binding.quickLoginContainer.visibility = View.VISIBLE
            } else {
                binding.loginOptionsContainer.visibility = View.VISIBLE
                binding.quickLoginContainer.visibility = View.GONE
            }
            binding.progressLayout.progressContainer.visibility = View.GONE
        }

        // Set app name
        binding.appTitle.text = (getString(StringRes.app_name))

        // Suggest login handling
        isSuggestLogin = intent.getBooleanExtra("is_suggest_login", false)
        suggestType = intent.getStringExtra("suggest_type")

        // Post payment flags and other extras
        isPostPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)
        emailId = intent.getStringExtra("EMAIL_ID")
        isFirst = intent.getBooleanExtra("IS_FIRST", true)
        cartReady = intent.getStringExtra("IS_CART_READY")
        courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
        goToTab = intent.getStringExtra("GO_TO_TAB")
        bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)

        orgType = mSessionUtility.getOrgType()
        loginWithOtp = mSessionUtility.getConfigString("loginWithOTP").equals(
            "true",
            ignoreCase = true
        )
        primaryFieldPhone = mSessionUtility.getConfigString("primaryFieldPhone")
            .equals("true", ignoreCase = true)
        userMobileVerify = mSessionUtility.getConfigString("userMobileVerify")
            .equals("true", ignoreCase = true)

        googleLoginEnabled = mSessionUtility.isFeatureEnabled("loginWithGoogle")
        kakaoLoginEnabled = mSessionUtility.isFeatureEnabled("defaultKakaoLoginEnabled")
        fbLoginEnabled = mSessionUtility.getConfigString("loginWithFb")
            .equals("true", ignoreCase = true)

        // The Facebook callback is registered only when the org enables Facebook login; otherwise
        // callbackManager stays null and onActivityResult skips it.
        if (fbLoginEnabled) initFacebookLogin()

    }

    private fun onPhoneLoginClicked() {
        if (isLoggedIn) {
            startActivity(
                Intent(this, CreateNewAccountActivity::class.java)
                    .putExtras(intent.extras ?: Bundle())
                    .putExtra("IS_LOGIN_PHONE_V2", true)
            )
            return
        }
        AnalyticsTracker.trackAuthMethod(if (isSignUp) "sign_up" else "login", "phone")
        startActivity(
            Intent(this, EmailPhoneLoginActivity::class.java)
                .putExtras(intent.extras ?: Bundle())
                .putExtra("IS_LOGIN_PHONE", true)
        )
    }

    private fun startGoogleLogin() {
        var selectedSite = mSessionUtility.getOrgDomainName()!!
        if (!selectedSite.startsWith("http")) {
            selectedSite = "https://" + mSessionUtility.getOrgDomainName()
        }
        val googleAuthUrl = "$selectedSite/readerapi/login/mobile/${mSessionUtility.getOrgId()}"
        val googleUrl =
            "$selectedSite/t/public/google/authenticate?redirectUri=$googleAuthUrl"

        Log.d(TAG, "setClickAndUIListeners: $googleUrl")

        // The sign-in page opens in a Custom Tab and the result comes back through onNewIntent
        // with id_token and code query parameters; without Custom Tabs support the user is pointed
        // to email login.
        val customTabs = AppUtils.getCustomTabLauncher(this)
        if (customTabs != null) {
            customTabs.launchUrl(this, Uri.parse(googleUrl))
            return
        }
        CommonUtility.showToast(
            mApp.getLocalizedString(StringRes.please_login_via_email, "please_login_via_email")
        )
    }

    private fun startKakaoLogin() {
        val orgDomain = mSessionUtility.getOrgDomainName()!!
        val selectedSite =
            if (!orgDomain.startsWith("http")) "https://" + mSessionUtility.getOrgDomainName() else orgDomain

        // The redirect is the app's deep link
        val kakaoAuthUrl =
            "$selectedSite/public/kakao/authenticate?redirectUrl=exampleapp://login.example"
        Log.d(TAG, "setClickAndUIListeners: $kakaoAuthUrl")
        // The Kakao result returns through onNewIntent as a "code" query parameter; loginGroup
        // must already be "kakao" for it to be used.
        val customTabs = AppUtils.getCustomTabLauncher(this)
        if (customTabs != null) {
            customTabs.launchUrl(this, Uri.parse(kakaoAuthUrl))
            return
        }
        CommonUtility.showToast(
            mApp.getLocalizedString(StringRes.please_login_via_email, "please_login_via_email")
        )
    }

    private fun startFacebookLogin() {
        // Clearing the Kakao token makes renderMessages send fbAccessToken rather than a Kakao
        // token left over from an earlier attempt.
        kakaoAccessToken = ""
        loginGroup = "fb"
        AnalyticsTracker.trackAuthMethod(if (isSignUp) "sign_up" else "login", "facebook")
        facebookLoginManager?.logInWithReadPermissions(
            this,
            Arrays.asList(
                emailScope
            )
        )
    }

    private fun onGoogleLoginClicked() {
        // Clearing the Kakao token makes renderMessages fall back to fbAccessToken, which is null
        // in a Google flow, instead of reusing a Kakao token.
        kakaoAccessToken = ""
        loginGroup = "google"
        AnalyticsTracker.trackAuthMethod(
            if (isSignUp) "sign_up" else "login",
            AnalyticsTracker.googleLoginMethod
        )
        startGoogleLogin()
    }

    private fun onEmailLoginAction() {
        AnalyticsTracker.trackAuthMethod(if (isSignUp) "sign_up" else "login", "email")
        navigateToEmailLogin()
    }

    /**
     * Creates the Facebook callback plumbing; results reach it only through callbackManager in
     * onActivityResult.
     */
    private fun initFacebookLogin() {
        GoogleSignInHelper.initialize()
        callbackManager = CallbackManager.Factory.create()
        facebookLoginManager = LoginManager.getInstance()

        facebookLoginManager?.registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {

                    val request =
                        GraphRequest.newMeRequest(loginResult.accessToken) { obj, response ->
                            try {
                                loginGroup = "fb"
                                fbUserId = response?.jsonObject?.getString("id")
                                fbAccessToken = loginResult.accessToken.token

                                viewModel.processIntent(
                                    VerifyContract.SocialLoginRequest(
                                        loginGroup,
                                        fbUserId,
                                        fbAccessToken
                                    )
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    val parameters = Bundle()
                    parameters.putString("fields", "id")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {}

                override fun onError(e: FacebookException) {
                    e.printStackTrace()
                }
            })

    }

    /**
     * Used when isLoggedIn is false: the Google tokens go through the generic social-login
     * request.
     */
    private fun submitGoogleLogin(idToken: String?, code: String?) {
        loginGroup = "google"
        googleIdToken = idToken
        authCode = code
        viewModel.processIntent(
            VerifyContract.SocialLoginRequest(loginGroup, idToken = googleIdToken, authCode = code)
        )
    }

    /**
     * Used when isLoggedIn is true: the Google tokens go through the dedicated Google request.
     */
    private fun submitGoogleAuth(idToken: String?, code: String?) {
        loginGroup = "google"
        googleIdToken = idToken
        authCode = code
        viewModel.processIntent(
            VerifyContract.GoogleLoginRequest(loginGroup, idToken = googleIdToken, authCode = code)
        )
    }

    /**
     * loginGroup comes from the Kakao button handler, which sets it to "kakao" before the browser
     * opens.
     */
    private fun submitKakaoLogin(code: String?) {
        kakaoAccessToken = code
        viewModel.processIntent(VerifyContract.SocialLoginRequest(loginGroup, token = code))
    }

    /**
     * Picks the email screen: unified login goes to account creation on sign-up or email login
     * otherwise; sign-up goes to email OTP on websiteV2, else account creation; plain login uses
     * email/password unless suggest-login or websiteV2 forces email OTP without a name field.
     */
    private fun navigateToEmailLogin() {
        if (isLoggedIn) {
            if (isSignUp) {
                startActivity(
                    Intent(this, CreateNewAccountActivity::class.java)
                        .putExtras(intent.extras ?: Bundle())
                        .putExtra("IS_SIGN_UP", true)
                )
                return
            }
            startActivity(
                Intent(this, EmailPhoneLoginActivity::class.java)
                    .putExtras(intent.extras ?: Bundle())
                    .putExtra("IS_EMAIL_LOGIN", true)
                    .putExtra("IS_SIGN_UP", false)
            )
            return
        }
        if (isSignUp) {
            if (websiteV2) {
                startActivity(
                    Intent(this, EmailPhoneLoginActivity::class.java)
                        .putExtras(intent.extras ?: Bundle())
                        .putExtra("is_login_with_email_otp", true)
                        .putExtra("is_from_login_page", true)
                )
                return
            }
            startActivity(
                Intent(this, CreateNewAccountActivity::class.java)
                    .putExtras(intent.extras ?: Bundle())
            )
            return
        }
        if (!isSuggestLogin && !websiteV2) {
            startActivity(
                Intent(this, EmailPhoneLoginActivity::class.java)
                    .putExtras(intent.extras ?: Bundle())
                    .putExtra("IS_EMAIL_LOGIN", true)
            )
            return
        }
        startActivity(
            Intent(this, EmailPhoneLoginActivity::class.java)
                .putExtras(intent.extras ?: Bundle())
                .putExtra("is_login_with_email_otp", true)
                .putExtra("is_from_login_page", true)
                .putExtra("SHOW_NAME_FIELD", false)
        )
    }

    private fun updateLabelTexts() {
        if (isSignUp) {
            binding.phoneLoginBtn.text = mApp.getLocalizedString(
                StringRes.sign_up_with_phone_number,
                "sign_up_with_phone_number"
            )
            binding.emailLoginBtn.text =
                if (websiteV2) mApp.getLocalizedString(
                    StringRes.sign_up_with_email_otp,
                    "sign_up_with_email_otp"
                ) else mApp.getLocalizedString(StringRes.sign_up_with_email, "sign_up_with_email")
            binding.fbBtn.text = mApp.getLocalizedString(
                StringRes.sign_up_with_facebook,
                "sign_up_with_facebook"
            )
            binding.googleBtn.text =
                mApp.getLocalizedString(StringRes.sign_up_with_google, "sign_up_with_google")
            binding.kakaoBtn.text =
                mApp.getLocalizedString(StringRes.sign_up_with_kakao, "sign_up_with_kakao")
        } else {
            binding.phoneLoginBtn.text = mApp.getLocalizedString(
                StringRes.login_with_phone_number,
                "login_with_phone_number"
            )
            binding.emailLoginBtn.text =
                if (websiteV2) mApp.getLocalizedString(
                    StringRes.login_with_email_otp,
                    "login_with_email_otp"
                ) else mApp.getLocalizedString(StringRes.login_with_email, "login_with_email")
            binding.fbBtn.text = mApp.getLocalizedString(
                StringRes.login_with_facebook,
                "login_with_facebook"
            )

        }
        binding.orContinueWithSeparator.text =
            mApp.getLocalizedString(StringRes.or_continue_with, "or_continue_with")
        binding.skipForNowBtn.text =
            mApp.getLocalizedString(StringRes.skip_for_now, "skip_for_now")

        binding.emailVerificationTitle.text =
            mApp.getLocalizedString(StringRes.email_verification, "email_verification")
        binding.kakaoBtnDesc.text =
            mApp.getLocalizedString(
                StringRes.we_couldn_t_confirm_your_email_through_kakao_login_to_continue_please_verify_your_email,
                "we_couldn_t_confirm_your_email_through_kakao_login_to_continue_please_verify_your_email"
            )
    }


    private fun setupTermsText() {

        val orgDomain = mSession.getOrgDomainName()!!
        val selectedSite =
            if (!orgDomain.startsWith("http")) "https://" + mSession.getOrgDomainName() else orgDomain

        val termsUrl = "$selectedSite/termsofuse?mobile"
        val privacyUrl = "$selectedSite/privacypolicy?mobile"

        val spannableText =
            SpannableString(getString(StringRes.by_continuing_you_agree_to_our_terms_of_service_and_privacy_policy))

        val termsClick = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val customTabs = AppUtils.getCustomTabLauncher(this@LoginActivity)

                // Without Custom Tabs support the page opens in the in-app WebviewActivity.
                if (customTabs != null) {
                    customTabs.launchUrl(this@LoginActivity, Uri.parse(termsUrl))
                } else {
                    val webIntent = Intent(this@LoginActivity, WebviewActivity::class.java)
                    webIntent.putExtra("TITLE", getString(StringRes.termsofuse))
                    webIntent.putExtra("URL", termsUrl)
                    startActivity(webIntent)
                }
            }
        }

        val privacyClick = object : ClickableSpan() {
            override fun onClick(textView: View) {

                val customTabs = AppUtils.getCustomTabLauncher(this@LoginActivity)

                if (customTabs != null) {
                    customTabs.launchUrl(this@LoginActivity, Uri.parse(privacyUrl))
                } else {
                    val webIntent = Intent(this@LoginActivity, WebviewActivity::class.java)
                    webIntent.putExtra("TITLE", getString(StringRes.privacypolicy))
                    webIntent.putExtra("URL", privacyUrl)
                    startActivity(webIntent)
                }
            }
        }

        // The click spans and the underline spans use the same ranges, 32–48 and 53–67, so each
        // tappable region is also the underlined one.
        spannableText.setSpan(termsClick, 32, 48, 0)
        spannableText.setSpan(privacyClick, 53, 67, 0)

        spannableText.setSpan(UnderlineSpan(), 32, 48, 0)
        spannableText.setSpan(UnderlineSpan(), 53, 67, 0)

        // ClickableSpan receives taps only when the TextView has LinkMovementMethod.
        binding.termsText.movementMethod =
            LinkMovementMethod.getInstance()
        binding.termsText.setText(
            spannableText, TextView.BufferType.SPANNABLE
        )
        binding.termsText.isSelected = true

        binding.otpTermsText.movementMethod =
            LinkMovementMethod.getInstance()
        // The same SpannableString and its spans are shared by both TextViews.
        binding.otpTermsText.setText(
            spannableText, TextView.BufferType.SPANNABLE
        )
        binding.otpTermsText.isSelected = true
    }

    private fun updateUi() {
        countryCode = mSession.getCountryCode()
        Log.d("country code", "setUI: country code is $countryCode")
        if (isLoggedIn) {
            updateUiFromSocialLogin()
        } else {
            if (isSignUp) {
                binding.emailLoginBtn.visibility = View.VISIBLE
                binding.googleBtn.visibility = View.VISIBLE
                binding.fbBtn.visibility = View.VISIBLE
                binding.phoneLoginBtn.visibility = View.GONE
                binding.mergedFlowLayout.visibility = View.GONE
                binding.signUpToggleLayout.visibility = View.VISIBLE
                binding.termsText.visibility = View.VISIBLE
                binding.viewMoreBtn.visibility = View.GONE
                binding.signUpToggleLabel.text = mApp.getLocalizedString(
                    StringRes.already_have_an_account,
                    "already_have_an_account"
                )
                binding.signUpToggleText.text =
                    mApp.getLocalizedString(StringRes.log_in_msg, "login")
                val params = binding.signUpToggleLayout.layoutParams as LinearLayoutCompat.LayoutParams
                params.setMargins(
                    0,
                    CommonUtility.dpToPx(8),
                    0,
                    0
                )
                binding.signUpToggleLayout.layoutParams = params
            } else if (mSession.hasPreviousLogin()) {
                binding.loginOptionsContainer.visibility = View.GONE
                binding.quickLoginContainer.visibility = View.VISIBLE
                // A single-click checkout pre-fills the quick-login phone field from the number
                // passed in.
                if (isSingleClickCheckout && !phoneNumber.isNullOrEmpty()) {
                    val extractedPhoneNumber = phoneNumber!!
                    // For "+919876543210" the picker is set to 91 and the field shows
                    // "9876543210".
                    if (extractedPhoneNumber.startsWith("+91")) {
                        // Set the country picker to +91
                        binding.countryCodePicker.setCountryForPhoneCode(
                            91
                        )
                        // Display only the digits without the +91
                        val noCode = extractedPhoneNumber.replace("+91", "")
                        binding.editProfilePhone.setText(noCode)
                    } else {
                        // The country code comes back with an optional "+", which is stripped
                        // before toInt; a value such as "+44" gives 44, and a non-numeric value
                        // would throw.
                        val userCountryCode =
                            AppUtils.getCountryCode(this, phoneNumber)!!
                        // Set the phone code (remove any '+' sign if present)
                        binding.countryCodePicker.setCountryForPhoneCode(
                            userCountryCode.replace("+", "").toInt()
                        )
                        // Show the number formatted for its country
                        val displayedPhone = formatPhoneNumber(phoneNumber!!)
                        binding.editProfilePhone.setText(displayedPhone)
                    }
                }
                // Social and email login buttons, laid out side by side
                var isFirstButton = true
                binding.composeView.apply {
                    setViewCompositionStrategy(
                        ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                    )
                    setContent {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 0.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if (googleLoginEnabled) {
                                GoogleLoginButton(
                                    Modifier.weight(1f).align(Alignment.CenterVertically),
                                    DrawableRes.ic_logo_google
                                ) { onGoogleLoginClicked() }
                                isFirstButton = false
                            }
                            if (fbLoginEnabled) {
                                if (!isFirstButton) {
                                    Spacer(modifier = Modifier.width(16.dp))
                                }
                                GoogleLoginButton(
                                    Modifier.weight(1f).align(Alignment.CenterVertically),
                                    DrawableRes.ic_logo_fb
                                ) { startFacebookLogin() }
                                isFirstButton = false
                            }
                            if (!isFirstButton) {
                                Spacer(modifier = Modifier.width(16.dp))
                            }
                            GoogleLoginButton(
                                Modifier.weight(1f).align(Alignment.CenterVertically),
                                DrawableRes.ic_email_new
                            ) { onEmailLoginAction() }
                        }
                    }
                }
                binding.tvMobileLoginTitle.text =
                    resources.getString(StringRes.welcome_back_msg)
                binding.tvMobileLoginTitle.setTextColor(
                    ContextCompat.getColor(
                        this,
                        ColorRes.black
                    )
                )
            } else {
                binding.loginOptionsContainer.visibility = View.VISIBLE
                binding.quickLoginContainer.visibility = View.GONE
                binding.termsText.visibility = View.GONE
                if (loginWithOtp) {
                    binding.phoneLoginBtn.visibility = View.VISIBLE
                    binding.emailLoginBtn.visibility = View.VISIBLE
                    binding.googleBtn.visibility = View.GONE
                    binding.fbBtn.visibility = View.GONE
                    if (!googleLoginEnabled && !fbLoginEnabled) {
                        binding.emailLoginBtn.visibility = View.VISIBLE
                        binding.mergedFlowLayout.visibility = View.GONE
                    } else {
                        binding.emailLoginBtn.visibility = View.GONE
                        binding.mergedFlowLayout.visibility = View.VISIBLE
                    }
                } else {
                    binding.phoneLoginBtn.visibility = View.GONE
                    binding.emailLoginBtn.visibility = View.VISIBLE
                    binding.googleBtn.visibility = View.VISIBLE
                    binding.fbBtn.visibility = View.VISIBLE
                    binding.mergedFlowLayout.visibility = View.GONE
                }

                // Show the "view more" button when the sign-up welcome screen is skipped
                val showWelcomeScreen =
                    mSessionUtility.getBoolean("skipSignUpWelcomeScreen", false)
                            && !resources.getBoolean(BoolRes.is_galridex_app)

                if (showWelcomeScreen) {
                    binding.viewMoreBtn.visibility = View.VISIBLE
                    binding.signUpToggleLayout.visibility = View.GONE
                } else {
                    binding.viewMoreBtn.visibility = View.GONE
                    binding.signUpToggleLayout.visibility = View.VISIBLE
                    val params = binding.signUpToggleLayout.layoutParams as LinearLayoutCompat.LayoutParams
                    params.setMargins(
                        0,
                        CommonUtility.dpToPx(8),
                        0,
                        CommonUtility.dpToPx(70)
                    )
                    binding.signUpToggleLayout.layoutParams = params
                    binding.signUpToggleLabel.text = mApp.getLocalizedString(
                        StringRes.signup_label,
                        "signup_label"
                    )
                    binding.signUpToggleText.text =
                        mApp.getLocalizedString(StringRes.signup_, "signup_")
                }
            }
            // Disabled providers are hidden after the branches above, so no branch can leave them
            // visible.
            if (!fbLoginEnabled) {
                binding.fbBtn.visibility = View.GONE
                binding.fbLoginAction.visibility = View.GONE
            }
            if (!googleLoginEnabled) {
                binding.googleBtn.visibility = View.GONE
                binding.googleLoginAction.visibility = View.GONE
            }
            if (!kakaoLoginEnabled) {
                binding.kakaoBtn.visibility = View.GONE
            }


            // Labels are set before the suggest-login block so the suggestion text below overrides
            // the email button label.
            updateLabelTexts()

            if (isSuggestLogin && !isSignUp) {
                binding.emailLoginBtn.text = mApp.getLocalizedString(
                    StringRes.login_with_email_otp, "login_with_email_otp"
                )
                // Each suggest type hides the matching regular provider button so it is not shown
                // twice next to the suggestion.
                if (suggestType.equals("emailOtp")) {
                    binding.suggestionMessage.text = mApp.getLocalizedString(
                        StringRes.suggest_email_otp_login, "suggest_email_otp_login"
                    )
                    binding.suggestionGoogleLogin.text = mApp.getLocalizedString(
                        StringRes.login_with_google, "login_with_google"
                    )
                    binding.suggestionGoogleLogin.icon =
                        getDrawable(DrawableRes.ic_logo_google)
                    binding.googleBtn.visibility = View.GONE
                    binding.suggestModuleContainer.visibility = View.VISIBLE
                } else if (suggestType.equals("google")) {
                    binding.suggestionMessage.text = mApp.getLocalizedString(
                        StringRes.suggest_google_login, "suggest_google_login"
                    )
                    binding.suggestionGoogleLogin.text = mApp.getLocalizedString(
                        StringRes.login_with_google, "login_with_google"
                    )
                    binding.suggestionGoogleLogin.icon =
                        getDrawable(DrawableRes.ic_logo_google)
                    binding.googleBtn.visibility = View.GONE
                    binding.suggestModuleContainer.visibility = View.VISIBLE
                } else if (suggestType.equals("fb")) {
                    binding.suggestionMessage.text = mApp.getLocalizedString(
                        StringRes.suggest_fb_login, "suggest_fb_login"
                    )
                    binding.suggestionGoogleLogin.text = mApp.getLocalizedString(
                        StringRes.login_with_facebook, "login_with_facebook"
                    )
                    binding.suggestionGoogleLogin.icon =
                        getDrawable(DrawableRes.ic_logo_fb)
                    binding.fbBtn.visibility = View.GONE
                    binding.suggestModuleContainer.visibility = View.VISIBLE
                } else {
                    binding.suggestModuleContainer.visibility = View.GONE
                }
            } else {
                binding.suggestModuleContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Switches to the single email-or-phone input: every option button is hidden and only the
     * continue flow, icons and OTP terms remain.
     */
    private fun updateUiFromSocialLogin() {
        binding.btnLoginPhoneNumberNext.text = resources.getString(StringRes.continue_btn)
        if (mSessionUtility.getCountryCode() != "IN") {
            binding.etEmailOrPhone.hint =
                mApp.resources.getString(StringRes.enter_email_hint)
        }
        // In post-payment the input is pre-filled and locked, with the phone for IN users and the
        // email for everyone else.
        if (isPostPayment && mSessionUtility.getCountryCode() == "IN") {
            binding.etEmailOrPhone.setText("$phoneNumber")
            binding.etEmailOrPhone.isEnabled = false
        } else if (isPostPayment) {
            binding.etEmailOrPhone.setText("$emailId")
            binding.etEmailOrPhone.isEnabled = false
        }
        binding.tvMobileLoginTitle.text =
            mApp.getLocalizedString(StringRes.signup_login_access, "signup_login_access")

        binding.tvMobileLoginTitle.visibility = View.VISIBLE
        binding.bannerImage.visibility = View.GONE
        binding.appLogo.visibility = View.VISIBLE
        binding.btnLoginPhoneNumberNext.visibility = View.VISIBLE
        binding.emailLoginBtn.visibility = View.GONE
        binding.googleBtn.visibility = View.GONE
        binding.fbBtn.visibility = View.GONE
        binding.phoneLoginBtn.visibility = View.GONE
        binding.dividerLayout.visibility = View.GONE
        binding.viewMoreBtn.visibility = View.GONE
        binding.signUpToggleAltBtn.visibility = View.GONE
        binding.signUpToggleLayout.visibility = View.GONE
        if (!fbLoginEnabled) {
            binding.fbBtn.visibility = View.GONE
            binding.fbLoginAction.visibility = View.GONE
        }
        if (!googleLoginEnabled) {
            binding.googleBtn.visibility = View.GONE
            binding.googleLoginAction.visibility = View.GONE
        }
        if (!kakaoLoginEnabled) {
            binding.kakaoBtn.visibility = View.GONE
        }
        binding.suggestModuleContainer.visibility = View.GONE
        binding.googleLoginIcon.visibility = View.VISIBLE
        binding.otpTermsText.visibility = View.VISIBLE
        binding.termsText.visibility = View.GONE
        val mergedSignUpFlow =
            mSessionUtility.getBoolean("skipSignUpWelcomeScreen", false)
        // Skip-and-clear is offered only in the merged sign-up flow, outside the is_galridex_app
        // build and outside post-payment.
        if (mergedSignUpFlow && !resources.getBoolean(BoolRes.is_galridex_app)
            && !isPostPayment
        ) {
            binding.skipAndClear.visibility = View.VISIBLE
        } else {
            binding.skipAndClear.visibility = View.GONE
        }
        binding.mergedFlowLayout.visibility = View.GONE
        binding.quickLoginContainer.visibility = View.VISIBLE
    }

    /**
     * Restarts this activity with the same intent flipped between login and sign-up.
     */
    private fun switchSignUpMode(isSignUp: Boolean) {
        if (isSignUp) {
            AnalyticsTracker.trackEvent(EventNames.switchToSignUp)
        } else {
            AnalyticsTracker.trackEvent(EventNames.switchToLogin)
        }
        val restartIntent = intent
        // An empty ERROR_MESSAGE is ignored by checkErrorMessage, so the restarted screen does not
        // show the old error again.
        restartIntent.putExtra("ERROR_MESSAGE", "")
        restartIntent.putExtra("IS_SIGN_UP", isSignUp)
        // IS_FIRST flips on every switch, so the slide direction alternates: the first switch
        // slides forward and the next one slides back.
        restartIntent.putExtra("IS_FIRST", !isFirst)
        finish()
        startActivity(restartIntent)
        // isFirst still holds this instance's value, so the animation follows the old state and
        // not the flipped extra.
        if (isFirst) overridePendingTransition(
            AnimRes.slide_in,
            AnimRes.slide_out
        )
        else overridePendingTransition(
            AnimRes.reverse_slide_in,
            AnimRes.reverse_slide_out
        )
    }

    /**
     * The caller must pass the full number with its country prefix, for example "+91" followed by
     * the digits.
     */
    private fun sendPhoneOtp(phoneNumber: String) {
        viewModel.processIntent(
            VerifyContract.ProfileUpdateRequest(
                phoneNumber,
                "2fef22ca-d160-41fb-bed3-a2676775ef91",
                true,
                false
            )
        )
    }


    private fun setupListeners() {
        binding.btnLoginPhoneNumberNext.setSafeOnClickListener { onContinueClicked() }
        binding.editProfilePhone.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Resetting only while the title is hidden keeps the error cleared and the title
                // back from the first keystroke after an error.
                if (binding.tvMobileLoginTitle.visibility == View.VISIBLE) return
                binding.tvMobileLoginTitle.visibility = View.VISIBLE
                binding.tvMobileLoginError.visibility = View.GONE
            }
        })
        binding.signUpLink.setOnClickListener { switchSignUpMode(true) }
        binding.skipBtn.setOnClickListener {
            AnalyticsTracker.trackEvent(EventNames.skipLogin)
            navigateToHome()
        }
        binding.skipAndClear.setOnClickListener {
            AnalyticsTracker.trackEvent(EventNames.skipLogin)
            // Skip-and-clear empties the stored skip-login data before going home; the other skip
            // buttons keep it.
            mSession.setSkipLoginData("")
            navigateToHome()
        }
        // Icon and button taps forward to the hidden action views, so each provider has one
        // handler.
        binding.googleLoginIcon.setOnClickListener { binding.googleLoginAction.performClick() }
        binding.suggestionGoogleLogin.setOnClickListener {
            // Both "emailOtp" and "google" suggestions start Google login; "fb" starts Facebook.
            if (suggestType.equals("emailOtp") || suggestType.equals("google")) {
                binding.googleLoginAction.performClick()
            } else if (suggestType.equals("fb")) {
                binding.fbLoginAction.performClick()
            }
        }
        binding.kakaoBtn.setOnClickListener {
            // loginGroup must be "kakao" before the browser opens, or onNewIntent will ignore the
            // returned code.
            loginGroup = "kakao"
            startKakaoLogin()
        }
        binding.googleBtn.setOnClickListener { binding.googleLoginAction.performClick() }
        binding.googleLoginAction.setOnClickListener { onGoogleLoginClicked() }
        binding.skipForNowBtn.setOnClickListener {
            AnalyticsTracker.trackEvent(EventNames.skipLogin)
            navigateToHome()
        }
        binding.fbBtn.setOnClickListener { binding.fbLoginAction.performClick() }
        binding.fbLoginAction.setOnClickListener { startFacebookLogin() }
        binding.emailLoginBtn.setOnClickListener { binding.emailLoginAction.performClick() }
        binding.emailLoginAction.setOnClickListener { onEmailLoginAction() }
        binding.phoneLoginBtn.setOnClickListener { onPhoneLoginClicked() }
        binding.signUpBtn.setOnClickListener { switchSignUpMode(true) }
        // The toggle switches to the opposite of the current mode, while signUpLink and signUpBtn
        // always switch to sign-up.
        binding.signUpToggleLayout.setOnClickListener { switchSignUpMode(!isSignUp) }
        binding.signUpToggleAltBtn.setOnClickListener { switchSignUpMode(!isSignUp) }
    }

    private fun onContinueClicked() {
        // Outside post-payment, any earlier session credentials are wiped before a new OTP round
        // starts.
        if (!isPostPayment) {
            mApp.setSessionAuthToken("")
            mApp.setSessionAuthToken("")
            mApp.setUserName("")
        }
        if (isLoggedIn) {
            val inputType = detectInputType(binding.etEmailOrPhone.text.toString())
            phoneOrEmailType = inputType
            if (inputType != null) {
                // Phone entry is accepted only for users whose country code is "IN"; everyone else
                // must enter an email.
                if (inputType == "phone" && countryCode != "IN") {
                    CommonUtility.showLongToast("Please enter a valid email")
                    return
                }
                if (phoneOrEmailType == "phone") {
                    // The stored number always carries "+91" once, whatever prefix was typed;
                    // "9876543210" and "+919876543210" both become "+919876543210".
                    phoneNumber = "+91" + binding.etEmailOrPhone.text.toString().trim()
                        .removePrefix("+91").let { if (it.length > 10) it.removePrefix("91") else it }
                    viewModel.processIntent(
                        VerifyContract.ProfileUpdateRequest(
                            phoneNumber,
                            "2fef22ca-d160-41fb-bed3-a2676775ef91",
                            true,
                            false,
                            otp = true
                        )
                    )
                } else if (isPostPayment && countryCode != "IN"
                    && mSessionUtility.isDirectSignUpEnabled()
                ) {
                    startActivity(
                        Intent(this, CreateNewAccountActivity::class.java)
                            .putExtras(intent.extras ?: Bundle())
                            .putExtra("INPUT_TYPE", phoneOrEmailType)
                    )
                } else if (isPostPayment && countryCode != "IN"
                    && !mSessionUtility.isDirectSignUpEnabled()
                ) {
                    startActivity(
                        Intent(this, EmailPhoneLoginActivity::class.java)
                            .putExtras(intent.extras ?: Bundle())
                            .putExtra("IS_EMAIL_LOGIN", true)
                            .putExtra("EMAIL_ID", emailId)
                            .putExtra("INPUT_TYPE", phoneOrEmailType)
                    )
                } else {
                    viewModel.processIntent(
                        VerifyContract.ProfileUpdateRequest(
                            null,
                            "2fef22ca-d160-41fb-bed3-a2676775ef91",
                            true,
                            false,
                            email = binding.etEmailOrPhone.text.toString().trim(),
                            otp = true
                        )
                    )
                }
            } else if (countryCode == "IN") {
                Toast.makeText(this, "Please enter a valid email or phone number", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_SHORT).show()
            }
        } else {
            val phone = binding.editProfilePhone.text.toString()
            if (phone.isEmpty()) {
                CommonUtility.showToast(
                    mApp.getLocalizedString(
                        StringRes.please_enter_your_mobile_number,
                        "please_enter_your_mobile_number"
                    )
                )
                return
            }
            // Numbers shorter than 5 digits are rejected before any request is sent.
            if (phone.length < 5) {
                CommonUtility.showToast(
                    mApp.getLocalizedString(
                        StringRes.please_enter_a_valid_mobile_number,
                        "please_enter_a_valid_mobile_number"
                    )
                )
                return
            }
            // phoneNumber keeps the full number with its country prefix so renderVerify can hand
            // it on to the OTP screen.
            phoneNumber = binding.countryCodePicker.selectedCountryCodeWithPlus + binding.editProfilePhone.text
            sendPhoneOtp(binding.countryCodePicker.selectedCountryCodeWithPlus + binding.editProfilePhone.text)
        }
    }

    // region State rendering

    override fun renderViewState(viewState: LoginViewState) {
        // Each section returns true when it has navigated away and rendering must stop
        if (renderNavigation(viewState.loginResult)) return
        if (renderNavigationSecondary(viewState.registerResult)) return
        if (renderMessages(viewState.signUpResult)) return
        if (renderLoginResult(viewState.socialLoginResult)) return
        if (renderSocialResult(viewState.socialAuthResult)) return
        if (renderVerify(viewState.verifyResult)) return
        renderProfile(viewState.profileSignUpResult)
    }

    private fun renderNavigation(state: NavigationState?): Boolean {
        when (state) {
            is NavigationState.Success -> {
                binding.progressLayout.progressContainer.visibility = View.GONE
                val model = Gson().fromJson(state.data, UserModel::class.java)
                if (model != null) {
                    mSessionUtility.setLoginToken(model.loginToken)
                    mSessionUtility.setUserProfile(state.data)
                    AnalyticsTracker.onUserLoggedIn()
                    if (!isSignUp) mSessionUtility.setFreshLogin(true)
                    // signUp == false on a unified-login session means the profile is not
                    // finished; Indian users go to phone verification and everyone else goes to
                    // custom fields, and rendering stops in both cases.
                    if (model.signUp == false && isLoggedIn) {
                        mSessionUtility.setProfileComplete(false)
                        if (mSessionUtility.getCountryCode() == "IN") {
                            userObject.put("phoneOTPLoginUnverified", true)
                            startActivity(
                                Intent(this, EmailPhoneLoginActivity::class.java)
                                    .putExtras(intent.extras ?: Bundle()).putExtras(intent)
                                    .putExtra("USER_OBJ", userObject.toString())
                                    .putExtra("IS_SOCIAL_LOGIN", true)
                                    .putExtra("UPDATE_PROFILE", true)
                                    .putExtra(
                                        "PHONE_NUMBER",
                                        userObject.optString("phone", "")
                                    )
                                    .putExtra("SIGN_UP_FIELD_REQUIRED", true)
                            )
                            return true
                        }
                        startActivity(
                            Intent(this, CustomFieldsActivity::class.java)
                                .putExtras(intent.extras ?: Bundle()).putExtras(intent)
                                .putExtra("USER_OBJ", userObject.toString())
                                .putExtra("SIGN_UP_FIELD_REQUIRED", true)
                        )
                        return true
                    }
                    // finish() only schedules the close, so the analytics, download-folder cleanup
                    // and navigation below still run in this call.
                    finish()
                    if (mApp.isAnalyticsEnabled()) {
                        Analytics.with(this)
                            .identify(
                                mApp.getUserId(),
                                Traits().putEmail(mSessionUtility.getEmail())
                                    .putName(mSessionUtility.getUserField("fname"))
                                    .putPhone(mSessionUtility.getUserField("phone")).putCreatedAt(
                                        AppUtils.formatDate(
                                            System.currentTimeMillis(),
                                            "dd/MM/yyyy hh:mm aaa"
                                        )
                                    ), null
                            )
                        Analytics.with(this).track(
                            "user_sign_in",
                            Properties().putValue("userId", mApp.getUserId())
                                .putValue(
                                    "createdAt",
                                    AppUtils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa")
                                )
                                .putValue(
                                    "deviceCategory",
                                    mSessionUtility.getString("device_category")
                                )
                                .putValue("deviceType", "Android")
                        )
                    }
                    if (mSessionUtility.getDownloadPath("").isEmpty()) {
                        var defaultPath = CourseStorage.getStorageRoot(this)!!
                        // Downloads live under a hidden ".Download" folder; a path such as
                        // "/storage/Download" becomes "/storage/.Download", and a path that
                        // already has ".Download" is left alone.
                        if (!defaultPath.contains(".Download")) {
                            defaultPath =
                                defaultPath.replace("Download", ".Download")
                        }
                        val userPath = "$defaultPath/${mApp.getUserId()}"
                        val txtFile = File(userPath)
                        // The base path is recorded and marked updated only when an existing
                        // per-user folder was actually deleted; if there is no folder or deletion
                        // fails, the setting stays empty and this branch runs again on the next
                        // login.
                        if (txtFile.exists() && AppUtils.deleteDirectory(txtFile)) {
                            mSessionUtility.saveCoursePath(defaultPath, "")
                            mSessionUtility.markDownloadPathUpdated()
                        }
                    } else {
                        val limit = CourseStorage.getMaxDownloadFolders(mSessionUtility)
                        var userPath = mSessionUtility.getDownloadPath("")
                        // The user id is appended unless the stored base path already contains it,
                        // so the check always targets the per-user folder.
                        if (!userPath.contains(mApp.getUserId()))
                            userPath = "${mSessionUtility.getDownloadPath("")}/${mApp.getUserId()}"
                        val txtFile = File(userPath)
                        // The whole per-user folder is deleted once it holds more course folders
                        // than the limit; with a limit of 10, eleven second-level folders remove
                        // everything.
                        if (txtFile.exists() && countDownloadSubfolders(txtFile) > limit) {
                            AppUtils.deleteDirectory(txtFile)
                        }
                    }
                    if (isLiveSessionFlow) {
                        val showBottomSheet: Boolean
                        // The bottom sheet is shown only for a live-session source that carried an
                        // email; if the signed-in email differs from that email, the post-payment
                        // screen takes over instead of the landing page.
                        if (intent.hasExtra("EMAIL_ID") && intent.getStringExtra("source")
                                .equals("livesession")
                        ) {
                            val emailExtra = intent.getStringExtra("EMAIL_ID")
                            if (mSessionUtility.getEmail() != emailExtra) {
                                val postPaymentIntent =
                                    Intent(this, LiveSessionsPostPaymentActivity::class.java)
                                        .putExtras(intent.extras ?: Bundle())
                                postPaymentIntent.putExtra("show_bottom_sheet", true)
                                startActivity(postPaymentIntent)
                                finish()
                                return true
                            }
                            showBottomSheet = true
                        } else {
                            showBottomSheet = false
                        }
                        val landingIntent =
                            Intent(this, LiveSessionsLandingPageActivity::class.java)
                        // CLEAR_TOP with NEW_TASK brings the landing page forward and drops the
                        // activities above it, so back navigation does not return to login.
                        landingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        landingIntent.putExtra("ITEM_ID", intent.getStringExtra("sourceId"))
                        if (showBottomSheet) {
                            landingIntent.putExtra("show_bottom_sheet", true)
                            landingIntent.putExtra("ORDER_ID", intent.getStringExtra("ORDER_ID"))
                        } else {
                            landingIntent.putExtra("trigger_registration", true)
                        }
                        startActivity(landingIntent)
                        finish()
                    } else if (courseWebUrl != null) {
                        val webIntent = AppUtils.getCourseWebIntent(this)
                        webIntent.putExtra("COURSE_WEB_URL", courseWebUrl)
                        startActivity(webIntent)
                    } else if (cartReady == "true") {
                        startActivity(Intent(this, BillingDetailsActivity::class.java))
                        finish()
                    } else if (bookEntityFlag) {
                        finish()
                    } else navigateToHome()
                }
            }
            is NavigationState.Error -> {
                binding.progressLayout.progressContainer.visibility = View.GONE
            }
            is NavigationState.Loading -> {
                binding.progressLayout.progressContainer.visibility = View.VISIBLE
            }
            null -> {}
        }
        return false
    }

    private fun renderNavigationSecondary(state: NavigationState?): Boolean {
        when (state) {
            is NavigationState.Success -> {
                binding.progressLayout.progressContainer.visibility = View.GONE
                val model = Gson().fromJson(state.data, UserModel::class.java)
                if (model != null) {
                    mSessionUtility.setLoginToken(model.loginToken)
                    mSessionUtility.setUserProfile(state.data)
                    AnalyticsTracker.onUserLoggedIn()
                    // An unfinished profile outside profile-exempt countries marks the update
                    // pending; only non-IN users are sent to custom fields here, but rendering
                    // stops either way.
                    if (model.signUp == false
                        && !AppUtils.isCountryProfileExempt(this, mSessionUtility.getCountryCode())
                    ) {
                        mSessionUtility.setProfileUpdatePending(true)
                        mSessionUtility.setProfileComplete(false)
                        if (userObject == null) {
                            userObject = JSONObject()
                        }
                        userObject.put("fname", model.fname)
                        if (mSessionUtility.getCountryCode() != "IN") {
                            startActivity(
                                Intent(this, CustomFieldsActivity::class.java)
                                    .putExtras(intent.extras ?: Bundle()).putExtra(
                                        "UPDATE_PROFILE", true
                                    ).putExtra("USER_OBJ", userObject.toString())
                                    .putExtra("SIGN_UP_FIELD_REQUIRED", true)
                            )
                        }
                        return true
                    }
                    if (isLoggedIn && triggerRegistration) {
                        mSessionUtility.setProfileComplete(true)
                        val isLiveSessionCheckOutFlow = intent.hasExtra("ORDER_ID")
                        val landingIntent =
                            Intent(this, LiveSessionsLandingPageActivity::class.java)
                        landingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        landingIntent.putExtra("ITEM_ID", intent.getStringExtra("sourceId"))
                        if (isLiveSessionCheckOutFlow) {
                            landingIntent.putExtra("show_bottom_sheet", true)
                            landingIntent.putExtra("ORDER_ID", intent.getStringExtra("ORDER_ID"))
                        } else {
                            landingIntent.putExtra("trigger_registration", true)
                        }
                        startActivity(landingIntent)
                        finish()
                        return true
                    }
                    val homeIntent = Intent(this, HomeActivity::class.java)
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    homeIntent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                    if (goToTab.isNullOrEmpty()) {
                        if (mSessionUtility.isCustomHomeTab()) homeIntent.putExtra(
                            "GO_TO_TAB",
                            AppUtils.getDefaultLibraryTab(this)
                        )
                        else if (mSessionUtility.isStoreHomeTab()) homeIntent.putExtra("GO_TO_TAB", "STORE")
                        else homeIntent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
                    } else {
                        homeIntent.putExtra("GO_TO_TAB", goToTab)
                    }
                    // Pending order and item ids are cleared before going home so a later screen
                    // does not resume that checkout.
                    mSessionUtility.setPendingOrderId(null)
                    mSessionUtility.setPendingItemId(null)
                    startActivity(homeIntent)
                    finish()
                }
            }
            is NavigationState.Error -> {
                binding.progressLayout.progressContainer.visibility = View.GONE
            }
            is NavigationState.Loading -> {
                binding.progressLayout.progressContainer.visibility = View.VISIBLE
            }
            null -> {}
        }
        return false
    }

    // endregion

    // region Message rendering

    private fun renderMessages(state: SignUpState?): Boolean {
        when (state) {
            is SignUpState.Success -> {
                // On sign-up success after a social sign-up, the same provider credentials are
                // sent again as a login request to get a session.
                if (!state.message.isNullOrEmpty() && isSocialLogin) {
                    viewModel.processIntent(
                        VerifyContract.SocialLoginRequest(
                            loginGroup,
                            fbUserId,
                            if (!kakaoAccessToken.isNullOrEmpty()) kakaoAccessToken else fbAccessToken,
                            googleIdToken,
                            authCode
                        )
                    )
                }
            }
            is SignUpState.Loading -> {
                binding.progressLayout.progressContainer.visibility = View.VISIBLE
            }
            is SignUpState.Error -> {
                binding.progressLayout.progressContainer.visibility = View.GONE
                CommonUtility.showToast(
                    if (!state.error.message.isNullOrEmpty()) state.error.message else mApp.getLocalizedString(
                        StringRes.somethingwentwrong,
                        "somethingwentwrong"
                    )
                )
            }
            null -> {}
        }
        return false
    }

    // endregion

    // region Login result rendering

    private fun renderLoginResult(state: SocialLoginState?): Boolean {
        when (state) {
            is SocialLoginState.Error -> {
                binding.progressLayout.progressContainer.visibility = View.GONE
                // A 403 on a Kakao login swaps the Kakao button for the email verification block
                // instead of showing a toast, so the user can verify an email that Kakao did not
                // confirm.
                if (loginGroup.equals("kakao") && state.error.code == 403) {
                    binding.kakaoBtn.visibility = View.GONE
                    binding.emailVerificationContainer.visibility = View.VISIBLE
                } else {
                    CommonUtility.showToast(
                        if (!state.error.message.isNullOrEmpty()) state.error.message else mApp.getLocalizedString(
                            StringRes.somethingwentwrong,
                            "somethingwentwrong"
                        )
                    )
                }
            }
            is SocialLoginState.Loading -> {
                binding.progressLayout.progressContainer.visibility = View.VISIBLE
            }
            is SocialLoginState.Success -> {
                // Once the server answers, later screens are told this is no longer a post-payment
                // flow.
                isPostPayment = false
                val loginModel = Gson().fromJson(state.data, LoginModel::class.java)

                if (loginModel != null) {
                    if (loginModel.newUser == true) {
                        isSocialLogin = true
                        if (userObject == null) {
                            userObject = JSONObject()
                        }
                        userObject.put("type", loginGroup)
                        userObject.put(
                            "email",
                            "${mSessionUtility.getOrgId()}-${loginModel.email}"
                        )
                        userObject.put("fname", loginModel.fname)
                        userObject.put("group", loginGroup)
                        val phone = loginModel.phone
                        if (phone != null) {
                            // A phone shorter than 5 characters leaves the "phone" key out, while
                            // a null phone stores an empty string; for example "123" is dropped
                            // and null becomes "".
                            if (phone.length >= 5) userObject.put("phone", phone)
                        } else userObject.put("phone", "")
                        userObject.put("password", "")
                        userObject.put("googleIdToken", googleIdToken)
                        userObject.put("authCode", authCode)
                        userObject.put("IS_SIGN_UP", true)
                        if (mSession.getCountryCode() == "IN") {
                            binding.progressLayout.progressContainer.visibility =
                                View.GONE
                            userObject.put("phoneOTPLoginUnverified", loginModel.phoneOtpLoginUnverified)
                            startActivity(
                                Intent(this, EmailPhoneLoginActivity::class.java)
                                    .putExtras(intent.extras ?: Bundle())
                                    .putExtra("IS_SOCIAL_LOGIN", true)
                                    .putExtra("IS_VERIFY_PHONE", false)
                                    .putExtra("IS_LOGIN_PHONE_V2", true).putExtras(intent)
                                    .putExtra("USER_OBJ", userObject.toString())
                                    .putExtra("IS_SIGN_UP", true).putExtra("IS_POST_PAYMENT", false)
                            )
                            return true
                        }
                        if (AppUtils.isCountryProfileExempt(this, mSessionUtility.getCountryCode())) {
                            viewModel.processIntent(
                                VerifyContract.SignUpRequest(
                                    SignUpRequestBuilder.build(
                                        userObject,
                                        intent
                                    ).toString()
                                )
                            )
                            return true
                        }
                        startActivity(
                            Intent(this, CustomFieldsActivity::class.java)
                                .putExtras(intent.extras ?: Bundle()).putExtra(
                                    "IS_SOCIAL_LOGIN", true
                                ).putExtras(intent).putExtra("USER_OBJ", userObject.toString())
                                .putExtra("IS_POST_PAYMENT", false).putExtra("IS_SIGN_UP", true)
                        )
                        return true
                    }
                    if (!loginGroup.isNullOrEmpty()) mSessionUtility.setLoginGroup(
                        loginGroup
                    )
                    mSessionUtility.saveLoginDetails(
                        loginModel.userEmail,
                        loginGroup,
                        loginModel.phone,
                        "",
                        loginModel.authToken,
                        loginModel.sessionId
                    )
                    mSessionUtility.setLastLoginEmail(loginModel.userEmail)
                    mApp.setUserId(loginModel.userId)
                    mApp.setSessionAuthToken(loginModel.authToken)
                    mApp.setUserName(loginModel.userName)
                    mApp.setUserType(loginModel.userType)

                    val responseJson = JSONObject(state.data)

                    if (responseJson.has("downloadedCourses")) {
                        val downloadedCourses = responseJson.getJSONArray("downloadedCourses")
                        mSessionUtility.saveDownloadedCourses(downloadedCourses.toString())
                    }
                    // phoneOtpLoginUnverified must be present in every login response that reaches
                    // this point; the !! throws a NullPointerException when the field is missing
                    // or null.
                    val phoneUnverified = loginModel.phoneOtpLoginUnverified!!
                    if (phoneUnverified && mSession.getCountryCode() == "IN") {
                        binding.progressLayout.progressContainer.visibility =
                            View.GONE
                        val unverifiedUser = JSONObject()
                        unverifiedUser.put("type", loginGroup)
                        unverifiedUser.put("email", loginModel.userEmail)
                        unverifiedUser.put("fname", loginModel.fname)
                        unverifiedUser.put("group", loginGroup)
                        val phone = loginModel.phone
                        if (phone != null) {
                            if (phone.length >= 5) unverifiedUser.put("phone", phone)
                        } else unverifiedUser.put("phone", "")
                        unverifiedUser.put("password", "")
                        unverifiedUser.put("phoneOTPLoginUnverified", loginModel.phoneOtpLoginUnverified!!)
                        mSessionUtility.setProfileComplete(false)
                        startActivity(
                            Intent(this, EmailPhoneLoginActivity::class.java)
                                .putExtras(intent.extras ?: Bundle())
                                .putExtra("IS_SOCIAL_LOGIN", true)
                                .putExtra("IS_VERIFY_PHONE", false)
                                .putExtra("UPDATE_PROFILE", true).putExtra(
                                    "PHONE_NUMBER", unverifiedUser.optString("phone", "")
                                ).putExtras(intent).putExtra("USER_OBJ", unverifiedUser.toString())
                                .putExtra("IS_SIGN_UP", false).putExtra("IS_POST_PAYMENT", false)
                        )
                        return true
                    }
                    if (!loginModel.phoneOtpLoginUnverified!!) {
                        userObject.put("type", loginGroup)
                        userObject.put("email", loginModel.userEmail)
                        userObject.put("fname", loginModel.fname)
                        userObject.put("group", loginGroup)
                        val phone = loginModel.phone
                        if (phone != null) {
                            if (phone.length >= 5) userObject.put("phone", phone)
                        } else userObject.put("phone", "")
                        userObject.put("password", "")
                        userObject.put("phoneOTPLoginUnverified", loginModel.phoneOtpLoginUnverified!!)
                    }
                    launchSignUpFlow()
                    viewModel.processIntent(VerifyContract.Proceed)
                }
            }
            null -> {}
        }
        return false
    }

    // endregion

    // Cleans up offline data in the background after login
    private fun launchSignUpFlow() {
        // The scope is not tied to the activity lifecycle, so the cleanup keeps running after this
        // screen finishes.
        CoroutineScope(Dispatchers.IO).launch {
            AppUtils.cleanDownloadDirectory(mSessionUtility.getOfflineDataPath())
        }
    }

    // region Social result rendering

    private fun renderSocialResult(state: SocialLoginState?): Boolean {
        when (state) {
            is SocialLoginState.Success -> {
                binding.progressLayout.progressContainer.visibility = View.GONE
                val loginModel = Gson().fromJson(state.data, LoginModel::class.java)
                if (loginModel != null) {
                    // When the org's primary field is phone, a new social user goes to phone
                    // collection with the provider tokens packed into USER_OBJ, before any profile
                    // or sign-up checks.
                    if (primaryFieldPhone && loginModel.newUser == true) {
                        isSocialLogin = true
                        val signUpUser = JSONObject()
                        signUpUser.put("type", loginGroup)
                        signUpUser.put(
                            "email",
                            "${mSessionUtility.getOrgId()}-${loginModel.email}"
                        )
                        signUpUser.put("fname", loginModel.fname)
                        signUpUser.put("group", loginGroup)
                        val phone = loginModel.phone
                        if (phone != null) {
                            if (phone.length >= 5) signUpUser.put("phone", phone)
                        } else signUpUser.put("phone", "")
                        signUpUser.put("password", "")
                        signUpUser.put("googleIdToken", googleIdToken)
                        signUpUser.put("authCode", authCode)
                        signUpUser.put("IS_SIGN_UP", true)
                        signUpUser.put("phoneOTPLoginUnverified", loginModel.phoneOtpLoginUnverified)
                        if (loginGroup.equals("kakao")) {
                            kakaoAccessToken = loginModel.accessToken
                            signUpUser.put("accessToken", kakaoAccessToken)
                        } else if (intent.getStringExtra("group") == "fb") {
                            signUpUser.put("accessToken", fbAccessToken)
                            signUpUser.put("userID", fbUserId)
                        } else {
                            signUpUser.put("id_token", googleIdToken)
                            signUpUser.put("auth_code", authCode)
                        }
                        startActivity(
                            Intent(this, EmailPhoneLoginActivity::class.java)
                                .putExtras(intent.extras ?: Bundle())
                                .putExtra("IS_SIGN_UP", true).putExtra("IS_SOCIAL_LOGIN", true)
                                .putExtra("IS_VERIFY_PHONE", false).putExtras(intent)
                                .putExtra("USER_OBJ", signUpUser.toString())
                        )
                        return true
                    }
                    if (loginModel.newUser == true) {
                        val orgJson = mSessionUtility.getConfigObject()
                        val orgModel = Gson().fromJson(orgJson.toString(), OrgModel::class.java)
                        val requiredFields =
                            orgModel?.userProfileFields?.filter { it.required == true }
                        // Profile completion runs when the org has required profile fields or
                        // profile completion is on, but never in the live-session flow, which goes
                        // straight to social sign-up instead.
                        if ((requiredFields != null && requiredFields.isNotEmpty()
                                    || mSessionUtility.isProfileCompletionRequired()) && !isLiveSessionFlow
                        ) {
                            val customFieldsIntent = Intent(this, CustomFieldsActivity::class.java)
                            customFieldsIntent.putExtra("IS_SOCIAL_LOGIN", true)
                            customFieldsIntent.putExtra("IS_SIGN_UP", true)
                            // CLEAR_TASK removes this screen and everything under it, so back from
                            // custom fields cannot return to login.
                            customFieldsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            customFieldsIntent.putExtra("group", loginGroup)
                            customFieldsIntent.putExtra("FNAME", loginModel.fname)
                            customFieldsIntent.putExtra("EMAIL_ID", loginModel.email)
                            if (loginGroup == "fb") {
                                customFieldsIntent.putExtra("userID", fbUserId)
                                customFieldsIntent.putExtra("accessToken", fbAccessToken)
                            } else if (loginGroup == "kakao") {
                                customFieldsIntent.putExtra("accessToken", kakaoAccessToken)
                            } else {
                                customFieldsIntent.putExtra("id_token", googleIdToken)
                                customFieldsIntent.putExtra("auth_code", authCode)
                            }
                            startActivity(customFieldsIntent)
                            finish()
                            return true
                        }
                        isSocialLogin = true
                        val signUpUser = JSONObject()
                        signUpUser.put("type", loginGroup)
                        signUpUser.put(
                            "email",
                            "${mSessionUtility.getOrgId()}-${loginModel.email}"
                        )
                        signUpUser.put("fname", loginModel.fname)
                        signUpUser.put("group", loginGroup)
                        if (loginGroup.equals("kakao")) {
                            kakaoAccessToken = loginModel.accessToken
                            signUpUser.put("accessToken", kakaoAccessToken)
                        } else if (intent.getStringExtra("group") == "fb") {
                            signUpUser.put("accessToken", fbAccessToken)
                            signUpUser.put("userID", fbUserId)
                        } else {
                            signUpUser.put("id_token", googleIdToken)
                            signUpUser.put("auth_code", authCode)
                        }
                        viewModel.processIntent(
                            VerifyContract.SocialSignUpRequest(
                                SignUpRequestBuilder.build(signUpUser, intent).toString()
                            )
                        )
                        return true
                    }
                    // Success analytics are sent only when this result is not part of a social
                    // sign-up.
                    if (!isSocialLogin) {
                        if (loginGroup.equals("google")) {
                            AnalyticsTracker.trackLoginSuccess(
                                AnalyticsTracker.googleLoginMethod,
                                if (isSignUp) "sign_up" else null
                            )
                        } else if (loginGroup.equals("fb")) {
                            AnalyticsTracker.trackLoginSuccess("facebook", if (isSignUp) "sign_up" else null)
                        } else if (loginGroup.equals("kakao")) {
                            AnalyticsTracker.trackLoginSuccess("kakao", if (isSignUp) "sign_up" else null)
                        }
                    }
                    if (!loginGroup.isNullOrEmpty()) mSessionUtility.setLoginGroup(loginGroup)
                    mSessionUtility.saveLoginDetails(
                        loginModel.userEmail,
                        loginGroup,
                        loginModel.phone,
                        "",
                        loginModel.authToken,
                        loginModel.sessionId
                    )
                    mSessionUtility.setLastLoginEmail(loginModel.userEmail)
                    mApp.setUserId(loginModel.userId)
                    mApp.setSessionAuthToken(loginModel.authToken)
                    mApp.setUserName(loginModel.userName)
                    mApp.setUserType(loginModel.userType)

                    val responseJson = JSONObject(state.data)
                    if (responseJson.has("downloadedCourses")) {
                        mSessionUtility.saveDownloadedCourses(
                            responseJson.getJSONArray("downloadedCourses").toString()
                        )
                    }
                    // The phone-verification check applies only when phone is the org's primary
                    // field; in that case phoneOtpLoginUnverified must be present or the !!
                    // throws.
                    if (primaryFieldPhone) {
                        val phoneUnverified = loginModel.phoneOtpLoginUnverified!!
                        if (phoneUnverified) {
                            val unverifiedUser = JSONObject()
                            unverifiedUser.put("type", loginGroup)
                            unverifiedUser.put(
                                "email",
                                "${mSessionUtility.getOrgId()}-${loginModel.email}"
                            )
                            unverifiedUser.put("fname", loginModel.fname)
                            unverifiedUser.put("group", loginGroup)
                            val phone = loginModel.phone
                            if (phone != null) {
                                if (phone.length >= 5) unverifiedUser.put("phone", phone)
                            } else unverifiedUser.put("phone", "")
                            unverifiedUser.put("password", "")
                            unverifiedUser.put(
                                "phoneOTPLoginUnverified",
                                loginModel.phoneOtpLoginUnverified!!
                            )
                            mSessionUtility.setProfileComplete(false)
                            startActivity(
                                Intent(this, EmailPhoneLoginActivity::class.java)
                                    .putExtras(intent.extras ?: Bundle())
                                    .putExtra("IS_SIGN_UP", false).putExtra("IS_SOCIAL_LOGIN", true)
                                    .putExtra("IS_VERIFY_PHONE", false).putExtras(intent)
                                    .putExtra("USER_OBJ", unverifiedUser.toString())
                            )
                            return true
                        }
                    }
                    // Offline-data cleanup starts in the background before the view model is told
                    // to finish the login.
                    launchSignUpFlow()
                    viewModel.processIntent(VerifyContract.CompleteLogin)
                }
            }
            is SocialLoginState.Loading -> {
                binding.progressLayout.progressContainer.visibility = View.VISIBLE
            }
            is SocialLoginState.Error -> {
                binding.progressLayout.progressContainer.visibility = View.GONE
                if (loginGroup.equals("kakao") && state.error.code == 403) {
                    binding.kakaoBtn.visibility = View.GONE
                    binding.emailVerificationContainer.visibility = View.VISIBLE
                } else {
                    CommonUtility.showToast(
                        if (!state.error.message.isNullOrEmpty()) state.error.message else mApp.getLocalizedString(
                            StringRes.somethingwentwrong,
                            "somethingwentwrong"
                        )
                    )
                }
            }
            null -> {}
        }
        return false
    }

    // endregion

    // region Verify result rendering

    private fun renderVerify(state: VerifyState?): Boolean {
        when (state) {
            is VerifyState.Success -> {
                binding.btnLoginPhoneNumberNext.isEnabled = true
                binding.progressLayout.progressContainer.visibility = View.GONE
                // A result with valid == false shows its message under the input and hides the
                // title; the TextWatcher on the phone field restores the title on the next edit.
                if (state.result.valid == false) {
                    binding.tvMobileLoginError.text = state.result.message
                    binding.tvMobileLoginError.visibility = View.VISIBLE
                    binding.tvMobileLoginTitle.visibility = View.GONE
                } else if (phoneOrEmailType == "phone") {
                    startActivity(
                        Intent(
                            this@LoginActivity,
                            EmailPhoneLoginActivity::class.java
                        ).putExtras(intent)
                            .putExtra("MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW", phoneNumber)
                            .putExtra("IS_POST_PAYMENT", isPostPayment)
                            .putExtra("IS_SIGN_UP", state.result.flowType == "signup")
                            .putExtra("INPUT_TYPE", phoneOrEmailType).putExtra(
                                "FLOW_TYPE", state.result.flowType
                            )
                    )
                } else if (state.result.flowType == "signup" && mSessionUtility.isUnifiedLoginEnabled()) {
                    startActivity(
                        Intent(this, CreateNewAccountActivity::class.java)
                            .putExtras(intent.extras ?: Bundle()).putExtra(
                                "IS_SIGN_UP",
                                true
                            )
                            .putExtra(
                                "EMAIL_ID",
                                binding.etEmailOrPhone.text.toString().trim()
                            )
                            .putExtra("INPUT_TYPE", phoneOrEmailType)
                            .putExtra("FLOW_TYPE", state.result.flowType)
                    )
                } else if (mSessionUtility.isUnifiedLoginEnabled()) {
                    startActivity(
                        Intent(this, EmailPhoneLoginActivity::class.java).putExtras(
                            intent
                        ).putExtra("IS_POST_PAYMENT", isPostPayment)
                            .putExtra("IS_SIGN_UP", false)
                            .putExtra("IS_EMAIL_LOGIN", true)
                            .putExtra(
                                "EMAIL_ID",
                                binding.etEmailOrPhone.text.toString().trim()
                            )
                            .putExtra("INPUT_TYPE", phoneOrEmailType)
                            .putExtra("FLOW_TYPE", state.result.flowType)
                    )
                } else {
                    startActivity(
                        Intent(this, EmailPhoneLoginActivity::class.java).putExtra(
                            "MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW",
                            binding.countryCodePicker.selectedCountryCodeWithPlus +
                                    binding.editProfilePhone.text
                        )
                    )
                }
            }
            is VerifyState.Loading -> {
                // The continue button stays disabled while a verify request is in flight and is
                // re-enabled on success or error, which blocks double submission.
                binding.btnLoginPhoneNumberNext.isEnabled = false
                binding.progressLayout.progressContainer.visibility = View.VISIBLE
            }
            is VerifyState.Error -> {
                binding.btnLoginPhoneNumberNext.isEnabled = true
                Log.d(
                    TAG,
                    "renderViewState: ${state.error}"
                )
                binding.progressLayout.progressContainer.visibility = View.GONE
                // A 408 is tracked as a request timeout and shown as a toast, and returning true
                // stops renderProfile from running on this pass.
                if (state.error.code == 408) {
                    AnalyticsTracker.trackError(EventNames.requestTimeout)
                    CommonUtility.showToast(state.error?.message)
                    return true
                }
                CommonUtility.showErrorDialog(this, state.error?.message)
            }
            null -> {}
        }
        return false
    }

    // endregion

    // region Profile result rendering

    private fun renderProfile(state: SignUpState?) {
        when (state) {
            is SignUpState.Error -> {
                binding.progressLayout.progressContainer.visibility = View.GONE
                CommonUtility.showToast(
                    if (!state.error.message.isNullOrEmpty()) state.error.message else mApp.getLocalizedString(
                        StringRes.somethingwentwrong,
                        "somethingwentwrong"
                    )
                )
            }
            is SignUpState.Loading -> {
                binding.progressLayout.progressContainer.visibility = View.VISIBLE
            }
            is SignUpState.Success -> {
                viewModel.processIntent(
                    VerifyContract.GoogleLoginRequest(
                        "google",
                        null,
                        null,
                        userObject.getString("googleIdToken").toString(),
                        userObject.getString("authCode").toString()
                    )
                )
            }
            null -> {}
        }
    }

    // endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Facebook login results arrive here and must reach the callback manager, or the
        // registered callback never fires.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        CommonUtility.hideKeyboard(this)
        // Unless the flow is registration or post-payment, back closes every activity in the task
        // instead of returning to an earlier screen.
        if (!triggerRegistration && !isPostPayment)
            finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addScreenshotSecurity()
        mSession = SessionUtility.getInstance(this)
        // binding must exist before readIntentExtras, which already changes view visibility.
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        enableEdgeToEdge(binding.rlMain, false)
        val countryIso = mSessionUtility.getCountryCode()
        if (countryIso != null) {
            binding.countryCodePicker.setDefaultCountryUsingNameCodeAndApply(
                countryIso
            )
        }
        // Extras and org config must be read before updateUi, which depends on the flags set here.
        readIntentExtras()
        updateUi()
        // The SSO check runs after the UI is built; when SSO is enabled it starts SSOActivity and
        // finishes this one.
        openSsoIfEnabled()
        AppUtils.initScreen(this)
        setupListeners()
        checkErrorMessage()
        setupTermsText()
        // Runs last so its post-payment visibility rules override those set by updateUi.
        updateLoginFieldVisibility()
        intent.getStringExtra("message")?.let { Toast.makeText(this@LoginActivity, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        if (newIntent.hasExtra("is_suggest_login")) {
            isSuggestLogin = newIntent.getBooleanExtra("is_suggest_login", false)
            suggestType = newIntent.getStringExtra("suggest_type")
            // The suggest extras are written back into the current intent so a later restart
            // through switchSignUpMode keeps them.
            intent.putExtra("is_suggest_login", isSuggestLogin)
            intent.putExtra("suggest_type", suggestType)
            updateUi()
            setupListeners()
        } else {
            // A Google redirect is used only if Google was the last button pressed and both
            // id_token and code are present.
            if (loginGroup.equals("google") && !newIntent.data?.getQueryParameter("id_token")
                    .isNullOrEmpty() && !newIntent.data?.getQueryParameter("code").isNullOrEmpty()
            ) {
                val token = newIntent.data?.getQueryParameter("id_token")

                // Unified-login sessions send the dedicated Google request; all others send the
                // generic social request.
                if (isLoggedIn) {
                    submitGoogleAuth(
                        token,
                        newIntent.data?.getQueryParameter("code")
                    )
                } else {
                    submitGoogleLogin(
                        token,
                        newIntent.data?.getQueryParameter("code")
                    )
                }
            } else if (loginGroup.equals("kakao") && !newIntent.data?.getQueryParameter(
                    "code"
                ).isNullOrEmpty()
            ) {
                submitKakaoLogin(
                    newIntent.data?.getQueryParameter("code")
                )
            }
        }
    }

    /**
     * Stays false until readIntentExtras reads the websiteV2 flag from UIConfig.
     */
    private var websiteV2 = false

    private fun updateLoginFieldVisibility() {
        if (isPostPayment && !isLoggedIn) {
            binding.signUpToggleLayout.visibility = View.GONE
            binding.viewMoreBtn.visibility = View.GONE
            binding.termsText.visibility = View.INVISIBLE

            // In post-payment, the phone button is shown only when OTP login, phone as the primary
            // field and mobile verification are all enabled; otherwise the sign-up info text is
            // shown.
            if (loginWithOtp && primaryFieldPhone && userMobileVerify) {
                binding.phoneLoginBtn.visibility = View.VISIBLE
            } else {
                binding.phoneLoginBtn.visibility = View.GONE
                binding.signupInfoTv.visibility = View.VISIBLE
            }

            if (isLoggedIn && mSessionUtility.getCountryCode() != "IN") {
                binding.phoneLoginBtn.visibility = View.GONE
            }
        }
    }

    /**
     * Locks the country picker; the email-or-phone field is locked only in post-payment.
     */
    private fun disablePhoneInput() {
        binding.countryCodePicker.apply {
            isClickable = false
            isFocusable = false
            isEnabled = false
        }
        if (isPostPayment) {
            binding.etEmailOrPhone.isEnabled = false
        }
    }

    /**
     * Public, so code outside this class can set it before or during login.
     */
    var isForceLogin = false

    private var providerId: String? = null

    private var countDownTimer: CountDownTimer? = null

    private var gso: GoogleSignInOptions? = null

    private var mGoogleSignInClient: GoogleSignInClient? = null

    @Inject
    lateinit var store: DataStore<Preferences>

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * The result arrives through this activity's onIpInfoReceived.
     */
    fun fetchIpInfoAsync() {
        IpInfoRepository.getInstance().getIpInfoJson(this)
    }

    override fun onIpInfoReceived(ipInfoJson: JSONObject) {

    }

    override fun onIpInfoReceived(ipAddress: String?) {
        TODO("Not yet implemented")
    }
}
