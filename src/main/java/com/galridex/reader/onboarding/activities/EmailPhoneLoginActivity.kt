package com.galridex.reader.onboarding.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.isVisible
import app.databinding.ActivityEmailPhoneLoginBinding
import app.ui.auth.EmailChooser
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.mvi.LoginModel
import com.galridex.reader.onboarding.mvi.VerifyEmailPhone
import com.galridex.reader.onboarding.mvi.models.UserModel
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.CourseStorage
import com.galridex.reader.utility.DisplayFormatter
import com.galridex.reader.utility.ScreenUtils
import com.galridex.reader.utility.LocaleUtils
import com.galridex.reader.utility.SignUpRequestBuilder
import com.galridex.reader.utility.SmsBroadcastReceiver
import com.galridex.reader.utility.Validator
import com.galridex.reader.utility.enableEdgeToEdge
import com.galridex.reader.utility.setSafeOnClickListener
import com.galridex.reader.utility.CommonUtility.showToast
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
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
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.string as AppStrings
import com.galridex.reader.R.string as StringRes

// Email/phone login and sign-up screen; renderViewState routes each sub-state to its
// screen update, sign-up, OTP and login handling.
/**
 * Login and verification screen; applyIntentState reads the launch extras into these fields, then
 * picks exactly one layout.
 */
