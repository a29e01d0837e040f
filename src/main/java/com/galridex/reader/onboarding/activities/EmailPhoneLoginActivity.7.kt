package com.galridex.reader.onboarding.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.mvi.LoginModel
import com.galridex.reader.onboarding.mvi.models.UserModel
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.CourseStorage
import com.galridex.reader.utility.SignUpJsonBuilder
import databinding.ActivityEmailPhoneLoginBinding
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loginstate.EmailOtpState
import loginstate.EmailState
import loginstate.EmailVerifyState
import loginstate.LoginState
import loginstate.OtpState
import loginstate.PhoneState
import loginstate.ResetState
import loginstate.SendState
import loginstate.SignupState
import loginstate.SocialState
import loginstate.UserState
import loginstate.VerifyContract
import loginstate.VerifyState
import loginstate.VerifyViewModel
import loginstate.VerifyViewState
import org.json.JSONObject
import resources.AppStrings
import vd.L_2

// Email/phone login and sign-up screen; renderViewState routes each sub-state to its
// screen update, sign-up, OTP and login handling.
class EmailPhoneLoginActivity : BaseMviActivity<VerifyViewState, VerifyContract, VerifyViewModel>() {

    private val logTag: String = this.javaClass.simpleName

    private var isNewAccount: Boolean = false
    /**
     * Null until a flow fills it. Several handlers dereference it with !! and read keys such as
     * "email", "phone" and "googleIdToken".
     */
    private var userJson: JSONObject? = null
    /**
     * Used as the GO_TO_TAB value whenever it is non-empty.
     */
    private var countryCode: String? = null
    /**
     * The OTP cell count used when resetting the OTP view for new accounts. It stays 0 until
     * assigned.
     */
    private var otpLength = 0
    private var isFromHome: Boolean = false
    private lateinit var binding: ActivityEmailPhoneLoginBinding
    private var isDeferredSignUp: Boolean = false
    private var finishOnSuccess: Boolean = false
    private var isGoogleLogin: Boolean = false
    private var emailLogin: Boolean = false
    private var emailLocked: Boolean = false
    /**
     * Compared against the string "true", not parsed as a boolean.
     */
    private var billingRequired: String? = null
    private var courseWebUrl: String? = null
    private var isDummyEmailSignUpFlow: Boolean = false
    private var isOtpFlow: Boolean = false
    private var isLiveSessionRegistration: Boolean = false
    private var isCountrySwitched: Boolean = false
    private var pendingMessage: String? = null
    private var phoneLogin: Boolean = false
    private var isSocialSignUp: Boolean = false
    private var hasMultipleAccounts: Boolean = false
    private var isEmailSignUp: Boolean = false
    /**
     * True until a resend succeeds. It gates the "OTP sent" toasts.
     */
    private var isFirstOtpRequest: Boolean = true
    private var signUpType: String? = null
    /**
     * When non-null, this overrides the number typed in the picker fields.
     */
    private var phoneNumber: String? = null
    private var inputEnabled: Boolean = false
    private var isForgotPassword: Boolean = false
    private var isPhoneVerifyFlow: Boolean = false
    private var isProfileUpdate: Boolean = false
    private var otpTarget: String? = null
    private var isPhoneVerificationPending: Boolean = false
    private var isTermsAccepted: Boolean = false
    private lateinit var screenEvents: L_2
    private var signUpMode: String? = null