class EmailPhoneLoginActivity : BaseMviActivity<VerifyViewState, VerifyContract, VerifyViewModel>(),
    kotlinx.coroutines.CoroutineScope, IpInfoRepository.IpInfoCallback {


    private lateinit var binding: ActivityEmailPhoneLoginBinding
    private var userJson: JSONObject = JSONObject()
    private var channel: String? = null
    private var phoneNumber: String? = null
    /**
     * Zero equals View.VISIBLE.
     */
    private var layoutVisibility: Int = 0
    private var isPrimaryFieldPhone = false

    private var isLoginPhone: Boolean = false
    private var isLoginWithEmailOtp: Boolean = false
    private var isVerifyEmail: Boolean = false

    private var isUpdateProfile: Boolean = false
    private var isEmailVerified = false
    private var isDeviceVerified: Boolean = false

    private var isBackAllowed: Boolean = false
    private var isFromHome: Boolean = false
    private var isPostPayment = false
    private var isSingleClickCheckout = false
    private var isSocialLogin: Boolean = false
    private var isPasswordVisible: Boolean = false
    private var isOtpFlowDone = false
    private var isDebugRequest = false
    private var isVerifyPhone = false
    private var isSignUp = false

    private var isKeyboardShown = false
    private var email: String? = null

    override val viewModel: VerifyViewModel by viewModels()

    private var smsReceiver: SmsBroadcastReceiver = SmsBroadcastReceiver()
    private lateinit var scope: SharedFlow<*>

    private fun sendPhoneOtp(phone: String, otp: String, strictPhone: String) {
        viewModel.processIntent(
            VerifyContract.SendPhoneOtp(
                phone.trim(), "YOUR_APP_ID", otp, strictPhone
            )
        )
    }


    private fun handleVerifyResponse(loginResponse: VerifyEmailPhone) {

        if (isSignUp) {
            binding.submitButton.isEnabled = true
            if (AppUtils.isCountryProfileExempt(this, mSessionUtility.getCountryCode())) {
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

            if (isSocialLogin) {
                userJson.put("phone", phoneNumber)
                viewModel.processIntent(VerifyContract.SubmitUserDetails(mApp.getOrgId(), userJson.toString()))
            } else {
                when {
                    // More than one matching account lets the user choose, but only while the
                    // flow is not post-payment. After a payment, evaluation falls through to the
                    // account checks.
                    loginResponse.accounts != null && loginResponse.accounts.size > 1 && !isPostPayment -> {
                        binding.submitButton.isEnabled = true
                        showForm(loginResponse.accounts)
                    }

                    loginResponse.accountExists != null && loginResponse.accountExists -> {
                        if (!isDeviceVerified) {
                            viewModel.processIntent(
                                VerifyContract.SendOtp(
                                    "otp", (phoneNumber ?: "${binding.countryCodePicker.selectedCountryCodeWithPlus}${binding.phoneEditText.text}").trim()
                                )
                            )
                        } else {
                            // Device registration runs on IO without being awaited, so
                            // DeviceVerified is dispatched before registration finishes.
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.registerDevice(mSessionUtility.getUserId())
                            }
                            viewModel.processIntent(VerifyContract.DeviceVerified)
                        }
                    }

                    // This is only reached when accountExists is false, because true matched the
                    // branch above. The OTP request then also carries the email.
                    loginResponse.accountExists != null && isPostPayment && !email.isNullOrEmpty() -> {
                        viewModel.processIntent(
                            VerifyContract.SendOtp(
                                "otp", (phoneNumber ?: "${binding.countryCodePicker.selectedCountryCodeWithPlus}${binding.phoneEditText.text}").trim(), email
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
                CommonUtility.showErrorMessage(this, error)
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
                CommonUtility.showToast(mApp.getLocalizedString(StringRes.please_enter_otp, "please_enter_otp"))
                return false
            }
        }

        when {
            channel == "phone" && binding.otpView.text.toString()
                .length < 4 -> {
                CommonUtility.showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                return false
            }
        }

        when {
            channel == "email" && binding.otpView.text.toString()
                .length < 5 -> {
                CommonUtility.showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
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
        binding.phoneInputLayout.visibility = View.GONE
        binding.emailInputLayout.visibility = View.GONE
        binding.loginOptionsLayout.visibility = View.GONE
        binding.nameInputLayout.visibility = View.VISIBLE
        binding.otpView.visibility = View.GONE
        // Users whose session country is "IN" do not see the country field.
        if (mSessionUtility.getCountryCode() == "IN") {
            binding.layoutCountry.visibility = View.GONE
        } else {
            binding.layoutCountry.visibility = View.VISIBLE
        }
        binding.titleText.text = mApp.getLocalizedString(StringRes.enter_details, "enter_details")
    }

    private fun showOtpSentState(phoneNumber: String) {
        binding.titleText.text = mApp.getLocalizedFormattedString(StringRes.otp_sent_to, "otp_sent_to", "\n${phoneNumber.trim()}")
        AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.otpSent())
        binding.phoneInputLayout.visibility = View.GONE
        binding.otpView.visibility = View.VISIBLE
    }

    private fun showOtpResendState() {
        binding.phoneInputLayout.visibility = View.GONE
        binding.emailInputLayout.visibility = View.GONE
        binding.nameInputLayout.visibility = View.GONE
        binding.passwordInputLayout.visibility = View.GONE
        binding.layoutCountry.visibility = View.GONE
        // The phone falls back to the value stored in userJson, then to an empty string.
        showOtpSentState(phoneNumber ?: userJson.optString("phone", ""))
    }

    private fun setupPhoneInputView() {
        binding.titleText.text = if (isVerifyPhone) mApp.getLocalizedString(StringRes.verify_phone_label, "verify_phone_label")
        else mApp.getLocalizedString(StringRes.enter_phone_number, "enter_phone_number")
        binding.otpView.visibility = View.GONE
        binding.emailInputLayout.visibility = View.GONE
        binding.passwordInputLayout.visibility = View.GONE
        binding.nameInputLayout.visibility = View.GONE
        binding.layoutCountry.visibility = View.GONE
        binding.phoneInputLayout.visibility = View.VISIBLE
        if (isUpdateProfile && isPostPayment && isFromHome) {
            binding.loginOptionsLayout.visibility = View.GONE
            binding.nameInputLayout.visibility = View.GONE
        }
        // Every "+91" is stripped, e.g. "+919876543210" becomes "9876543210". The field is left
        // untouched in single-click checkout.
        val notNullPhoneNumber = (intent.getStringExtra("PHONE_NUMBER") ?: phoneNumber)?.replace("+91", "")
        if (!notNullPhoneNumber.isNullOrEmpty() && !isSingleClickCheckout) {
            binding.phoneEditText.setText(notNullPhoneNumber)
        }
        intent.getStringExtra("CCP")?.let {
            binding.countryCodePicker.setDefaultCountryUsingNameCodeAndApply(it)
        }
    }

    private fun sendEmailOtp(phone: String, email: String) {
        userJson.put("email", email)
        viewModel.processIntent(VerifyContract.SendEmailOtp("otp", phone, email))
    }

    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            // The keyboard is forced visible only when the view actually took focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    lateinit var smsConsentLauncher: ActivityResultLauncher<Intent>
        private set

    private fun registerSmsReceiver() {
        // The listener is replaced on every registration. A retrieved SMS is forwarded to the
        // consent launcher, and a timeout is deliberately ignored.
        smsReceiver.listener = object : SmsBroadcastReceiver.Listener {
            override fun onSmsReceived(intent: Intent) {
                smsConsentLauncher.launch(intent)
            }

            override fun onTimeout() {}
        }
        AppUtils.registerReceiver(this, smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), true)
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
                viewModel.processIntent(VerifyContract.Signup(userJson.getString("email").replace(mSessionUtility.getOrgPrefix() + "-", ""), path, userJson.getString("fname"), userJson.toString()))
            }

            override fun onSuccess(ipInfoJson: JSONObject) {
                userJson.put("ipInfo", ipInfoJson)
                // The stored email carries a "<prefix>-" marker, which is removed so the server
                // gets the bare address.
                dispatchSubmit(path, ipInfoJson.optString("ip", ""), userJson, userJson.getString("email").replace(mSessionUtility.getOrgPrefix() + "-", ""), userJson.optString("password", ""))
            }

        })
    }

    private fun sendLoginRequest(deferred: String, category: String? = null) {
        viewModel.processIntent(VerifyContract.Login(deferred, "YOUR_APP_ID", true, isDebugRequest))
    }

    private fun sendOtpLogin(deferred: String) {
        // Outside sign-up the OTP alone logs in. In sign-up the stored email and password are sent too,
        // and getString throws if either is missing.
        if (!isSignUp) viewModel.processIntent(VerifyContract.Login(deferred, "YOUR_APP_ID", false, isDebugRequest))
        else {
            val username: String = userJson.getString("email").replace(mSessionUtility.getOrgPrefix() + "-", "")
            val password = userJson.getString("password")
            viewModel.processIntent(VerifyContract.Login(deferred, "YOUR_APP_ID", false, isDebugRequest, username, password))
        }
    }


    private fun sendEmailLogin(category: String, isLogin: Boolean) {
        // optString falls back to an empty string instead of throwing when a field is missing.
        val username: String = userJson.optString("email", "")
        val password = userJson.optString("password", "")
        viewModel.processIntent(VerifyContract.Login(category, "YOUR_APP_ID", isLoginPhone, isDebugRequest, username.replace(mSessionUtility.getOrgPrefix() + "-", ""), password))
    }


    private fun sendVerifyRequest(deferred: String) {
        val username: String = userJson.getString("email").replace(mSessionUtility.getOrgPrefix() + "-", "")
        viewModel.processIntent(VerifyContract.VerifyAccount(deferred, "YOUR_APP_ID", false, isDebugRequest, username))
    }

    fun requestEmailOtp(email: String, phoneValidationLevel: Int? = null) {
        viewModel.processIntent(VerifyContract.RequestEmailOtp(email, phoneValidationLevel))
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
            if (isLoginPhone) {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.forgotPasswordBack())
            } else if (isLoginWithEmailOtp) {
                AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.signupBack())
            } else if (isVerifyPhone) {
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
        enableEdgeToEdge(layout, false)
        // The flag is compared to "true" case-insensitively; any other value, including a missing
        // one, means false.
        isPrimaryFieldPhone = mSessionUtility.getConfigString("primaryFieldPhone").equals("true", true)
        // A logged-in user who is not verifying an email is treated as arriving from home. Such a
        // user gets an INVISIBLE layout and a back press that simply finishes.
        isFromHome = mSessionUtility.isLoggedIn() && !isVerifyEmail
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



    private val logTag: String = this.javaClass.simpleName

    /**
     * Used as the GO_TO_TAB value whenever it is non-empty.
     */
    private var goToTab: String? = null
    /**
     * The OTP cell count of a phone code and of the email verification code (4 digits, as validateOtp
     * and verifyOtp expect); a new account's email code has 5.
     */
    private var otpLength = 4
    private var progressDialog: android.app.ProgressDialog? = null
    private var finishOnSuccess: Boolean = false
    private var emailLogin: Boolean = false
    /**
     * Compared against the string "true", not parsed as a boolean.
     */
    private var billingRequired: String? = null
    private var courseWebUrl: String? = null
    private var isDummyEmailSignUpFlow: Boolean = false
    private var signUpFieldRequired: Boolean = false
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
    private var inputEnabled: Boolean = false
    private var isPhoneVerifyFlow: Boolean = false
    private var isProfileUpdate: Boolean = false
    private var otpTarget: String? = null
    private var isPhoneVerificationPending: Boolean = false
    private var triggerRegistration: Boolean = false
    private lateinit var screenEvents: SharedFlow<*>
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
                        mSessionUtility.setUserProfile(viewState.userState.json)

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
                                    .putName(mSessionUtility.getString("fname"))
                                    .putPhone(mSessionUtility.getString("phone"))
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
                                            mSessionUtility.getString("device_category")
                                        )
                                        .putValue("deviceType", "Android")
                                )
                        }
                        // An empty base path means downloads sit under the default download root.
                        // Otherwise the per-user folder under the base path is pruned.
                        val basePath = mSessionUtility.getDownloadPath("")
                        if (basePath.isEmpty()) {
                            var downloadRoot = CourseStorage.getStorageRoot(this)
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
                                    AppUtils.deleteDirectory(folder)
                                if (hasDeleted) {
                                    mSessionUtility.saveCoursePath(downloadRoot, "")
                                    mSessionUtility.markDownloadPathUpdated()
                                }
                            }
                        } else {
                            val downloadCount =
                                CourseStorage.getMaxDownloadFolders(mSessionUtility)

                            // The user id is appended unless the base path already ends with it.
                            // Example: base "/books" with user "42" gives "/books/42"; "/books/42"
                            // is used as is.
                            val targetPath = if (!basePath.endsWith(mApp.getUserId()))
                                "${mSessionUtility.getDownloadPath("")}/${mApp.getUserId()}"
                            else
                                basePath

                            val folder = File(targetPath)

                            if (folder.exists()) {
                                // Example: 5 subfolders against a limit of 3 deletes the whole
                                // folder. Equal counts keep it.
                                val folderCount =
                                    AppUtils.countDownloadSubfolders(folder)

                                // remove the folder when it holds more entries than the limit
                                if (folderCount > downloadCount) {
                                    AppUtils.deleteDirectory(folder)
                                }
                            }

                        }
                        // Routing is first-match, so the order of these checks decides the
                        // destination. An email-OTP login never reaches the course URL, billing or
                        // finishOnSuccess checks.
                        if (isLoginWithEmailOtp && !isVerifyEmail && isPostPayment) {
                            val intent = Intent(this, HomeActivity::class.java)
                            // NEW_TASK with CLEAR_TASK leaves HomeActivity as the only activity in
                            // the task, so Back does not return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                            // A non-empty goToTab is the tab to open. It wins over
                            // the course, store and default tabs.
                            if (!goToTab.isNullOrEmpty()) {
                                intent.putExtra("GO_TO_TAB", goToTab)
                            } else if (mSessionUtility.isCustomHomeTab()) {
                                intent.putExtra("GO_TO_TAB", AppUtils.getDefaultLibraryTab(this))
                            } else if (mSessionUtility.isStoreHomeTab()) {
                                intent.putExtra("GO_TO_TAB", "STORE")
                            } else {
                                intent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
                            }
                            mSessionUtility.clearPendingTab(null)
                            mSessionUtility.clearPendingUrl(null)
                            startActivity(intent)
                            finish()
                        } else if (isLoginWithEmailOtp && !isVerifyEmail) {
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
                            val isWebsiteV2 = mSessionUtility.getConfigBoolean(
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
                            val code = AppUtils.getCountryCode(this, response.phone)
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
                            // Precondition: whenever goToTab contains "ORDER_DETAILS", the
                            // launching intent must carry extras, since extras!! throws otherwise.
                            if (goToTab?.contains("ORDER_DETAILS") == true)
                                intent.putExtras(this.intent.extras!!)
                            if (!goToTab.isNullOrEmpty()) {
                                intent.putExtra("GO_TO_TAB", goToTab)
                            } else if (mSessionUtility.isCustomHomeTab()) {
                                intent.putExtra("GO_TO_TAB", AppUtils.getDefaultLibraryTab(this))
                            } else if (mSessionUtility.isStoreHomeTab()) {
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
                        if (isSocialLogin) {
                            mSessionUtility.setLoginType("google")
                            mSessionUtility.saveLoginDetails(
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
                                mSessionUtility.saveDownloadedCourses(responseObj.getJSONArray("downloadedCourses").toString())
                            }
                        } else if (!isLoginPhone && phoneNumber.isNullOrEmpty().not() && emailLogin) {
                            mSessionUtility.setEmail(response.email)
                            // From here on, phoneNumber holds the server's phone, not the one that
                            // was entered.
                            phoneNumber = response.phone
                            mSessionUtility.saveLoginDetails(
                                response.email,
                                binding.passwordEditText.text.toString(),
                                response.phone,
                                "",
                                response.userId,
                                response.sessionAuthToken
                            )
                        } else {
                            mSessionUtility.saveLoginDetails(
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
                        viewModel.processIntent(VerifyContract.Proceed)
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
                        CommonUtility.showErrorMessage(this, viewState.loginState.error.body?.message)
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
                        mSessionUtility.setUserProfile(viewState.userSessionState.json)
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
                                signUpFieldRequired = true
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
                        if (user.signUp == false && !AppUtils.isCountryProfileExempt(this, mSessionUtility.getCountryCode())) {
                            signUpFieldRequired = true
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
                            if (!goToTab.isNullOrEmpty()) {
                                intent.putExtra("GO_TO_TAB", goToTab)
                            } else if (mSessionUtility.isCustomHomeTab()) {
                                intent.putExtra("GO_TO_TAB", AppUtils.getDefaultLibraryTab(this))
                            } else if (mSessionUtility.isStoreHomeTab()) {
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
                    progressDialog?.dismiss()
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
                        mSessionUtility.saveLoginDetails(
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
                            viewModel.processIntent(VerifyContract.Proceed)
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
                    progressDialog?.dismiss()
                    // This is the same suggestion condition as the login and OTP paths. Here,
                    // though, only the server message is shown and the user stays on this screen.
                    if (viewState.passwordLoginState.error.code == 403 && (
                                (viewState.passwordLoginState.error.body?.errorCode == 100) && (
                                        viewState.passwordLoginState.error.body?.type?.contains("emailOtp") == true
                                                || viewState.passwordLoginState.error.body?.type?.contains("google") == true))) {
                        CommonUtility.showErrorMessage(this, viewState.passwordLoginState.error.body?.message)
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
                        if (inputEnabled && isSocialLogin) {
                            mSessionUtility.setLoginType("google")
                            mSessionUtility.saveLoginDetails(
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
                                mSessionUtility.saveDownloadedCourses(responseObj.getJSONArray("downloadedCourses").toString())
                            }
                        } else {
                            mSessionUtility.setEmail(response.email)
                            // The typed password is saved only for a plain email login: no email
                            // sign-up, no phone login and no known phone number. Otherwise an
                            // "otp" session is saved.
                            if (!isEmailSignUp && !phoneLogin && phoneNumber.isNullOrEmpty()) {
                                mSessionUtility.saveLoginDetails(
                                    response.email,
                                    binding.passwordEditText.text.toString(),
                                    response.phone,
                                    "",
                                    response.userId,
                                    response.sessionAuthToken
                                )
                            } else {
                                mSessionUtility.saveLoginDetails(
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
                            viewModel.processIntent(VerifyContract.ProceedWithSession)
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
                        CommonUtility.showErrorMessage(this, viewState.otpLoginState.error.body?.message)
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
                    // Both routes need isFromHome, isPostPayment and custom fields. "IN" opens
                    // CreateNewAccountActivity; every other country opens CustomFieldsActivity
                    // with the phone added to USER_OBJ.
                    if (isFromHome && isPostPayment && needsCustomFields() && mSessionUtility.getCountryCode() == "IN") {
                        binding.submitButton.isEnabled = true
                        val intent = Intent(this, CreateNewAccountActivity::class.java)
                        startActivity(
                            intent.putExtras(this.intent.extras ?: Bundle())
                                .putExtra("PHONE_NUMBER", phoneNumber)
                        )
                        return
                    }
                    if (needsCustomFields() && isFromHome && isPostPayment) {
                        binding.submitButton.isEnabled = true
                        userJson!!.put("phone", phoneNumber)
                        val intent = Intent(this, CustomFieldsActivity::class.java)
                        startActivity(
                            intent.putExtras(this.intent.extras ?: Bundle())
                                .putExtras(this.intent)
                                .putExtra("USER_OBJ", userJson.toString())
                                .putExtra("SIGN_UP_FIELD_REQUIRED", signUpFieldRequired)
                        )
                        return
                    }
                    // In the OTP flow, restricted countries drop the sign-up requirement before
                    // proceeding.
                    if (signUpFieldRequired && AppUtils.isCountryProfileExempt(this, mSessionUtility.getCountryCode())) {
                        mSessionUtility.setSignUpRequired(false)
                    }
                    // && binds tighter than ||, so this reads isDummyEmailSignUpFlow || (signUpFieldRequired
                    // && isSocialLogin).
                    if (isDummyEmailSignUpFlow || signUpFieldRequired && isSocialLogin) {
                        viewModel.processIntent(VerifyContract.Proceed)
                        CommonUtility.hideKeyboard(this)
                        return
                    }
                    if (isFromHome && isSocialLogin) {
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.logSessionId(mSessionUtility.getSessionId())
                        }
                        viewModel.processIntent(VerifyContract.Proceed)
                        CommonUtility.hideKeyboard(this)
                        return
                    }
                    if (isFromHome && (isEmailSignUp || isSocialSignUp) && !isPostPayment) {
                        mSessionUtility.setOnboardingComplete(true)
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.logSessionId(mSessionUtility.getSessionId())
                        }
                        viewModel.processIntent(VerifyContract.ProceedWithSession)
                        CommonUtility.hideKeyboard(this)
                        return
                    }
                    // This reads (inputEnabled && isPhoneVerifyFlow && (...)) || (isFromHome &&
                    // isPostPayment && isPhoneVerificationPending). Anything else is a standalone
                    // phone verification, which stores the number locally and closes.
                    if (inputEnabled && isPhoneVerifyFlow && (!isLoginPhone || isProfileUpdate || isSocialLogin)
                        || isFromHome && isPostPayment && isPhoneVerificationPending
                    ) {
                        mSessionUtility.setOnboardingComplete(true)
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.logSessionId(mSessionUtility.getSessionId())
                        }
                        viewModel.processIntent(VerifyContract.Proceed)
                        CommonUtility.hideKeyboard(this)
                    } else {
                        binding.submitButton.isEnabled = true
                        mSessionUtility.setUserFlag("phoneVerified", true)
                        // The code and digits are joined with no separator, e.g. "+44" and
                        // "7700900123" give "+447700900123".
                        mSessionUtility.setUserField(
                            "phone",
                            binding.countryCodePicker.selectedCountryCodeWithPlus +
                                    binding.phoneEditText.text.toString().trim()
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
                        ?: (binding.countryCodePicker.selectedCountryCodeWithPlus + binding.phoneEditText.text)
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
                            binding.loginOptionsLayout.visibility = View.GONE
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
                        ?: (binding.countryCodePicker.selectedCountryCodeWithPlus + binding.phoneEditText.text)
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
                    // For a post-payment email-OTP login, the OTP view is reset to otpLength cells.
                    if (isPostPayment && isLoginWithEmailOtp) {
                        binding.otpView.setText("")
                        binding.otpView.setItemCount(otpLength)
                        isPhoneVerificationPending = true
                    }
                    binding.otpView.visibility = View.VISIBLE
                    CommonUtility.hideKeyboard(this, binding.phoneEditText)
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
                    // The destination order is: home after a payment, then the password-reset
                    // cases, then normal phone verification.
                    if (isFromHome && isPostPayment) {
                        handleVerifyResponse(viewState.verifyState.data)
                    } else if (isLoginPhone && !isSocialLogin && signUpMode == "phone") {
                        binding.submitButton.isEnabled = true
                        val intent = Intent(this, CreateNewAccountActivity::class.java)
                        startActivity(
                            intent.putExtras(this.intent.extras ?: Bundle())
                                .putExtra("PHONE_NUMBER", phoneNumber)
                        )
                    } else if (isLoginPhone) {
                        // Restricted countries register immediately from userJson and the launch
                        // intent. Other countries collect custom fields first.
                        if (AppUtils.isCountryProfileExempt(this, mSessionUtility.getCountryCode())) {
                            userJson!!.put("phone", phoneNumber)
                            // intent here is still the activity's intent, since no local intent
                            // exists in this branch.
                            val signUpJson = SignUpRequestBuilder.build(userJson!!, intent).toString()
                            viewModel.processIntent(VerifyContract.RegisterUser(signUpJson))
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
                        if (isSocialLogin || isPhoneVerificationPending) {
                            userJson!!.put("phone", phoneNumber)
                            viewModel.processIntent(VerifyContract.UpdateUser(mApp.getUserId(), userJson.toString()))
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
                                    ?: (binding.countryCodePicker.selectedCountryCodeWithPlus + binding.phoneEditText.text)
                                viewModel.processIntent(VerifyContract.OtpLogin("otp", phone.trim()))
                                return
                            }
                            if (!isPhoneVerifyFlow && isEmailSignUp) {
                                userJson!!.put("phone", phoneNumber)
                                viewModel.processIntent(VerifyContract.UpdateUser(mApp.getUserId(), userJson.toString()))
                                return
                            }
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.logSessionId(mSessionUtility.getSessionId())
                            }
                            viewModel.processIntent(VerifyContract.ProceedWithSession)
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
                                ?: (binding.countryCodePicker.selectedCountryCodeWithPlus + binding.phoneEditText.text)
                            viewModel.processIntent(VerifyContract.OtpSignUp("otp", phone.trim()))
                            return
                        }
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.logSessionId(mSessionUtility.getSessionId())
                        }
                        viewModel.processIntent(VerifyContract.ProceedWithSession)
                        return
                    }
                    // Here userExists was not true. A null defaults to true and falls through to
                    // OtpSignUp, so only an explicit false asks for an email.
                    val userExists = viewState.verifyPhoneState.data?.userExists ?: true
                    if (!userExists) {
                        AnalyticsTracker.trackMultipleAccounts()
                        // A non-empty phoneNumber replaces the picker value in the message.
                        var phone = binding.countryCodePicker.selectedCountryCodeWithPlus + binding.phoneEditText.text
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
                            binding.phoneEditText.text.toString().trim()
                    viewModel.processIntent(VerifyContract.OtpSignUp("otp", phone))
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
                    mSessionUtility.setEmail(binding.emailEditText.text.toString().trim())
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
                    ScreenUtils.showKeyboard(binding.otpView, this)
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
                            // Marks phone verification as pending for a post-payment email-OTP login
                            // from home. The phone-verify and send-OTP handlers read this flag
                            // later.
                            if (isPostPayment && isFromHome && isLoginWithEmailOtp) {
                                isPhoneVerificationPending = true
                            }
                            // In this flow the OTP entry is set to 5 cells of 55dp with 12dp
                            // spacing, independent of otpLength.
                            binding.otpView.setItemCount(5)
                            binding.otpView.setItemWidth(CommonUtility.dpToPx(55))
                            binding.otpView.setItemSpacing(CommonUtility.dpToPx(12))
                            binding.otpView.visibility = View.VISIBLE
                            binding.otpView.requestFocus()
                            ScreenUtils.showKeyboard(binding.otpView, this)
                            val target: String
                            if (!signUpType.isNullOrEmpty() && signUpType == "email") {
                                target = userJson!!.getString("email")
                                    .replace(mSessionUtility.getOrgPrefix() + "-", "")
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
                            mSessionUtility.getOrgPrefix() + "-" + binding.emailEditText.text.toString().trim()
                        }
                        mSessionUtility.setEmail(email)
                        mSessionUtility.setLoginType("emailOtp")
                        mSessionUtility.saveLoginDetails(email, "email_otp", "", "", data.userId, data.sessionAuthToken)
                        // For a post-payment email-OTP login from home, the server's email replaces
                        // the one just set and onboarding stays incomplete. In country "IN" with
                        // phoneVerificationRequired, this screen switches to phone entry as an
                        // email sign-up.
                        if (isFromHome && isPostPayment && isLoginWithEmailOtp) {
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
                                viewModel.processIntent(VerifyContract.Proceed)
                            }
                        } else if (isProfileUpdate) {
                            viewModel.processIntent(VerifyContract.UpdateUser(mApp.getUserId(), userJson.toString()))
                        } else {
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.logSessionId(mSessionUtility.getSessionId())
                            }
                            viewModel.processIntent(VerifyContract.ProceedWithSession)
                        }
                    } else {
                        binding.submitButton.isEnabled = true
                        CommonUtility.showErrorMessage(
                            this, mApp.getLocalizedString(AppStrings.somethingwentwrong, "somethingwentwrong")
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
                    if (isSocialLogin) {
                        viewModel.processIntent(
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
                            .replace(mSessionUtility.getOrgPrefix() + "-", "")
                        val phone = phoneNumber
                        if (phone != null) {
                            viewModel.processIntent(VerifyContract.OtpLogin("otp", phone, email))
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
                    if (inputEnabled && isSocialLogin) {
                        viewModel.processIntent(
                            VerifyContract.SocialLogin(
                                "google",
                                null,
                                null,
                                userJson!!.getString("googleIdToken"),
                                userJson!!.getString("authCode")
                            )
                        )
                    } else if (isSocialLogin && isLoginPhone) {
                        viewModel.processIntent(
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
                        viewModel.processIntent(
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
                    binding.submitButton.performClick()
                }
            }
        }
    }


    private var smsCode: String? = null
    var loginType: String? = null
    private var pendingCode: String? = null
    private var pendingPhone: String? = null
    private var pendingEmail: String = ""
    private var pendingName: String? = null
    private var pendingUserId: String? = null
    private var otpTimer: CountDownTimer? = null
    private var otpRetryCount = 5
    private var isOtpSent = false
    private var isOtpVerified = false
    private var isPhoneVerified = false
    private var isSignupComplete = false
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
        binding.skipButton.text = mApp.getLocalizedString(StringRes.skip_for_now, "skip_for_now")
        binding.submitButton.text = mApp.getLocalizedString(StringRes.next, "next")
        binding.passwordInputLayout.hint = mApp.getLocalizedString(StringRes.password, "password")
        binding.emailInputLayout.hint = mApp.getLocalizedString(StringRes.enter_email, "email")
    }

    private fun setupListeners() {
        // Clear error when user starts typing

        binding.emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.emailInputLayout?.apply {
                    error = null
                    isErrorEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.closeButton.setOnClickListener { onBackPressed() }
        binding.submitButton.setSafeOnClickListener {
            // Disabling the button stops a second tap from sending a duplicate request while one
            // is in flight.
            binding.submitButton.isEnabled = false
            binding.submitButton.isClickable = false
            if (isFromHome) {
                if (isPostPayment) {
                    submitLogin()
                } else if (!isVerifyEmail) {
                    submitV2()
                } else if (isVerifyEmail) {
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
        binding.skipButton.setOnClickListener {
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
                    if(isPostPayment && signUpFieldRequired){
                        requestEmailOtp(phoneNumber ?: userJson.optString("phone"))
                    }
                    else if (isSignUp) {
                        if (channel == "phone") {
                            requestEmailOtp(phoneNumber ?: userJson.optString("phone"))
                        } else
                            sendVerifyRequest(phoneNumber ?: userJson.optString("phone"))
                    } else {
                        requestEmailOtp(phoneNumber ?: userJson.optString("phone"))
                    }
                }
                else if (binding.tvResendCode.text.toString() == mApp.getLocalizedString(StringRes.forgotpassword, "forgotpassword")) {
                    if (!Validator.isValidEmail(binding.emailEditText.text.toString().trim())) {
                        binding.emailInputLayout!!.error =  mApp.getLocalizedString(StringRes.valid_email_id_alert, "valid_email_id_alert")
                        requestFocus(binding.emailEditText)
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
                    ) && !isSignUp
                ) {
                    requestEmailOtp(phoneNumber ?: userJson.optString("phone"))
                }
                // Clear OTP field before resending
                binding.otpView.setText("")

                // With no flow flag and no phone number, the same label acts as a forgot-password
                // link and needs a valid email first.
                if (!isLoginPhone && !isVerifyPhone && !isLoginWithEmailOtp && phoneNumber.isNullOrEmpty()) {
                    if (!Validator.isValidEmail(binding.emailEditText.text.toString().trim())) {
                        binding.emailInputLayout!!.error =  mApp.getLocalizedString(StringRes.valid_email_id_alert, "valid_email_id_alert")
                        requestFocus(binding.emailEditText)
                        return@setOnClickListener
                    }
                    AnalyticsTracker.logForgotPasswordClicked()
                    showResetPasswordDialog()
                } else if (binding.tvResendCode.text ==  mApp.getLocalizedString(
                        StringRes.resend_code,
                        "resend_code"
                    )
                ) {
                    if (isVerifyPhone) AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.loginResendCode())
                    else if (isLoginPhone) AnalyticsTracker.logEvent(AnalyticsTracker.EventNames.forgotPasswordResendCode())
                    else if (!phoneNumber.isNullOrEmpty()) {
                        startResendCountdown()
                    }
                    isDebugRequest = true
                    // Resend re-runs the submit path with isDebugRequest set rather than calling
                    // the request directly.
                    binding.submitButton.performClick()

                }
            }
        }
        // A fully entered OTP submits on its own through the same button path.
        binding.otpView.setOtpCompletionListener {
            binding.submitButton.performClick()
        }


    }

    private fun validateAndSubmit() {
        if (!isEmailValid() || !isPasswordValid()) return
        // Any org prefix the user typed is removed first, so the prefix added below is never
        // doubled.
        val email = binding.emailEditText.text.toString().trim().replace("${mSessionUtility.getOrgPrefix()}-", "")
        val password = binding.passwordEditText.text.toString().trim()
        userJson.put("password", password)
        if (!Validator.isValidEmail(email)) {
            binding.emailInputLayout!!.error =  mApp.getLocalizedString(StringRes.valid_email_id_alert, "valid_email_id_alert")
            requestFocus(binding.emailEditText)
        } else {
            if (AppUtils.isNetworkAvailable(applicationContext)) {
                progressDialog = CommonUtility.showProgressDialog(this@EmailPhoneLoginActivity)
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
        if (isUpdateProfile && !isNameValid() || !isEmailValid()) return
        // This local userJson shadows the field, so the field keeps its earlier contents.
        val userJson = JSONObject()
        userJson.put("email", "${mSessionUtility.getOrgPrefix()}-${binding.emailEditText.text.toString().trim()}")
        userJson.put("fname", binding.nameInput.text.toString().trim())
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
        cancelOtpTimer()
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
            "$code${binding.phoneEditText.text.toString().trim()}"
        }

        if (!phoneNumber.isNullOrEmpty()) {
            // An empty field with a code such as "+91" still gives "+91", 3 characters. That input
            // is rejected here, because the empty check below never sees it.
            if (phoneNumber.length < 5) {
                 CommonUtility.showToast(mApp.getLocalizedString(StringRes.please_enter_a_valid_mobile_number, "please_enter_a_valid_mobile_number"))
                return
            }
            if (inputEnabled &&  isSignUp) {
                userJson.put("phone", phoneNumber)
                // Only +91 numbers go through OTP login. Others fall back to signup params.
                if (phoneNumber.startsWith("+91")) sendOtpLogin(phoneNumber)
                else submitSignupParams("signup")
            } else {
                sendEmailLogin(phoneNumber, isVerifyPhone)
            }
        } else {
            CommonUtility.showToast( mApp.getLocalizedString(StringRes.please_enter_your_mobile_number, "please_enter_your_mobile_number"))
        }
    }

    private var countryAvailable = false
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
                        binding.phoneEditText.setText(phoneNumber)
                        submitPhoneNumber(phoneNumber)
                    }
                }
            }.onFailure { e ->
                Log.e("HintError", "Phone number pick failed", e)
            }
        }



    private var emailHintShown = false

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
        viewModel.processIntent(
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
            if (binding.otpView.visibility == View.GONE && (isSocialLogin || (emailLogin && isDeviceVerified))) {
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
                // When the device is not verified and this is not sign-up, the tap is dropped
                // with no message.
                if (!isDeviceVerified && !isSignUp) {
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
                } else if (isSignUp) {
                    viewModel.processIntent(
                        VerifyContract.OtpLogin(
                            SignUpRequestBuilder.build(userJson, intent).toString(),
                        )
                    )
                } else {
                    viewModel.processIntent(
                        VerifyContract.Signup(
                            LocaleUtils.getCurrentLocale(this),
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
                // A verified user outside sign-up, or in single-click checkout, finishes by
                // signup. Everyone else finishes by OTP login.
                if (isDeviceVerified && (!isSignUp || isSingleClickCheckout)) {
                    // Single-click checkout keeps the phone already in userJson instead of
                    // re-reading the field.
                    if (!isSingleClickCheckout) {
                        val code = binding.countryCodePicker.selectedCountryCodeWithPlus
                        val phone = code + binding.phoneEditText.text.toString().trim()
                        if (phone.length >= 5) {
                            userJson.put("phone", phone)
                        }
                    }
                    userJson.put("otp", binding.otpView.text.toString().trim())
                    viewModel.processIntent(
                        VerifyContract.Signup(
                            LocaleUtils.getCurrentLocale(this),
                            userJson.toString())
                    )
                } else {
                    userJson.put("otp", binding.otpView.text.toString())
                    viewModel.processIntent(
                        VerifyContract.OtpLogin(
                            SignUpRequestBuilder.build(userJson, intent).toString(),
                        )
                    )
                }
                // This return is reached only when validateOtp passes. A failed check ends the
                // method with nothing sent.
                return
            }
        } else if (loginType != null && loginType == "email") {
            if (validateOtp("email")) {
                if (isDeviceVerified && !isSignUp && !isSingleClickCheckout) {
                    val code = binding.countryCodePicker.selectedCountryCodeWithPlus
                    val phone = code + binding.phoneEditText.text.toString().trim()
                    if (!isSingleClickCheckout && phone.length >= 5) {
                        userJson.put("phone", phone)
                    }
                    viewModel.processIntent(
                        VerifyContract.Signup(
                            LocaleUtils.getCurrentLocale(this),
                            userJson.toString()
                        )
                    )
                } else {
                    // Strip the session prefix the stored email carries
                    val email = userJson.getString("email").toString().replace(
                        mSessionUtility.getOrgPrefix() + "-",
                        "")
                    userJson.put("email", email)
                    // In single-click checkout, "signedIn" is passed as an extra
                    // EmailVerify argument.
                    if (isSingleClickCheckout) {
                        viewModel.processIntent(
                            VerifyContract.EmailVerify(
                                userJson.getString("email").toString(),
                                binding.otpView.text.toString(),
                                userJson.toString(),
                                "signedIn"
                            )
                        )
                    } else {
                        viewModel.processIntent(
                            VerifyContract.EmailVerify(
                                userJson.getString("email").toString(),
                                binding.otpView.text.toString(),
                                userJson.toString()
                            )
                        )
                    }
                }
                return
            }
        } else {
            // Once a phone number is known, submit can only verify an entered OTP. It always
            // returns, so the email, email-verification and email-OTP paths are skipped.
            if (inputEnabled && !phoneNumber.isNullOrEmpty()) {
                if (binding.otpView.visibility == View.VISIBLE && !isDebugRequest && validateOtp("phone")) {
                    sendAccountRequest(phoneNumber!!, binding.otpView.text.toString())
                }
                return
            }
            if (emailLogin) {
                validateAndSubmit()
            } else if (isVerifyPhone || isLoginPhone || (!phoneNumber.isNullOrEmpty())) {
                // After the email hint is shown, submit collects an email for sendEmailOtp instead
                // of handling the OTP.
                if (!emailHintShown) {
                    // Request a new code unless an entered OTP is waiting to be verified
                    if (isDebugRequest || (binding.otpView.visibility != View.VISIBLE && phoneNumber.isNullOrEmpty())) {
                        submitPhoneNumber(phoneNumber)
                        // Clearing the flag makes the next tap verify the code rather than request
                        // another.
                        isDebugRequest = false
                    } else {
                        if (binding.otpView.text.toString().isEmpty()) {
                            CommonUtility.showToast(mApp.getLocalizedString(StringRes.please_enter_otp, "please_enter_otp"))
                        } else if (binding.otpView.text.toString().length < 4) {
                            CommonUtility.showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                        } else if (!isLoginPhone && phoneNumber.isNullOrEmpty()) {
                            if (isVerifyPhone && !isSocialLogin && !isSignUp) {
                                val code = binding.countryCodePicker.selectedCountryCodeWithPlus
                                val phone = code + binding.phoneEditText.text.toString().trim()
                                if (phone.length >= 5) {
                                    userJson.put("phone", phone)
                                }
                                userJson.put("otp", binding.otpView.text.toString().trim())
                                viewModel.processIntent(
                                    VerifyContract.Signup(
                                        LocaleUtils.getCurrentLocale(this),
                                        userJson.toString()
                                    )
                                )
                            } else {
                                userJson.put("otp", binding.otpView.text.toString())
                                viewModel.processIntent(
                                    VerifyContract.OtpLogin(
                                        SignUpRequestBuilder.build(userJson, intent).toString(),
                                    )
                                )
                                // The OTP login analytics event is sent only when verifying a phone,
                                // not for other routes into this branch.
                                if (isVerifyPhone) {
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
                            sendAccountRequest(phone, binding.otpView.text.toString())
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
            } else if (isVerifyEmail) {
                if (binding.otpView.visibility == View.VISIBLE) {
                    if (binding.otpView.text.toString().length < 4) {
                        CommonUtility.showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                    } else {
                        val otp = binding.otpView.text.toString()
                        viewModel.processIntent(
                            VerifyContract.OtpVerify(
                                otp
                            )
                        )
                    }
                } else {
                    if (isEmailValid()) {
                        requestEmailOtp(binding.emailEditText.text.toString().trim())
                    }
                }
            } else if (isLoginWithEmailOtp) {
                if (isDebugRequest) {
                    // A profile update means "signup"; otherwise "signin".
                    sendSignupRequest(if (isUpdateProfile) "signup" else "signin")
                } else {
                    if (binding.otpView.visibility == View.VISIBLE) {
                        if (binding.otpView.text.toString().isEmpty()) {
                            CommonUtility.showToast(mApp.getLocalizedString(StringRes.please_enter_otp, "please_enter_otp"))
                        } else if (binding.otpView.text.toString().length < 5) {
                            CommonUtility.showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                        } else if (binding.otpView.text?.length == 5) {
                            val email = binding.emailEditText.text.toString()
                            val otp = binding.otpView.text.toString()
                            viewModel.processIntent(
                                VerifyContract.EmailVerify(
                                    email,
                                    otp
                                )
                            )
                        } else {
                            CommonUtility.showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                        }
                    } else {
                        sendSignupRequest(if (isUpdateProfile) "signup" else "signin")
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
        binding.phoneInputLayout.visibility = View.GONE
        binding.otpView.visibility = View.GONE
        binding.titleText.text =
            mApp.getLocalizedString(StringRes.enter_email, "enter_email")
        binding.tvResendCode.text =
            mApp.getLocalizedString(StringRes.forgotpassword, "forgotpassword")
        binding.emailOptionsLayout.visibility = View.VISIBLE
        binding.emailInputLayout.visibility = View.VISIBLE
        binding.otpView.visibility = View.GONE
        binding.otpView.visibility = View.GONE
        if (!email.isNullOrEmpty()) binding.emailEditText.setText(email)
        // The email field is locked only when there is a prefilled email to show.
        if (isPostPayment && !email.isNullOrEmpty()) {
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
        // The dialog can be dismissed without effect. Only the positive button calls
        // onResendConfirmed.
        MaterialAlertDialogBuilder(this)
            .setTitle(mApp.getLocalizedString(StringRes.reset_password, "reset_password"))
            .setMessage(mApp.getLocalizedString(StringRes.resetpasswordconfmsg, "resetpasswordconfmsg"))
            .setCancelable(true)
            .setPositiveButton(mApp.getLocalizedString(StringRes.ok, "ok")) { dialog, which ->
                onResendConfirmed(this, dialog, which)
            }
            .show()
    }




    private var dummyEmailSignUp: Boolean = false

    private fun submitLogin() {
        when {
            // Branches are tried in order and only the first match runs, so these two isVerifyPhone
            // cases must stay ahead of the plain isLoginWithEmailOtp branch or it would take them.
            isLoginWithEmailOtp && binding.phoneInputLayout.isVisible && isVerifyPhone -> {
                phoneNumber = binding.countryCodePicker.selectedCountryCodeWithPlus + binding.phoneEditText.text.toString()
                sendLoginRequest(phoneNumber.toString())
            }

            isLoginWithEmailOtp && binding.otpView.isVisible && isVerifyPhone -> {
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

            isLoginWithEmailOtp -> {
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
                                    binding.emailEditText.text.toString(),
                                    binding.otpView.text.toString()
                                )
                            )
                        } else {
                            showToast(mApp.getLocalizedString(StringRes.invalid_otp, "invalid_otp"))
                        }
                    }
                } else {
                    // isUpdateProfile picks the request type: "signup" when set, otherwise
                    // "signin".
                    sendSignupRequest(if (isUpdateProfile) "signup" else "signin")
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

            binding.emailEditText.isVisible -> viewModel.processIntent(
                VerifyContract.EmailLogin(
                    "${mSessionUtility.getOrgPrefix()}-${binding.emailEditText.text}"
                        ?: userJson.optString("email", "").toString(),
                    binding.passwordEditText.text.toString()
                )
            )
        }
    }

    private fun needsCustomFields(): Boolean {
        // Always false when signUpFieldRequired is false; otherwise true while the session's custom fields
        // are not all filled.
        return signUpFieldRequired && AppUtils.areCustomFieldsFilled(this, mSessionUtility.getCustomFields()).not()
    }

    private fun submitV2() {
        when {
            dummyEmailSignUp -> {
                if (isEmailValid()) {
                    userJson.put("email", "${mSessionUtility.getOrgPrefix()}-${binding.emailEditText.text}")
                    // The session is marked logged out and the user record is stored before either
                    // path, so both CustomFieldsActivity and the submit start from the same saved
                    // state.
                    mSessionUtility.setLoggedIn(false)
                    mSessionUtility.setUserProfile(userJson.toString())
                    if (needsCustomFields()){
                        startActivity(
                            Intent(this, CustomFieldsActivity::class.java)
                                .putExtras(intent.extras ?: Bundle())
                                .putExtras(intent)
                                .putExtra("USER_OBJ", userJson.toString())
                                .putExtra("SIGN_UP_FIELD_REQUIRED", signUpFieldRequired)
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

            binding.phoneInputLayout.isVisible && isSignUp -> {
                Log.d(logTag, "actionSubmitV2: coming in 1")
                phoneNumber = binding.countryCodePicker.selectedCountryCodeWithPlus + binding.phoneEditText.text.toString()
                sendOtpLogin(phoneNumber.toString())
            }

            binding.phoneInputLayout.isVisible && !isSignUp -> {
                phoneNumber = binding.countryCodePicker.selectedCountryCodeWithPlus + binding.phoneEditText.text.toString()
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
                            // signUpFieldRequired, so it can change whether completeSignup is added.
                            if (!isPostPayment && isFromHome) {
                                signUpFieldRequired = true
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
                            if (isSignUp) "signup" else "login"
                        )
                    }
                }
            }

            else -> {
                viewModel.processIntent(
                    VerifyContract.EmailLogin(
                        email?.let { "${mSessionUtility.getOrgPrefix()}-$it" }
                            ?: userJson.optString("email", "").toString(),
                        binding.passwordEditText.text.toString()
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
        val email = binding.emailEditText.text.toString().trim()
        requestEmailOtp(email, 4)
    }

    private fun isEmailValid(): Boolean {
        // Trims every character up to and including space, so control characters are stripped as
        // well as blanks.
        val email = binding.emailEditText.text.toString().trim { it <= ' ' }
        return when {
            !Validator.isValidEmail(email) -> {
                binding.emailInputLayout.error =
                    mApp.getLocalizedString(StringRes.valid_email_id_alert, "valid_email_id_alert")
                false
            }

            else -> {
                binding.emailInputLayout.error = null
                // Disabling the error as well as clearing it removes the space reserved for the
                // message under the field.
                binding.emailInputLayout.isErrorEnabled = false
                true
            }
        }
    }

    private fun getOtpSentMessage(code: String): String {
        val formattedPhone = DisplayFormatter.format(code)
        return mApp.getFormattedString(
            StringRes.otp_sent_to_checkoutv2,
            "otp_sent_to",
            "\n" + formattedPhone.trim()
        )
    }
    private fun isNameValid(): Boolean {
        return when {
            binding.nameInput.text.toString().trim().isEmpty() -> {
                binding.nameInputLayout.error =
                    mApp.getLocalizedString(StringRes.valid_name_alert, "valid_name_alert")
                requestFocus(binding.nameInput)
                // This returns from the function itself, not just from the when branch.
                return false
            }

            else -> true
        }
    }
    private fun fillOtpFromSms(smsMessage: String) {
        // Use regex to extract the OTP from the SMS
        val pattern = java.util.regex.Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)")
        val matcher = pattern.matcher(smsMessage)
        if (matcher.find()) {
            binding.otpView.setText(matcher.group(0)) // Set the OTP into the OTP field
        }
    }
    private fun isPasswordValid(): Boolean {
        val password = binding.passwordEditText.text.toString().trim { it <= ' ' }
        return when {
            password.isEmpty() -> {
                binding.passwordInputLayout.error =
                    mApp.getLocalizedString(
                        StringRes.please_enter_your_password,
                        "please_enter_your_password"
                    )
                requestFocus(binding.passwordEditText)
                // Removes the error icon drawn beside the field, leaving only the message text.
                binding.passwordInputLayout.errorIconDrawable = null
                return false
            }

            else -> {
                binding.passwordInputLayout.error = null
                binding.passwordInputLayout.isErrorEnabled = false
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
            AppUtils.getFormattedPhoneNumber(color, AppUtils.getCountryCode(this, color))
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
                val orgPrefix = activity.mSessionUtility.getOrgPrefix()
                val resendEmail =
                    "$orgPrefix-${
                        activity.binding.emailEditText.text.toString().trim()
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


    private var isFromCustomFields: Boolean = false
    private var lastName: String? = null
    private var editPhone: Boolean = false
    private var flowType: String? = null
    private var inputType: String? = null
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
        mSessionUtility.getCountryCode()?.let { s ->
            binding.countryCodePicker.setDefaultCountryUsingNameCodeAndApply(s)
        }
        // initHomeFlow runs before the extras below are assigned, so any of those fields it reads
        // still hold their earlier values.
        if (isFromHome) {
            initHomeFlow()
            inputType = intent.getStringExtra("INPUT_TYPE") ?: ""
            flowType = intent.getStringExtra("FLOW_TYPE") ?: ""
        }
        readIntentExtras()
        if (isFromHome && isVerifyEmail) {
            binding.emailEditText.setEnabled(false)
        }
        if (isFromHome && isPostPayment && isLoginWithEmailOtp) {
            if (showNameField) {
                binding.nameInputLayout.setVisibility(View.VISIBLE)
                lastName?.takeIf { lastName?.isEmpty() == false }?.let {
                    binding.nameInput.setText(lastName)
                }
            } else binding.nameInputLayout.setVisibility(View.GONE)
            email.takeIf { email.isNullOrEmpty().not() && !email.equals("null", false) }?.let {
                binding.emailEditText.setText(email)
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
        } else if (isFromHome && !isVerifyEmail && isPostPayment) {
            if (!isSignUp && emailLogin) {
                updateEmailScreen()
            } else {
                isEmailVerified = false
                setupPhoneInputView()
            }
        } else if (isFromHome && !isVerifyEmail && isSignUp && isSocialLogin) {
            setupPhoneInputView()
        } else if (isFromHome && !isVerifyEmail && isSignUp && !isSocialLogin) {
            isEmailVerified = true
            setupPhoneInputView()
        } else if (isFromHome && !isVerifyEmail && !isSignUp && dummyEmailSignUp) {
            updateEmailScreen()
        } else if (isFromHome && !isVerifyEmail && !isSignUp && emailLogin) {
            updateEmailScreen()
        } else if (isFromHome && !isVerifyEmail && !isSignUp && !isSocialLogin && !isVerifyPhone) {
            isEmailVerified = false
            setupPhoneInputView()
        } else if (isFromHome && !isVerifyEmail && !isSignUp && !isVerifyPhone) {
            setupPhoneInputView()
        } else if (isFromHome && !isVerifyEmail && !isSignUp && isSocialLogin && signUpFieldRequired) {
            setupPhoneInputView()
        } else if (isFromHome && !isVerifyEmail && editPhone) {
            isEmailVerified = false
            setupPhoneInputView()
        } else {
            if (intent.hasExtra("COURSE_WEB_URL")) courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
            billingRequired = intent.getStringExtra("IS_CART_READY")
            if (intent.hasExtra("GO_TO_TAB")) goToTab = intent.getStringExtra("GO_TO_TAB")
            if (intent.hasExtra("BOOK_ENTITY_FLAG")) finishOnSuccess = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)
            // An explicit phoneOTPLoginUnverified in the user object overrides isEmailVerified.
            userJson.takeIf { it.has("phoneOTPLoginUnverified") }?.let {
                isEmailVerified = it.getBoolean("phoneOTPLoginUnverified")
            }
            // inputEnabled is not assigned here, so this prefill runs only if it was set true
            // earlier.
            if (inputEnabled && (isEmailVerified || isSingleClickCheckout)) {
                val phone = userJson.optString("phone", "")
                if (phone.isNotEmpty() && phone.startsWith("+91", false)) {
                    binding.countryCodePicker.setCountryForPhoneCode(91)
                    binding.phoneEditText.setText(phone.replace("+91", "", false))
                } else if (phone.isNotEmpty()) {
                    AppUtils.getCountryCodeFromPhone(this, phone)!!.let { country ->
                        binding.countryCodePicker.setCountryForPhoneCode(country.replace("+", "", false).toString().toInt())
                    }
                    binding.phoneEditText.setText(removeCountryCode(phone))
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
                binding.otpView.setItemCount(5)
                binding.otpView.setItemWidth(CommonUtility.dpToPx(55))
                binding.otpView.setItemSpacing(CommonUtility.dpToPx(12))
                setupEmailVerification()
                // Throws JSONException if the user object has no email.
                val encodedEmail = userJson.getString("email")
                var originalEmail = encodedEmail
                // Drop the session prefix before showing the email
                if (encodedEmail.startsWith(mSessionUtility.getOrgPrefix() + "-", false)) originalEmail = encodedEmail.replace(mSessionUtility.getOrgPrefix() + "-", "", false)
                binding.titleText.setText(getOtpSentMessage(originalEmail))
                binding.otpView.setVisibility(View.VISIBLE)
                binding.otpView.requestFocus()
                ScreenUtils.showKeyboard(binding.otpView, this)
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
            if (isLoginWithEmailOtp) {
                if (showNameField) {
                    binding.nameInputLayout.setVisibility(View.VISIBLE)
                    lastName?.takeIf { lastName?.isEmpty() == false }?.let {
                        binding.nameInput.setText(lastName)
                    }
                } else binding.nameInputLayout.setVisibility(View.GONE)
                email.takeIf { email.isNullOrEmpty().not() && !email.equals("null", false) }?.let {
                    binding.emailEditText.setText(email)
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
            } else if (emailLogin) updateEmailScreen()
            else if (isVerifyEmail) {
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
                // The email-verification layout uses narrower boxes (50dp, 8dp gap) than the other
                // OTP layouts (55dp, 12dp).
                binding.otpView.setItemWidth(CommonUtility.dpToPx(50))
                binding.otpView.setItemSpacing(CommonUtility.dpToPx(8))
                binding.emailEditText.setHint(mApp.getLocalizedString(StringRes.enter_email_id, "enter_email_id"))
                binding.emailEditText.setText(mSessionUtility.getEmail())

                // Skip appears only when email verification is not compulsory.
                if (!mSessionUtility.getBoolean("userEmailVerifyCompulsory")) binding.skipButton.setVisibility(View.VISIBLE)
            } else setupPhoneInputView()
            if (!isLoginWithEmailOtp) {
                if (mSessionUtility.getConfigString("alternateLoginSupport").equals("true", true)) {
                    // The hint becomes the localized email label plus the alternate login name,
                    // "<email>/<altLoginDispName>". It is kept in pendingMessage as well.
                    pendingMessage = mApp.getLocalizedString(StringRes.email, "email") + "/" + mSessionUtility.getConfigString("altLoginDispName")
                    binding.emailInputLayout.setHint(pendingMessage)
                }
                // Custom-field launches keep the close button and leave back handling unchanged.
                if (!isFromCustomFields && (isVerifyPhone || isVerifyEmail)) {
                    binding.closeButton.setVisibility(View.INVISIBLE)
                    isBackAllowed = true

                    // This must follow the assignment above. It turns back handling off again when
                    // email verification is optional.
                    if (isVerifyEmail && !mSessionUtility.getBoolean("userEmailVerifyCompulsory")) isBackAllowed = false
                }
                // This must follow the hide above, so home launches of these flows end with the
                // close button visible.
                if (isFromHome && (isVerifyPhone || isVerifyEmail)) binding.closeButton.setVisibility(View.VISIBLE)
            }
        }
    }




    /** Reads the launch extras into the flow's fields. */
    private fun readIntentExtras() {
        isLoginPhone = intent.getBooleanExtra("IS_LOGIN_PHONE", false)
        triggerRegistration = intent.getBooleanExtra("trigger_registration", false)
        signUpFieldRequired = intent.getBooleanExtra("SIGN_UP_FIELD_REQUIRED", false)
        dummyEmailSignUp = intent.getBooleanExtra("UPDATE_EMAIL", false)
        isUpdateProfile = intent.getBooleanExtra("UPDATE_PROFILE", false)
        editPhone = intent.getBooleanExtra("EDIT_PHONE", false)
        isSignUp = intent.getBooleanExtra("IS_SIGN_UP", false)
        loginType = intent.getStringExtra("PRIMARY_FIELD_VERIFICATION")
        isSingleClickCheckout = intent.getBooleanExtra("IS_SINGLE_CLICK_CHECKOUT", false)

        intent.getStringExtra("PHONE_NUMBER")?.let { phone -> pendingPhone = phone }
        isSocialLogin = intent.getBooleanExtra("IS_SOCIAL_LOGIN", false)
        // A malformed USER_OBJ string throws JSONException here.
        intent.getStringExtra("USER_OBJ")?.let { obj ->
            userJson = JSONObject(obj)
        }
        // This must follow the USER_OBJ parse, or the put would go into an object that is then
        // replaced. A null or shorter-than-5 pending phone is not copied.
        if (isSingleClickCheckout) userJson.takeIf { pendingPhone.orEmpty().length >= 5 }?.put("phone", pendingPhone)
        isLoginWithEmailOtp = intent.getBooleanExtra("is_login_with_email_otp", false)
        // Unlike the other flags, the name field is shown when this extra is absent.
        showNameField = intent.getBooleanExtra("SHOW_NAME_FIELD", true)
        isFromLoginPage = intent.getBooleanExtra("is_from_login_page", false)
        isPostPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)
        email = intent.getStringExtra("EMAIL_ID")
        lastName = intent.getStringExtra("NAME")
        isFromCustomFields = intent.getBooleanExtra("IS_FROM_CUSTOM_FIELDS", false)
        emailLogin = intent.getBooleanExtra("IS_EMAIL_LOGIN", false)
        isVerifyEmail = intent.getBooleanExtra("IS_VERIFY_EMAIL", false)
        isVerifyPhone = intent.getBooleanExtra("IS_VERIFY_PHONE", false)
        phoneNumber = intent.getStringExtra("MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW")
    }

    /** Localizes the labels, then reads the launch extras and shows the layout they ask for. */
    private fun setupViews() {
        setLocalizedTexts()
        applyIntentState()
    }

    /** An SMS the user lets the app read fills the OTP field. */
    private fun setupObservers() {
        smsConsentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onSmsConsentResult(this, it)
        }
    }

    private fun registerCallbacks() {
        startSmsConsent()
    }

    private fun unregisterCallbacks() {
        cancelOtpTimer()
    }

    /** A signed-in user verifies the org's primary field, phone or email, and is offered no sign-in options. */
    private fun initHomeFlow() {
        channel = if (isPrimaryFieldPhone) "phone" else "email"
        binding.loginOptionsLayout.visibility = layoutVisibility
    }

    /** The screen that opened this one sent a code to phone: shows the code entry for it and the resend countdown. */
    private fun startPhoneVerification(phone: String) {
        showOtpSentState(phone)
        startResendCountdown()
    }

    /** The code was sent to the email of the sign-up: it is verified here, and a resend goes to that email. */
    private fun setupEmailVerification() {
        signUpType = "email"
        startResendCountdown()
    }

    private fun removeCountryCode(phone: String): String =
        phone.removePrefix(AppUtils.getCountryCodeFromPhone(this, phone) ?: "")

    /** Requests the IP info for this activity. */
    fun fetchIpInfoAsync() {
        // The activity is passed as the callback that receives the IP info result.
        IpInfoRepository.getInstance().getIpInfoJson(this)
    }

    override fun onIpInfoReceived(ipInfoJson: JSONObject) {

    }

    override fun onIpInfoReceived(ipAddress: String?) {
        TODO("Not yet implemented")
    }
    @Inject
    lateinit var sharedPreferences: SharedPreferences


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
                viewModel.processIntent(VerifyContract.TokenLogin(idToken, ipAddress, paramsJson.toString()))
            }
        } else {
            val userData = JSONObject()
            userData.put("email", email)
            userData.put("password", password)
            // The password login is sent only when FCM succeeds, with an empty third argument. On
            // failure nothing is dispatched; the submit button is enabled again and an error shown.
            FCM.newInstance.registerDeviceWithFCM(
                onSuccess = { token ->
                    viewModel.processIntent(
                        VerifyContract.PasswordLogin(
                            email,
                            password,
                            ""
                        )
                    )
                },
                onFailure = {
                    runOnUiThread {
                        binding.submitButton.isEnabled = true
                        binding.submitButton.isClickable = true
                        CommonUtility.showToast(mApp.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"))
                    }
                }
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
                binding.emailInputLayout.error = "Enter email"

                binding.emailEditText.error = "Enter email"

                return false
            }

            password.isNullOrEmpty() -> {

                binding.passwordInputLayout.error = "Enter password"

                return false
            }

            password.length < 8 -> {

                binding.passwordInputLayout.error = "Minimum 8 characters"

                binding.passwordInputLayout.isErrorEnabled = true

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
        CategoryRepository.IpInfoCallback {

        /**
         * Sends an email login with the trimmed field contents and params as they are serialized
         * at this point.
         */
        override fun onError(error: ErrorDetails?) {

                activity.viewModel.processIntent(
                    VerifyContract.EmailLogin(
                        activity.binding.emailEditText.getText().toString().trim(),
                        value,
                        activity.binding.passwordEditText.text.toString().trim(),
                        params.toString()
                    )
                )

        }

        override fun onSuccess(ipInfoJson: JSONObject) {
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