    /**
     * Each non-null sub-state is handled in this fixed order within one call. A return inside any
     * branch leaves the whole method, so the sub-states further down are not rendered in that
     * pass.
     */
    override fun renderViewState(viewState: VerifyViewState) {
        if (viewState.userState != null) {
            when (viewState.userState) {
                is UserState.Idle -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                }
                is UserState.Loading -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }
                is UserState.Success -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    val gson = Gson()
                    val response =
                        gson.fromJson(viewState.userState.json, UserModel::class.java)
                    if (response != null) {
                        mSessionUtility.setLoginToken(response.loginToken)
                        if (isFromHome) {
                            mSessionUtility.setEmail(response.email)
                        }
                        mSessionUtility.setUserJson(viewState.userState.json)

                        if (emailLogin) {
                            AnalyticsTracker.trackLoginMethod("email")
                        }
                        if (phoneLogin) {
                            AnalyticsTracker.trackLoginMethod("phone_num")
                        }
                        // finish() only schedules the close. The analytics, download cleanup and
                        // navigation below still run, and the activities they start still launch.
                        // That is why the course-web and create-account routes, which do not call
                        // finish() themselves, still end with this screen closed.
                        finish()

                        if (mApp.isAnalyticsEnabled()) {
                            Analytics.with(this@EmailPhoneLoginActivity).identify(
                                mApp.getUserId(), Traits()
                                    .putEmail(mSessionUtility.getEmail())
                                    .putName(mSessionUtility.getStoredValue("fname"))
                                    .putPhone(mSessionUtility.getStoredValue("phone"))
                                    .putCreatedAt(
                                        AppUtils.formatDate(
                                            System.currentTimeMillis(),
                                            "dd/MM/yyyy hh:mm aaa"
                                        )
                                    ), null
                            )
                            Analytics.with(this@EmailPhoneLoginActivity)
                                .track(
                                    "user_sign_in", Properties()
                                        .putValue("userId", mApp.getUserId())
                                        .putValue(
                                            "createdAt", AppUtils.formatDate(
                                                System.currentTimeMillis(),
                                                "dd/MM/yyyy hh:mm aaa"
                                            )
                                        ).putValue(
                                            "deviceCategory",
                                            mSessionUtility.getPreferenceValue("device_category")
                                        )
                                        .putValue("deviceType", "Android")
                                )
                        }
                        // An empty base path means downloads sit under the default download root.
                        // Otherwise the per-user folder under the base path is pruned.
                        val basePath = mSessionUtility.getDownloadedBooksBasePath("")
                        if (basePath.isEmpty()) {
                            var downloadRoot = CourseStorage.getDownloadRoot(this)
                            // String.replace swaps every "Download" in the path, not only the last
                            // segment. Example: "/sdcard/app/Download" becomes
                            // "/sdcard/app/.Download".
                            if (!downloadRoot.endsWith(".Download"))
                                downloadRoot = downloadRoot.replace("Download", ".Download")
                            // This is the per-user folder under the root, e.g. ".../.Download/42"
                            // for user id 42. Downloads are moved and refreshed only when deleting
                            // it reports success.
                            val deleteFolder = downloadRoot + "/" + mApp.getUserId()
                            val folder = File(deleteFolder)
                            if (folder.exists()) {
                                val hasDeleted =
                                    AppUtils.deleteDownloadFolder(folder)
                                if (hasDeleted) {
                                    mSessionUtility.moveDownloads(downloadRoot, "")
                                    mSessionUtility.refreshDownloads()
                                }
                            }
                        } else {
                            val downloadCount =
                                CourseStorage.getDownloadedCount(mSessionUtility)

                            // The user id is appended unless the base path already ends with it.
                            // Example: base "/books" with user "42" gives "/books/42"; "/books/42"
                            // is used as is.
                            val targetPath = if (!basePath.endsWith(mApp.getUserId()))
                                "${mSessionUtility.getDownloadedBooksBasePath("")}/${mApp.getUserId()}"
                            else
                                basePath

                            val folder = File(targetPath)

                            if (folder.exists()) {
                                // Example: 5 subfolders against 3 recorded downloads deletes the
                                // whole folder. Equal counts keep it.
                                val folderCount =
                                    AppUtils.countDownloadSubfolders(folder)

                                // remove the folder when it holds more entries than recorded downloads
                                if (folderCount > downloadCount) {
                                    AppUtils.deleteDownloadFolder(folder)
                                }
                            }

                        }
                        // Routing is first-match, so the order of these checks decides the
                        // destination. A new account never reaches the course URL, billing or
                        // finishOnSuccess checks.
                        if (isNewAccount && !isDeferredSignUp && emailLocked) {
                            val intent = Intent(this, HomeActivity::class.java)
                            // NEW_TASK with CLEAR_TASK leaves HomeActivity as the only activity in
                            // the task, so Back does not return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                            // A non-empty countryCode is passed as the tab to open. It wins over
                            // the course, store and default tabs.
                            if (!countryCode.isNullOrEmpty()) {
                                intent.putExtra("GO_TO_TAB", countryCode)
                            } else if (mSessionUtility.isCourseFlow()) {
                                intent.putExtra("GO_TO_TAB", AppUtils.getCourseTab(this))
                            } else if (mSessionUtility.isStoreFlow()) {
                                intent.putExtra("GO_TO_TAB", "STORE")
                            } else {
                                intent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
                            }
                            mSessionUtility.clearPendingTab(null)
                            mSessionUtility.clearPendingUrl(null)
                            startActivity(intent)
                            finish()
                        } else if (isNewAccount && !isDeferredSignUp) {
                            // This still reads the activity's own intent. The local intent
                            // declared next shadows it, which is why the lines after it use
                            // this.intent.
                            val orderId = intent.hasExtra("ORDER_ID")

                            val intent = Intent(this, LiveSessionsLandingPageActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("ITEM_ID", this.intent.getStringExtra("sourceId"))
                            // With an ORDER_ID extra, the landing page gets the order and a
                            // bottom-sheet flag. Without it, the page gets trigger_registration
                            // instead.
                            if (orderId) {
                                intent.putExtra("show_bottom_sheet", true)
                                intent.putExtra(
                                    "ORDER_ID",
                                    this.intent.getStringExtra("ORDER_ID")
                                )
                            } else {
                                intent.putExtra("trigger_registration", true)
                            }
                            startActivity(intent)
                            finish()
                        } else if (courseWebUrl != null) {
                            val courseIntent = AppUtils.getCourseWebIntent(this)
                            courseIntent.putExtra("COURSE_WEB_URL", courseWebUrl)
                            startActivity(courseIntent)
                        } else if (billingRequired == "true") {
                            val intent = Intent(this, BillingDetailsActivity::class.java)
                            startActivity(intent)
                            finish()
                        } else if (finishOnSuccess) {
                            finish()
                        } else if (response.signUp == false && !inputEnabled) {
                            val isWebsiteV2 = mSessionUtility.getStoredFlag(
                                "UIConfig",
                                "websiteV2",
                                false
                            )
                            val intent = Intent(this, CreateNewAccountActivity::class.java)
                            // All incoming extras are copied first, so the explicit puts below
                            // overwrite any keys with the same name.
                            intent.putExtras(this.intent)
                            intent.putExtra("USER_OBJ", viewState.userState.json.toString())
                            intent.putExtra("IS_POST_PAYMENT", true)
                            intent.putExtra("COMPLETE_SIGNUP_FLOW", true)
                            intent.putExtra("IS_NEW_USER_SIGNUP", true)
                            intent.putExtra("PASSWORD_FROM_ORDER_DETAIL", response.password)
                            intent.putExtra("PHONE_NUMBER", response.phone)
                            val code = AppUtils.getCountryCodeFor(this, response.phone)
                            intent.putExtra("CCP", code)
                            if (isWebsiteV2) {
                                intent.putExtra("EMAIL_ID", binding.emailEditText.text.toString().trim())
                            }
                            mSessionUtility.setOnboardingComplete(true)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                            // Precondition: whenever countryCode contains "ORDER_DETAILS", the
                            // launching intent must carry extras, since extras!! throws otherwise.
                            if (countryCode?.contains("ORDER_DETAILS") == true)
                                intent.putExtras(this.intent.extras!!)
                            if (!countryCode.isNullOrEmpty()) {
                                intent.putExtra("GO_TO_TAB", countryCode)
                            } else if (mSessionUtility.isCourseFlow()) {
                                intent.putExtra("GO_TO_TAB", AppUtils.getCourseTab(this))
                            } else if (mSessionUtility.isStoreFlow()) {
                                intent.putExtra("GO_TO_TAB", "STORE")
                            } else {
                                intent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
                            }
                            mSessionUtility.setOnboardingComplete(true)
                            startActivity(intent)
                            finish()
                        }
                    }

                }
            }
        }

        if (viewState.loginState != null) {
            when (viewState.loginState) {
                is LoginState.Idle -> {
                    // For LoginState, Idle is the in-flight state. It disables submit and shows
                    // the loader, the reverse of UserState.Idle.
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is LoginState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    val gson = Gson()
                    val response = gson.fromJson(
                        viewState.loginState.json,
                        LoginModel::class.java
                    )
                    if (response != null) {
                        // Application-wide ids and tokens are set before the session is saved and
                        // before Proceed is sent, so those later steps see the new user.
                        mApp.setOrganisationId(response.organisationId)
                        mApp.setUserId(response.userId)
                        mApp.setSessionAuthToken(response.sessionAuthToken)
                        mApp.setMicroToken(response.microToken)
                        mApp.setCommunityToken(response.communityToken)
                        AnalyticsTracker.resetTracking()
                        // There are three storage paths. Google saves a "google" session plus any
                        // downloadedCourses. Email login with a known phone and no password reset
                        // saves the typed password. Everything else saves an "otp" session.
                        if (isGoogleLogin) {
                            mSessionUtility.setLoginType("google")
                            mSessionUtility.saveSessionData(
                                response.email,
                                "google",
                                response.phone,
                                "",
                                response.userId,
                                response.sessionAuthToken
                            )
                            mSessionUtility.setEmail(response.email)
                            // JSONObject throws JSONException on malformed JSON. has() only guards
                            // against a missing key; a value that is not an array still makes
                            // getJSONArray throw.
                            var responseObj = JSONObject(viewState.loginState.json)
                            if (responseObj.has("downloadedCourses")) {
                                mSessionUtility.setDownloadedCourses(responseObj.getJSONArray("downloadedCourses").toString())
                            }
                        } else if (!isForgotPassword && phoneNumber.isNullOrEmpty().not() && emailLogin) {
                            mSessionUtility.setEmail(response.email)
                            // From here on, phoneNumber holds the server's phone, not the one that
                            // was entered.
                            phoneNumber = response.phone
                            mSessionUtility.saveLoginData(
                                response.email,
                                binding.passwordEditText.text.toString(),
                                response.phone,
                                "",
                                response.userId,
                                response.sessionAuthToken
                            )
                        } else {
                            mSessionUtility.saveSessionData(
                                response.email,
                                "otp",
                                response.phone,
                                "",
                                response.userId,
                                response.sessionAuthToken
                            )
                        }
                        // This scope is not tied to the activity lifecycle, so the session-id log
                        // can outlive finish().
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.logSessionId(mSessionUtility.getSessionId())
                        }
                        viewModel.send(VerifyContract.Proceed)
                    }
                }

                is LoginState.Error -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    // All three must hold: HTTP 403, errorCode 100, and a type containing
                    // "emailOtp" or "google" as a substring. Any other error goes to showError and
                    // the user stays on this screen.
                    if (viewState.loginState.error.code == 403 && (
                                (viewState.loginState.error.body?.errorCode == 100) && (
                                        viewState.loginState.error.body?.type?.contains("emailOtp") == true
                                                || viewState.loginState.error.body?.type?.contains("google") == true))) {
                        // account uses emailOtp or google sign-in — redirect to LoginActivity with a login suggestion
                        val intent = Intent(this, LoginActivity::class.java)
                        // An empty Bundle stands in when the launching intent has no extras.
                        intent.putExtras(this.intent.extras ?: Bundle())
                        intent.putExtra("is_suggest_login", true)
                        intent.putExtra("suggest_type", viewState.loginState.error.body?.type)
                        startActivity(intent)
                        CommonUtility.showErrorMessage(viewState.loginState.error.body?.message)
                        finish()
                    } else
                        showError(viewState.loginState.error.message.toString())
                }

            }
        }
        if (viewState.userSessionState != null) {
            when (viewState.userSessionState) {
                is UserState.Loading -> {
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                    binding.submitButton.isEnabled = false
                }

                is UserState.Idle -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                }

                is UserState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    val gson = Gson()
                    val user = gson.fromJson(
                        viewState.userSessionState.json,
                        UserModel::class.java
                    )
                    if (user != null) {
                        mSessionUtility.setLoginToken(user.loginToken)
                        mSessionUtility.setUserJson(viewState.userSessionState.json)
                        AnalyticsTracker.resetTracking()
                        mSessionUtility.setEmail(user.email)
                        // A dummy-email user always returns from here with onboarding marked
                        // incomplete. Only country "IN" is sent to CreateNewAccountActivity; other
                        // countries stay on this screen with submit re-enabled.
                        if (user.dummyEmail == true) {
                            mSessionUtility.setOnboardingComplete(false)
                            mSessionUtility.setDummyEmail(true)
                            isDummyEmailSignUpFlow = true
                            if (user.signUp == false) {
                                isOtpFlow = true
                                mSessionUtility.setSignUpRequired(true)
                            }
                            // userJson may still be null here. It is created so the first name can
                            // be passed on as USER_OBJ.
                            if (userJson == null) userJson = JSONObject()
                            userJson?.put("fname", user.fname)
                            if (mSessionUtility.getCountryCode() == "IN") {
                                val intent = Intent(this, CreateNewAccountActivity::class.java)
                                startActivity(
                                    intent.putExtras(this.intent.extras ?: Bundle())
                                        .putExtra("PHONE_NUMBER", phoneNumber)
                                        .putExtra("UPDATE_PROFILE", true)
                                        .putExtra("USER_OBJ", userJson.toString())
                                )
                            }
                            binding.submitButton.isEnabled = true
                            return
                        }
                        // signUp must be exactly false, and restricted countries skip this and
                        // continue to Home. "IN" also passes PHONE_NUMBER; other countries open
                        // the same screen without it.
                        if (user.signUp == false && !AppUtils.isCountryRestricted(this, mSessionUtility.getCountryCode())) {
                            isOtpFlow = true
                            mSessionUtility.setSignUpRequired(true)
                            mSessionUtility.setOnboardingComplete(false)
                            if (userJson == null) userJson = JSONObject()
                            userJson?.put("fname", user.fname)
                            if (mSessionUtility.getCountryCode() == "IN") {
                                val intent =
                                    Intent(this, CreateNewAccountActivity::class.java)
                                startActivity(
                                    intent.putExtras(this.intent.extras ?: Bundle())
                                        .putExtra("PHONE_NUMBER", phoneNumber)
                                        .putExtra("UPDATE_PROFILE", true)
                                        .putExtra("USER_OBJ", userJson.toString())
                                )
                            } else {
                                val intent = Intent(this, CreateNewAccountActivity::class.java)
                                startActivity(
                                    intent.putExtras(this.intent.extras ?: Bundle())
                                        .putExtra("UPDATE_PROFILE", true)
                                        .putExtra("USER_OBJ", userJson.toString())
                                )
                            }
                            binding.submitButton.isEnabled = true
                            return
                        }
                        // Live-session registration applies only when started from home.
                        // Onboarding is marked complete before leaving.
                        if (isFromHome && isLiveSessionRegistration) {
                            mSessionUtility.setOnboardingComplete(true)
                            // This reads the activity's intent before the local intent below
                            // shadows it.
                            val orderId = intent.hasExtra("ORDER_ID")
                            val intent =
                                Intent(this, LiveSessionsLandingPageActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("ITEM_ID", this.intent.getStringExtra("sourceId"))
                            if (orderId) {
                                intent.putExtra("show_bottom_sheet", true)
                                intent.putExtra(
                                    "ORDER_ID",
                                    this.intent.getStringExtra("ORDER_ID")
                                )
                            } else {
                                intent.putExtra("trigger_registration", true)
                            }
                            startActivity(intent)
                            binding.submitButton.isEnabled = true
                            finish()
                        } else {
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                            mSessionUtility.setOnboardingComplete(true)
                            if (!countryCode.isNullOrEmpty()) {
                                intent.putExtra("GO_TO_TAB", countryCode)
                            } else if (mSessionUtility.isCourseFlow()) {
                                intent.putExtra("GO_TO_TAB", AppUtils.getCourseTab(this))
                            } else if (mSessionUtility.isStoreFlow()) {
                                intent.putExtra("GO_TO_TAB", "STORE")
                            } else {
                                intent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
                            }
                            binding.submitButton.isEnabled = true
                            mSessionUtility.clearPendingTab(null)
                            mSessionUtility.clearPendingUrl(null)
                            startActivity(intent)
                            finish()
                        }
                    }
                }

            }
        }

        if (viewState.passwordLoginState != null) {
            when (viewState.passwordLoginState) {
                is LoginState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    val response = Gson().fromJson(
                        viewState.passwordLoginState.json,
                        LoginModel::class.java
                    )
                    if (response != null) {
                        mApp.setOrganisationId(response.organisationId)
                        mApp.setUserId(response.userId)
                        mApp.setSessionAuthToken(response.sessionAuthToken)
                        mApp.setMicroToken(response.microToken)
                        mApp.setCommunityToken(response.communityToken)
                        AnalyticsTracker.resetTracking()
                        mSessionUtility.setEmail(response.email)
                        mSessionUtility.saveLoginData(
                            response.email,
                            binding.passwordEditText.text.toString(),
                            response.phone,
                            "",
                            response.userId,
                            response.sessionAuthToken
                        )
                        // Phone verification after password login is asked for only in country
                        // "IN". The flags set here (pending verification, emailLogin,
                        // isPhoneVerifyFlow) steer the later phone-verify and OTP handlers, and
                        // nothing is sent to the view model until then.
                        if (response.phoneVerificationRequired == true && mSessionUtility.getCountryCode() == "IN") {
                            binding.submitButton.isEnabled = true
                            isPhoneVerificationPending = true
                            phoneNumber = response.phone
                            setupPhoneInputView()
                            emailLogin = true
                            isPhoneVerifyFlow = true
                            mSessionUtility.setOnboardingComplete(false)
                        } else {
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.logSessionId(mSessionUtility.getSessionId())
                            }
                            viewModel.send(VerifyContract.Proceed)
                        }
                    }
                }

                is LoginState.Idle -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is LoginState.Error -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    // This is the same suggestion condition as the login and OTP paths. Here,
                    // though, only the server message is shown and the user stays on this screen.
                    if (viewState.passwordLoginState.error.code == 403 && (
                                (viewState.passwordLoginState.error.body?.errorCode == 100) && (
                                        viewState.passwordLoginState.error.body?.type?.contains("emailOtp") == true
                                                || viewState.passwordLoginState.error.body?.type?.contains("google") == true))) {
                        CommonUtility.showErrorMessage(viewState.passwordLoginState.error.body?.message)
                    } else
                        showError(viewState.passwordLoginState.error.message.toString())
                }
            }
        }

        if (viewState.otpLoginState != null) {
            when (viewState.otpLoginState) {
                is LoginState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    val gson = Gson()
                    val response = gson.fromJson(
                        viewState.otpLoginState.json,
                        LoginModel::class.java
                    )
                    if (response != null) {
                        mApp.setOrganisationId(response.organisationId)
                        mApp.setUserId(response.userId)
                        mApp.setSessionAuthToken(response.sessionAuthToken)
                        mApp.setMicroToken(response.microToken)
                        mApp.setCommunityToken(response.communityToken)
                        AnalyticsTracker.resetTracking()
                        // Google storage here also requires inputEnabled. Google without it falls
                        // to the email/OTP branch.
                        if (inputEnabled && isGoogleLogin) {
                            mSessionUtility.setLoginType("google")
                            mSessionUtility.saveSessionData(
                                response.email,
                                "google",
                                response.phone,
                                "",
                                response.userId,
                                response.sessionAuthToken
                            )
                            mSessionUtility.setEmail(response.email)
                            val responseObj = JSONObject(viewState.otpLoginState.json)
                            if (responseObj.has("downloadedCourses")) {
                                mSessionUtility.setDownloadedCourses(responseObj.getJSONArray("downloadedCourses").toString())
                            }
                        } else {
                            mSessionUtility.setEmail(response.email)
                            // The typed password is saved only for a plain email login: no email
                            // sign-up, no phone login and no known phone number. Otherwise an
                            // "otp" session is saved.
                            if (!isEmailSignUp && !phoneLogin && phoneNumber.isNullOrEmpty()) {
                                mSessionUtility.saveLoginData(
                                    response.email,
                                    binding.passwordEditText.text.toString(),
                                    response.phone,
                                    "",
                                    response.userId,
                                    response.sessionAuthToken
                                )
                            } else {
                                mSessionUtility.saveSessionData(
                                    response.email,
                                    "otp",
                                    response.phone,
                                    "",
                                    response.userId,
                                    response.sessionAuthToken
                                )
                            }
                        }
                        // Unlike the password path, this check ignores the country code.
                        // Continuing sends ProceedWithSession, not Proceed.
                        if (response.phoneVerificationRequired == true) {
                            binding.submitButton.isEnabled = true
                            setupPhoneInputView()
                            emailLogin = true
                            isPhoneVerifyFlow = true
                            mSessionUtility.setOnboardingComplete(false)
                        } else {
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.logSessionId(mSessionUtility.getSessionId())
                            }
                            viewModel.send(VerifyContract.ProceedWithSession)
                        }
                    }
                }

                is LoginState.Idle -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is LoginState.Error -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    if (viewState.otpLoginState.error.code == 403 && (
                                (viewState.otpLoginState.error.body?.errorCode == 100) && (
                                        viewState.otpLoginState.error.body?.type?.contains("emailOtp") == true
                                                || viewState.otpLoginState.error.body?.type?.contains("google") == true))) {
                        // account uses emailOtp or google sign-in — redirect to LoginActivity with a login suggestion
                        val intent = Intent(this, LoginActivity::class.java)
                        intent.putExtras(this.intent.extras ?: Bundle())
                        intent.putExtra("is_suggest_login", true)
                        intent.putExtra("suggest_type", viewState.otpLoginState.error.body?.type)
                        startActivity(intent)
                        CommonUtility.showErrorMessage(viewState.otpLoginState.error.body?.message)
                        finish()
                    } else
                        showError(viewState.otpLoginState.error.message.toString())
                }
            }
        }

        if (viewState.resetState != null) {
            when (viewState.resetState) {
                is ResetState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    Log.d(logTag, "renderViewState: ${viewState.resetState.data}")
                    if (viewState.resetState.data?.message.isNullOrEmpty()) {
                        // When the server sent no message, a localized default containing the
                        // typed email is written into the state's data object.
                        viewState.resetState.data?.message = mApp.getFormattedString(
                            AppStrings.reset_password_success_msg,
                            "reset_password_success_msg",
                            binding.emailEditText.text.toString().trim()
                        )
                    }
                    // An alert needs a live activity window. Once the activity is finishing, the
                    // message goes to a toast instead.
                    if (!isFinishing) {
                        val title = mApp.getLocalizedString(AppStrings.reset_password, "reset_password")
                        CommonUtility.showAlert(this, title, viewState.resetState.data?.message)
                    } else {
                        CommonUtility.showToast(viewState.resetState.data?.message)
                    }
                }

                is ResetState.Loading -> {
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is ResetState.Error -> {
                    Log.d(logTag, "renderViewState: ${viewState.resetState.error}")
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    showError(viewState.resetState.error?.message.toString())
                }
            }
        }

        if (viewState.phoneVerifyState != null) {
            when (viewState.phoneVerifyState) {
                is PhoneState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    // Precondition: userJson is set before a phone-verify success arrives, since
                    // !! throws otherwise. The checks below run in order, and each earlier match
                    // returns.
                    mSessionUtility.setEmail(userJson!!.optString("email"))
                    // Both routes need isFromHome, emailLocked and custom fields. "IN" opens
                    // CreateNewAccountActivity; every other country opens CustomFieldsActivity
                    // with the phone added to USER_OBJ.
                    if (isFromHome && emailLocked && needsCustomFields() && mSessionUtility.getCountryCode() == "IN") {
                        binding.submitButton.isEnabled = true
                        val intent = Intent(this, CreateNewAccountActivity::class.java)
                        startActivity(
                            intent.putExtras(this.intent.extras ?: Bundle())
                                .putExtra("PHONE_NUMBER", phoneNumber)
                        )
                        return
                    }
                    if (needsCustomFields() && isFromHome && emailLocked) {
                        binding.submitButton.isEnabled = true
                        userJson!!.put("phone", phoneNumber)
                        val intent = Intent(this, CustomFieldsActivity::class.java)
                        startActivity(
                            intent.putExtras(this.intent.extras ?: Bundle())
                                .putExtras(this.intent)
                                .putExtra("USER_OBJ", userJson.toString())
                                .putExtra("SIGN_UP_FIELD_REQUIRED", isOtpFlow)
                        )
                        return
                    }
                    // In the OTP flow, restricted countries drop the sign-up requirement before
                    // proceeding.
                    if (isOtpFlow && AppUtils.isCountryRestricted(this, mSessionUtility.getCountryCode())) {
                        mSessionUtility.setSignUpRequired(false)
                    }
                    // && binds tighter than ||, so this reads isDummyEmailSignUpFlow || (isOtpFlow
                    // && isGoogleLogin).
                    if (isDummyEmailSignUpFlow || isOtpFlow && isGoogleLogin) {
                        viewModel.send(VerifyContract.Proceed)
                        CommonUtility.hideKeyboard(this)
                        return
                    }
                    if (isFromHome && isGoogleLogin) {
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.logSessionId(mSessionUtility.getSessionId())
                        }
                        viewModel.send(VerifyContract.Proceed)
                        CommonUtility.hideKeyboard(this)
                        return
                    }
                    if (isFromHome && (isEmailSignUp || isSocialSignUp) && !emailLocked) {
                        mSessionUtility.setOnboardingComplete(true)
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.logSessionId(mSessionUtility.getSessionId())
                        }
                        viewModel.send(VerifyContract.ProceedWithSession)
                        CommonUtility.hideKeyboard(this)
                        return
                    }
                    // This reads (inputEnabled && isPhoneVerifyFlow && (...)) || (isFromHome &&
                    // emailLocked && isPhoneVerificationPending). Anything else is a standalone
                    // phone verification, which stores the number locally and closes.
                    if (inputEnabled && isPhoneVerifyFlow && (!isForgotPassword || isProfileUpdate || isGoogleLogin)
                        || isFromHome && emailLocked && isPhoneVerificationPending
                    ) {
                        mSessionUtility.setOnboardingComplete(true)
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.logSessionId(mSessionUtility.getSessionId())
                        }
                        viewModel.send(VerifyContract.Proceed)
                        CommonUtility.hideKeyboard(this)
                    } else {
                        binding.submitButton.isEnabled = true
                        mSessionUtility.setUserFlag("phoneVerified", true)
                        // The code and digits are joined with no separator, e.g. "+44" and
                        // "7700900123" give "+447700900123".
                        mSessionUtility.setUserField(
                            "phone",
                            binding.countryCodePicker.selectedCountryCodeWithPlus +
                                    binding.edtPhoneNumber.text.toString().trim()
                        )
                        CommonUtility.showToast(
                            mApp.getLocalizedString(AppStrings.phone_verified_successfully, "phone_verified_successfully")
                        )
                        CommonUtility.hideKeyboard(this)
                        finish()
                    }
                }

                is PhoneState.Error -> {
                    binding.submitButton.isEnabled = true
                    Log.d(logTag, "renderViewState: ${viewState.phoneVerifyState.error}")
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    showError(viewState.phoneVerifyState.error.message.toString())
                }

                else -> {
                    // Any other PhoneState disables submit and leaves the loader as it was.
                    binding.submitButton.isEnabled = false
                }
            }
        }

        if (viewState.otpState != null) {
            when (viewState.otpState) {
                is OtpState.Success -> {
                    binding.submitButton.isEnabled = true
                    // A non-null phoneNumber wins over the picker's code and typed digits.
                    val phone = phoneNumber
                        ?: (binding.countryCodePicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text)
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    if (viewState.otpState.data.success == true) {
                        if (isFromHome) {
                            showOtpResendState()
                        } else {
                            binding.loaderContainer.progressBar.visibility = View.GONE
                            binding.phoneInputLayout.visibility = View.GONE
                            binding.passwordInputLayout.visibility = View.GONE
                            binding.emailInputLayout.visibility = View.GONE
                            binding.emailOptionsLayout.visibility = View.GONE
                            binding.socialLoginLayout.visibility = View.GONE
                            // Target priority is otpTarget, then the phone above, then userJson's
                            // "phone". The last is reached only when phoneNumber is an empty
                            // string, and it needs userJson with a "phone" key.
                            if (!otpTarget.isNullOrEmpty()) {
                                showOtpSentState(otpTarget!!)
                            } else if (phone.isNotEmpty()) {
                                showOtpSentState(phone)
                            } else {
                                showOtpSentState(userJson!!.getString("phone"))
                            }
                            // Keeps the server-returned OTP in userJson, which must be non-null on
                            // this path.
                            userJson!!.put("otp", viewState.otpState.data.otp)
                        }
                    } else {
                        CommonUtility.showToast(viewState.otpState.data.message)
                    }
                }

                is OtpState.Loading -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is OtpState.Error -> {
                    binding.submitButton.isEnabled = true
                    Log.d(logTag, "renderViewState: ${viewState.otpState.error}")
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    // A 408 timeout is tracked and toasted rather than passed to showError. The
                    // return also skips every later sub-state.
                    if (viewState.otpState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.Events.requestTimeout)
                        CommonUtility.showToast(viewState.otpState.error.message)
                        return
                    }
                    showError(viewState.otpState.error.message.toString())
                }
            }
        }

        if (viewState.sendOtpState != null) {
            when (viewState.sendOtpState) {
                is SendState.Success -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    var phone = phoneNumber
                        ?: (binding.countryCodePicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text)
                    // phone ends up as phoneNumber whenever that is non-empty. Otherwise it is the
                    // picker value, or an empty string when phoneNumber is empty.
                    if (!phoneNumber.isNullOrEmpty()) {
                        phone = phoneNumber.toString()
                    }
                    // The "sent" toast appears only before any successful resend, because a resend
                    // clears isFirstOtpRequest.
                    if (isFirstOtpRequest && viewState.sendOtpState.data.success == true) {
                        CommonUtility.showToast(
                            mApp.getLocalizedString(AppStrings.otp_sent_successfully_to, "otp_sent_successfully_to") + " " + phone
                        )
                    }
                    if (viewState.sendOtpState.data.success == false) {
                        if (!viewState.sendOtpState.data.message.isNullOrEmpty()) {
                            CommonUtility.showToast(viewState.sendOtpState.data.message)
                        }
                        return
                    }
                    AnalyticsTracker.trackEvent(AnalyticsTracker.Events.phoneOtpSent)
                    startResendCountdown()
                    binding.messageText.text =
                        mApp.getFormattedString(AppStrings.otp_sent_to, "otp_sent_to", "\n" + phone.trim())
                    binding.phoneInputLayout.visibility = View.GONE
                    // For a new email-locked account, the OTP view is reset to otpLength cells.
                    // otpLength starts at 0 and must be set before this point.
                    if (emailLocked && isNewAccount) {
                        binding.otpView.setText("")
                        binding.otpView.setItemCount(otpLength)
                        isPhoneVerificationPending = true
                    }
                    binding.otpView.visibility = View.VISIBLE
                    CommonUtility.hideKeyboardFrom(this, binding.edtPhoneNumber)
                }

                is SendState.Loading -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is SendState.Error -> {
                    binding.submitButton.isEnabled = true
                    Log.d(logTag, "renderViewState: ${viewState.sendOtpState.error}")
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    if (viewState.sendOtpState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.Events.requestTimeout)
                        CommonUtility.showToast(viewState.sendOtpState.error.message)
                        return
                    }
                    showError(viewState.sendOtpState.error.message.toString())
                }
            }
        }

        if (viewState.verifyState != null) {
            when (viewState.verifyState) {
                is VerifyState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    // The destination order is: home with a locked email, then the password-reset
                    // cases, then normal phone verification.
                    if (isFromHome && emailLocked) {
                        handleVerifyResponse(viewState.verifyState.data)
                    } else if (isForgotPassword && !isGoogleLogin && signUpMode == "phone") {
                        binding.submitButton.isEnabled = true
                        val intent = Intent(this, CreateNewAccountActivity::class.java)
                        startActivity(
                            intent.putExtras(this.intent.extras ?: Bundle())
                                .putExtra("PHONE_NUMBER", phoneNumber)
                        )
                    } else if (isForgotPassword) {
                        // Restricted countries register immediately from userJson and the launch
                        // intent. Other countries collect custom fields first.
                        if (AppUtils.isCountryRestricted(this, mSessionUtility.getCountryCode())) {
                            userJson!!.put("phone", phoneNumber)
                            // intent here is still the activity's intent, since no local intent
                            // exists in this branch.
                            val signUpJson = SignUpJsonBuilder.build(userJson!!, intent).toString()
                            viewModel.send(VerifyContract.RegisterUser(signUpJson))
                        } else {
                            binding.submitButton.isEnabled = true
                            userJson!!.put("phone", phoneNumber)
                            val intent = Intent(this, CustomFieldsActivity::class.java)
                            startActivity(
                                intent.putExtras(this.intent.extras ?: Bundle())
                                    .putExtras(this.intent)
                                    .putExtra("USER_OBJ", userJson.toString())
                            )
                        }
                    } else {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.Events.phoneVerification)
                        // Google and pending-verification flows attach the verified phone to the
                        // existing user instead of logging in.
                        if (isGoogleLogin || isPhoneVerificationPending) {
                            userJson!!.put("phone", phoneNumber)
                            viewModel.send(VerifyContract.UpdateUser(mApp.getUserId(), userJson.toString()))
                            return
                        }
                        val accounts = viewState.verifyState.data.accounts
                        // More than one account shows the chooser, except during email sign-up.
                        if (accounts != null && accounts.size > 1 && !isEmailSignUp) {
                            binding.submitButton.isEnabled = true
                            showForm(accounts)
                            return
                        }
                        // When userExists is not true, no request is sent and submit stays as
                        // Loading left it.
                        if (viewState.verifyState.data.userExists == true) {
                            if (!isPhoneVerifyFlow && !isEmailSignUp) {
                                val phone = phoneNumber
                                    ?: (binding.countryCodePicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text)
                                viewModel.send(VerifyContract.OtpLogin("otp", phone.trim()))
                                return
                            }
                            if (!isPhoneVerifyFlow && isEmailSignUp) {
                                userJson!!.put("phone", phoneNumber)
                                viewModel.send(VerifyContract.UpdateUser(mApp.getUserId(), userJson.toString()))
                                return
                            }
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.logSessionId(mSessionUtility.getSessionId())
                            }
                            viewModel.send(VerifyContract.ProceedWithSession)
                            return
                        }
                    }
                }

                is VerifyState.Error -> {
                    binding.submitButton.isEnabled = true
                    Log.d(logTag, "renderViewState: ${viewState.verifyState.error}")
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    if (viewState.verifyState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.Events.requestTimeout)
                        CommonUtility.showToast(viewState.verifyState.error.message)
                        return
                    }
                    showError(viewState.verifyState.error.message.toString())
                }

                is VerifyState.Loading -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }
            }
        }

        if (viewState.verifyPhoneState != null) {
            when (viewState.verifyPhoneState) {
                is VerifyState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    AnalyticsTracker.trackEvent(AnalyticsTracker.Events.phoneVerification)
                    val accounts = viewState.verifyPhoneState.data.accounts
                    if (accounts != null && accounts.size > 1) {
                        showForm(accounts)
                        return
                    }
                    if (viewState.verifyPhoneState.data.userExists == true) {
                        if (!isPhoneVerifyFlow) {
                            val phone = phoneNumber
                                ?: (binding.countryCodePicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text)
                            viewModel.send(VerifyContract.OtpSignUp("otp", phone.trim()))
                            return
                        }
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.logSessionId(mSessionUtility.getSessionId())
                        }
                        viewModel.send(VerifyContract.ProceedWithSession)
                        return
                    }
                    // Here userExists was not true. A null defaults to true and falls through to
                    // OtpSignUp, so only an explicit false asks for an email.
                    val userExists = viewState.verifyPhoneState.data?.userExists ?: true
                    if (!userExists) {
                        AnalyticsTracker.trackMultipleAccounts()
                        // A non-empty phoneNumber replaces the picker value in the message.
                        var phone = binding.countryCodePicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text
                        if (!phoneNumber.isNullOrEmpty()) {
                            phone = phoneNumber.toString()
                        }
                        hasMultipleAccounts = true
                        binding.emailInputLayout.hint =
                            mApp.getLocalizedString(AppStrings.enter_email, "enter_email")
                        binding.messageText.text =
                            mApp.getLocalizedString(AppStrings.multiple_accounts_associated, "multiple_accounts_associated") +
                                    " " + phone.trim()
                        binding.otpView.visibility = View.GONE
                        binding.passwordInputLayout.visibility = View.GONE
                        binding.emailInputLayout.visibility = View.VISIBLE
                        return
                    }
                    AnalyticsTracker.trackEvent(AnalyticsTracker.Events.phoneVerification)
                    val phone = binding.countryCodePicker.selectedCountryCodeWithPlus +
                            binding.edtPhoneNumber.text.toString().trim()
                    viewModel.send(VerifyContract.OtpSignUp("otp", phone))
                }

                is VerifyState.Loading -> {
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is VerifyState.Error -> {
                    Log.d(logTag, "renderViewState: ${viewState.verifyPhoneState.error}")
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    if (viewState.verifyPhoneState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.Events.requestTimeout)
                        CommonUtility.showToast(viewState.verifyPhoneState.error.message)
                        return
                    }
                    showError(viewState.verifyPhoneState.error.message.toString())
                }
            }
        }

        if (viewState.emailVerifyState != null) {
            when (viewState.emailVerifyState) {
                is EmailVerifyState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    AnalyticsTracker.trackEvent(AnalyticsTracker.Events.emailVerified)
                    mSessionUtility.setUserFlag("emailVerified", true)
                    mSessionUtility.setVerifiedEmail(binding.emailEditText.text.toString().trim())
                    CommonUtility.hideKeyboard(this)
                    CommonUtility.showToast(
                        mApp.getLocalizedString(AppStrings.email_verified_successfully, "email_verified_successfully")
                    )
                    finish()
                }

                is EmailVerifyState.Loading -> {
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is EmailVerifyState.Error -> {
                    Log.d(logTag, "renderViewState: ${viewState.emailVerifyState.error}")
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    if (viewState.emailVerifyState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.Events.requestTimeout)
                        CommonUtility.showToast(viewState.emailVerifyState.error.message)
                        return
                    }
                    showError(viewState.emailVerifyState.error.message.toString())
                }
            }
        }

        if (viewState.emailOtpState != null) {
            when (viewState.emailOtpState) {
                is EmailOtpState.Success -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    AnalyticsTracker.trackEvent(AnalyticsTracker.Events.emailOtpSent)
                    binding.passwordInputLayout.visibility = View.GONE
                    binding.emailInputLayout.visibility = View.GONE
                    binding.otpView.visibility = View.VISIBLE
                    binding.otpView.requestFocus()
                    CommonUtility.showKeyboard(binding.otpView, this)
                    binding.messageText.text =
                        getOtpSentMessage(binding.emailEditText.text.toString().trim())
                }

                is EmailOtpState.Loading -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is EmailOtpState.Error -> {
                    binding.submitButton.isEnabled = true
                    Log.d(logTag, "renderViewState: ${viewState.emailOtpState.error}")
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    if (viewState.emailOtpState.error.code == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.Events.requestTimeout)
                        CommonUtility.showToast(viewState.emailOtpState.error.message)
                        return
                    }
                    showError(viewState.emailOtpState.error.message.toString())
                }
            }
        }

        if (viewState.emailState != null) {
            when (viewState.emailState) {
                is EmailState.Success -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    if (!isFinishing) {
                        val responseObj = JSONObject(viewState.emailState.json)
                        if (responseObj.optBoolean("response")) {
                            // Marks phone verification as pending for a new email-locked account
                            // from home. The phone-verify and send-OTP handlers read this flag
                            // later.
                            if (emailLocked && isFromHome && isNewAccount) {
                                isPhoneVerificationPending = true
                            }
                            // In this flow the OTP entry is set to 5 cells of 55dp with 12dp
                            // spacing, independent of otpLength.
                            binding.otpView.setItemCount(5)
                            binding.otpView.setItemWidth(CommonUtility.dpToPx(55))
                            binding.otpView.setItemSpacing(CommonUtility.dpToPx(12))
                            binding.otpView.visibility = View.VISIBLE
                            binding.otpView.requestFocus()
                            CommonUtility.showKeyboard(binding.otpView, this)
                            val target: String
                            if (!signUpType.isNullOrEmpty() && signUpType == "email") {
                                target = userJson!!.getString("email")
                                    .replace(mSessionUtility.getEmailPrefix() + "-", "")
                                binding.phoneInputLayout.visibility = View.GONE
                            } else {
                                binding.emailInputLayout.visibility = View.GONE
                                binding.emailOptionsLayout.visibility = View.GONE
                                target = binding.emailEditText.text.toString().trim()
                            }
                            binding.messageText.text = getOtpSentMessage(target)
                            if (isFirstOtpRequest) {
                                CommonUtility.showToast(
                                    mApp.getLocalizedString(AppStrings.otp_sent_successfully_to, "otp_sent_successfully_to") +
                                            " " + target
                                )
                            }
                            startResendCountdown()
                        } else {
                            CommonUtility.showToast(
                                responseObj.optString(
                                    "message",
                                    mApp.getLocalizedString(AppStrings.somethingwentwrong, "somethingwentwrong")
                                )
                            )
                        }
                    }
                }

                is EmailState.Error -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    showError(viewState.emailState.error?.message.toString())
                }

                is EmailState.Loading -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }
            }
        }

        if (viewState.emailSignUpState != null) {
            when (viewState.emailSignUpState) {
                is SignupState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    CommonUtility.hideKeyboard(this)
                    val data = viewState.emailSignUpState.data
                    // A sign-up that succeeds while the activity is finishing is treated like a
                    // failure and shows the generic error.
                    if (!isFinishing && data.success == true) {
                        mSessionUtility.setLoginToken(data.loginToken)
                        mApp.setUserId(data.userId)
                        mApp.setSessionAuthToken(data.sessionAuthToken)
                        mApp.setMicroToken(data.microToken)
                        mApp.setCommunityToken(data.communityToken)
                        val email = if (signUpType == "email") {
                            userJson!!.getString("email")
                        } else {
                            mSessionUtility.getEmailPrefix() + "-" + binding.emailEditText.text.toString().trim()
                        }
                        mSessionUtility.setEmail(email)
                        mSessionUtility.setLoginType("emailOtp")
                        mSessionUtility.saveSessionData(email, "email_otp", "", "", data.userId, data.sessionAuthToken)
                        // For a new email-locked account from home, the server's email replaces
                        // the one just set and onboarding stays incomplete. In country "IN" with
                        // phoneVerificationRequired, this screen switches to phone entry as an
                        // email sign-up.
                        if (isFromHome && emailLocked && isNewAccount) {
                            mSessionUtility.setEmail(data.email)
                            mSessionUtility.setOnboardingComplete(false)
                            if (data.phoneVerificationRequired == true && mSessionUtility.getCountryCode() == "IN") {
                                isPhoneVerifyFlow = false
                                isEmailSignUp = true
                                setupPhoneInputView()
                            } else {
                                CoroutineScope(Dispatchers.IO).launch {
                                    AppUtils.logSessionId(mSessionUtility.getSessionId())
                                }
                                viewModel.send(VerifyContract.Proceed)
                            }
                        } else if (isProfileUpdate) {
                            viewModel.send(VerifyContract.UpdateUser(mApp.getUserId(), userJson.toString()))
                        } else {
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.logSessionId(mSessionUtility.getSessionId())
                            }
                            viewModel.send(VerifyContract.ProceedWithSession)
                        }
                    } else {
                        binding.submitButton.isEnabled = true
                        CommonUtility.showErrorMessage(
                            mApp.getLocalizedString(AppStrings.somethingwentwrong, "somethingwentwrong")
                        )
                    }
                }

                is SignupState.Loading -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is SignupState.Error -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    showError(viewState.emailSignUpState.error?.message.toString())
                }
            }
        }

        if (viewState.linkAccountState != null) {
            when (viewState.linkAccountState) {
                is SocialState.Error -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    val message = viewState.linkAccountState.error.message
                    CommonUtility.showToast(
                        if (!message.isNullOrEmpty()) message
                        else mApp.getLocalizedString(AppStrings.somethingwentwrong, "somethingwentwrong")
                    )
                }

                is SocialState.Loading -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is SocialState.Success -> {
                    // getString throws JSONException when the key is missing, so userJson must
                    // hold googleIdToken and authCode on the Google path.
                    if (isGoogleLogin) {
                        viewModel.send(
                            VerifyContract.LinkSocial(
                                "google",
                                null,
                                null,
                                userJson!!.getString("googleIdToken"),
                                userJson!!.getString("authCode")
                            )
                        )
                    } else {
                        // Non-Google linking logs in by OTP with the prefix-stripped email.
                        // Nothing is sent when phoneNumber is null, and the loader stays as it
                        // was.
                        val email = userJson!!.getString("email")
                            .replace(mSessionUtility.getEmailPrefix() + "-", "")
                        val phone = phoneNumber
                        if (phone != null) {
                            viewModel.send(VerifyContract.OtpLogin("otp", phone, email))
                        }
                    }
                }
            }
        }

        if (viewState.socialLoginState != null) {
            when (viewState.socialLoginState) {
                is SocialState.Success -> {
                    // The two Google paths read different userJson keys: googleIdToken/authCode
                    // when input is enabled, id_token/auth_code during password reset.
                    if (inputEnabled && isGoogleLogin) {
                        viewModel.send(
                            VerifyContract.SocialLogin(
                                "google",
                                null,
                                null,
                                userJson!!.getString("googleIdToken"),
                                userJson!!.getString("authCode")
                            )
                        )
                    } else if (isGoogleLogin && isForgotPassword) {
                        viewModel.send(
                            VerifyContract.SocialLogin(
                                "google",
                                null,
                                null,
                                userJson!!.getString("id_token"),
                                userJson!!.getString("auth_code")
                            )
                        )
                    } else if (!viewState.socialLoginState.result.isNullOrEmpty()) {
                        // Password login is used only when result is non-empty. A missing email or
                        // password becomes an empty string.
                        viewModel.send(
                            VerifyContract.PasswordLogin(
                                userJson!!.optString("email", ""),
                                userJson!!.optString("password", "")
                            )
                        )
                    }
                }

                is SocialState.Loading -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is SocialState.Error -> {
                    binding.submitButton.isEnabled = true
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    val message = viewState.socialLoginState.error.message
                    CommonUtility.showToast(
                        if (!message.isNullOrEmpty()) message
                        else mApp.getLocalizedString(AppStrings.somethingwentwrong, "somethingwentwrong")
                    )
                }
            }
        }

        if (viewState.resendOtpState != null) {
            when (viewState.resendOtpState) {
                is OtpState.Success -> {
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    binding.submitButton.isEnabled = true
                    if (viewState.resendOtpState.data.success == false) {
                        CommonUtility.showToast(viewState.resendOtpState.data.message)
                        return
                    }
                    // After the first successful resend, the "OTP sent" toasts in the send-OTP and
                    // email handlers stop appearing.
                    isFirstOtpRequest = false
                    startResendCountdown()
                }

                is OtpState.Loading -> {
                    binding.submitButton.isEnabled = false
                    binding.loaderContainer.progressBar.visibility = View.VISIBLE
                }

                is OtpState.Error -> {
                    binding.submitButton.isEnabled = true
                    Log.d("CreateNewAccountActivity", "renderViewState: ${viewState.resendOtpState.error}")
                    binding.loaderContainer.progressBar.visibility = View.GONE
                    // The condition is the inverse of the other handlers. Non-timeout errors are
                    // shown and return; a 408 is tracked, toasted and then retried.
                    if (viewState.resendOtpState.error.code != 408) {
                        showError(viewState.resendOtpState.error.message.toString())
                        return
                    }
                    AnalyticsTracker.trackEvent(AnalyticsTracker.Events.requestTimeout)
                    CommonUtility.showToast(viewState.resendOtpState.error.message)
                    // Each timeout clicks retry once more, so consecutive 408 responses keep
                    // retrying.
                    binding.retryButton.performClick()
                }
            }
        }
    }

}
