/*
 * Shows the order confirmation screen after a checkout payment and decides where the buyer goes
 * next: home, SSO, email-OTP login, login, account creation, or a phone OTP step. onCreate reads
 * session config flags and fills the order labels, then runs either the phone-first setup or the
 * signup setup. Both pull name, email, phone, user id and password into shared fields, from a
 * USER_JSON extra or from plain extras. When setup detects a new account or a stored password, it
 * saves credentials to the session, refreshes the user and sends a Login intent to the view model;
 * renderViewState reacts to the auth and OTP states. Button clicks route through
 * routeAfterPaymentAndStart or routeAfterPayment, which read those same fields, so setup must run
 * before any click.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import api.ApiClient
import com.google.gson.Gson
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.activities.CreateNewAccountActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import com.galridex.reader.onboarding.mvi.models.UserModel
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.AnalyticsTracker as AnalyticsHelper
import com.galridex.reader.utility.CommonUtility as CommonUtils
import com.galridex.reader.utility.InsetsUtils
import com.galridex.reader.utility.BundleKeys as IntentKeys
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.LoaderUtility as ProgressLoader
import com.galridex.reader.utility.UserRepository
import com.galridex.reader.utility.setSafeOnClickListener as setOnSafeClickListener
import app.databinding.CheckoutV2PostPaymentBinding as ActivityCheckoutV2PostPaymentBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import postpayment.PostPaymentIntent
import postpayment.PostPaymentViewModel
import postpayment.PostPaymentViewState
import postpayment.SendOtpState
import postpayment.SignUpAuthState
import resources.R

/**
 * MVI activity: user actions become PostPaymentIntent values sent to PostPaymentViewModel, and
 * state comes back through renderViewState.
 */
class CheckoutV2PostPaymentActivity :
    BaseMviActivity<PostPaymentViewState, PostPaymentIntent, PostPaymentViewModel>() {

    /**
     * Inflated first in onCreate; every other method reaches views through it, so nothing may
     * touch it before onCreate assigns it.
     */
    private lateinit var binding: ActivityCheckoutV2PostPaymentBinding
    /**
     * Parsed from the USER_JSON extra during setup; stays null when that extra is absent, which
     * sends setup to the plain-extras branch and makes saveCredentialsAndSync fall back to
     * password.
     */
    private var userJson: JSONObject? = null
    /**
     * True when setup decides the buyer still needs an account; routing then uses
     * buildSignupIntent instead of LoginActivity, and onStop rebuilds the pending signup data.
     */
    private var isNewUserSignup = false
    private var courseId: String? = null
    private var email: String? = null
    private var phone: String? = null
    private var name: String? = null
    /**
     * Read from the UIConfig websiteV2 flag; when true, routing goes to the email OTP login, and
     * setupSignupFlow ignores newUser and password in the order data.
     */
    private var websiteV2Enabled = false

    /**
     * Password that came with the order data (USER_JSON password or the password extra), forwarded
     * to signup screens as PASSWORD_FROM_ORDER_DETAIL; empty when none was given.
     */
    private var orderPassword: String = ""
    /**
     * Set only from the password extra; saveCredentialsAndSync stores it when userJson is null,
     * and an empty value keeps the buyer on the login path.
     */
    private var password: String = ""
    private var userId: String? = null

    /**
     * When null or empty, community purchases route to the COMMUNITY_CHAT tab and label the button
     * open_community; when set, they go to LIBRARY like other purchases.
     */
    private var scenesKey: String? = null

    /**
     * Mirrors the session's phone-login switch. It picks setupLoginFlow over setupSignupFlow,
     * picks which routing method the button calls, and adds the formatted phone to the user
     * object.
     */
    private var phoneFirstFlow = false

    /**
     * Set when the signed-in account has a dummy email; routeAfterPayment forwards it as
     * UPDATE_EMAIL to the signup screen.
     */
    private var updateEmailPending = false

    private val logTag = "CheckoutV2PostPaymentActi"

    override val viewModel: PostPaymentViewModel by viewModels()

    /**
     * Only setupLoginFlow sets this from USER_JSON; when true the buyer is handled like a new user
     * and credentials are saved even if newUser is false.
     */
    private var dummyEmail = false

    /**
     * The config fields are read before populateOrderDetails and initializeFromExtras because the
     * setup methods branch on scenesKey, phoneFirstFlow and websiteV2Enabled. The purchase
     * analytics below default missing numeric extras to 0.0, so a missing TOTAL_PAYABLE_AMOUNT is
     * logged as the string "0.0" and a total of 499 as "499.0".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCheckoutV2PostPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        InsetsUtils.applyWindowInsets(this, binding.clMain, false)

        scenesKey = mSessionUtility.getConfigString("scenesKey")

        phoneFirstFlow = mSessionUtility.isPhoneLoginEnabled()
        websiteV2Enabled = mSessionUtility.getConfigBoolean("UIConfig", "websiteV2", false)

        populateOrderDetails()
        initializeFromExtras()

        // Phone-first screens route with routeAfterPaymentAndStart, which starts signup and login
        // screens without the clear-task flags and without UPDATE_EMAIL; all other screens use
        // routeAfterPayment.
        binding.btnLogin.setOnSafeClickListener { if (phoneFirstFlow) routeAfterPaymentAndStart() else routeAfterPayment() }
        // Reachable only once renderViewState has shown llPhoneNumber, which happens for a
        // phone-first IN user whose login response has signUp false.
        binding.btnLoginPhoneNumberNext.setOnSafeClickListener { proceed() }

        // The ITEMS bundle is wrapped as a one-element array; a missing bundle gives an array
        // holding null.
        AnalyticsHelper.logPurchase(
            arrayOf(intent.getBundleExtra("ITEMS")),
            mSessionUtility.getCurrencyCode(),
            intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0).toString(),
            null,
            intent.getStringExtra("ORDER_ID"),
            true,
            null,
            intent.getStringExtra(IntentKeys.couponCodeKey),
            intent.getStringExtra(IntentKeys.paymentModeKey),
            intent.getStringExtra(IntentKeys.paymentIdKey),
            intent.getStringExtra(IntentKeys.packageTypeKey),
            intent.getDoubleExtra(IntentKeys.discountKey, 0.0),
            intent.getDoubleExtra(IntentKeys.taxKey, 0.0),
            intent.getBooleanExtra(IntentKeys.isFreeKey, false),
            intent.getBooleanExtra(IntentKeys.isTrialKey, false),
            intent.getStringExtra(IntentKeys.sourceKey)
        )
    }

    /**
     * In any of the three flows, buildSignupIntent runs each time the screen stops, so the
     * session's pending signup user and extras follow the current fields; the Intent it builds is
     * not started here.
     */
    override fun onStop() {
        if ((isNewUserSignup || websiteV2Enabled) || phoneFirstFlow) {
            buildSignupIntent()
        }
        super.onStop()
    }

    /**
     * Shared by fillIntentExtras and buildSignupIntent. Each call writes the same keys again and
     * overwrites their values, while a phone or utmSource key, once added, stays for later calls.
     */
    private var userObject: JSONObject = JSONObject()
    /**
     * Fills the passed intent in place and returns it for phone-first flows; when phoneFirstFlow
     * is false it only updates userObject and returns null. For IN the launch extras are not
     * copied in; for other countries they are copied first and then overwritten by the keys below.
     */
    private fun fillIntentExtras(intent: Intent): Intent? {
        userObject.put("email", email)
        userObject.put("type", "external")
        userObject.put("role", "student")
        userObject.put("fname", name)
        userObject.put("signUp", "true")

        if (phoneFirstFlow) {
            userObject.put("phone", getFormattedPhone())
        }

        // utmSource is added only when non-empty, so the next screen sees no key rather than a
        // blank value.
        if (mSessionUtility.utmSource.isNotEmpty()) {
            userObject.put("utmSource", mSessionUtility.utmSource)
        }
        // The IN branch carries the phone, the picker code and the signup-field flags so the next
        // screen can continue by phone; other countries get EMAIL_ID instead of phone data.
        if (phoneFirstFlow && mSessionUtility.getCountryCode() == "IN") {
            intent.putExtra("USER_OBJ", userObject.toString())
            intent.putExtra("IS_POST_PAYMENT", true)
            intent.putExtra("IS_SIGN_UP", true)
            intent.putExtra("IS_NEW_USER_SIGNUP", isNewUserSignup)
            intent.putExtra("PASSWORD_FROM_ORDER_DETAIL", orderPassword)
            intent.putExtra("PHONE_NUMBER", getFormattedPhone())
            intent.putExtra("CCP", AppUtils.getCcpCode(this, phone))
            intent.putExtra("COURSE_ID", courseId)
            intent.putExtra("SIGN_UP_FIELD_REQUIRED", signUpFieldRequired)
            intent.putExtra("UPDATE_PROFILE", signUpFieldRequired)

            // The tab here depends only on the community switch and the purchase flag, not on
            // scenesKey as it does in the routing methods.
            if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                intent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
            } else {
                intent.putExtra("GO_TO_TAB", "LIBRARY")
            }
            // Stores the pending user JSON and this screen's launch extras in the session
            // alongside the returned intent.
            mSessionUtility.setPendingSignupUser(userObject)
            mSessionUtility.setPendingSignupExtras(getIntent().getExtras())
            return intent
        } else if (phoneFirstFlow && mSessionUtility.getCountryCode() != "IN") {
            // putExtras returns the same intent, so both the apply block and the later
            // intent.putExtra calls write to the caller's object; the return inside apply leaves
            // the function with that intent.
            intent.putExtras(getIntent())?.apply {
                putExtra("USER_OBJ", userObject.toString())
                putExtra("IS_POST_PAYMENT", true)
                putExtra("IS_SIGN_UP", true)
                putExtra("EMAIL_ID", email)
                putExtra("IS_NEW_USER_SIGNUP", isNewUserSignup)
                putExtra("PASSWORD_FROM_ORDER_DETAIL", orderPassword)
                putExtra("COURSE_ID", courseId)
                if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                    intent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                } else {
                    intent.putExtra("GO_TO_TAB", "LIBRARY")
                }
                if (websiteV2Enabled) {
                    putExtra("EMAIL_ID", email)
                }
                mSessionUtility.setPendingSignupUser(userObject)
                mSessionUtility.setPendingSignupExtras(getIntent().getExtras())
                return intent
            }
        }

        return null
    }

    /**
     * The return type is non-null: LoginActivity for phone-first in IN, CreateNewAccountActivity
     * otherwise, each starting from this screen's launch extras so order and payment data carry
     * over. Each branch also records the pending signup in the session, which is why onStop calls
     * it.
     */
    private fun buildSignupIntent(): Intent {
        userObject.put("email", email)
        userObject.put("type", "external")
        userObject.put("role", "student")
        userObject.put("fname", name)
        userObject.put("signUp", "true")

        if (phoneFirstFlow) {
            userObject.put("phone", getFormattedPhone())
        }

        if (mSessionUtility.utmSource.isNotEmpty()) {
            userObject.put("utmSource", mSessionUtility.utmSource)
        }
        // Example: phone-first with country IN gives LoginActivity with IS_SIGN_UP true,
        // PHONE_NUMBER and CCP. Phone-first elsewhere gives CreateNewAccountActivity with
        // INPUT_TYPE email and FLOW_TYPE login. Not phone-first gives CreateNewAccountActivity
        // without IS_SIGN_UP.
        if (phoneFirstFlow && mSessionUtility.getCountryCode() == "IN") {
            return Intent(this, LoginActivity::class.java).apply {
                putExtras(getIntent()).putExtra("USER_OBJ", userObject.toString())
                putExtra("IS_POST_PAYMENT", true)
                putExtra("IS_SIGN_UP", true)
                putExtra("IS_NEW_USER_SIGNUP", isNewUserSignup)
                putExtra("PASSWORD_FROM_ORDER_DETAIL", orderPassword)
                putExtra("PHONE_NUMBER", getFormattedPhone())
                putExtra("CCP", AppUtils.getCcpCode(this@CheckoutV2PostPaymentActivity, phone))
                putExtra("COURSE_ID", courseId)
                putExtra("SIGN_UP_FIELD_REQUIRED", signUpFieldRequired)
                putExtra("UPDATE_PROFILE", signUpFieldRequired)

                if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                    putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                } else {
                    putExtra("GO_TO_TAB", "LIBRARY")
                }
                if (websiteV2Enabled) {
                    putExtra("EMAIL_ID", email)
                }
                mSessionUtility.setPendingSignupUser(userObject)
                // Inside apply, extras is the new intent's bundle, holding the launch extras plus
                // every key added above.
                mSessionUtility.setPendingSignupExtras(extras)
            }
        } else if (phoneFirstFlow && mSessionUtility.getCountryCode() != "IN") {
            return Intent(this, CreateNewAccountActivity::class.java).apply {
                putExtras(getIntent()).putExtra("USER_OBJ", userObject.toString())
                putExtra("IS_POST_PAYMENT", true)
                putExtra("IS_SIGN_UP", true)
                putExtra("EMAIL_ID", email)
                putExtra("IS_NEW_USER_SIGNUP", isNewUserSignup)
                putExtra("PASSWORD_FROM_ORDER_DETAIL", orderPassword)
                // The chained putExtra calls act on the same intent, so INPUT_TYPE and FLOW_TYPE
                // land alongside COURSE_ID.
                putExtra("COURSE_ID", courseId)
                    .putExtra("INPUT_TYPE", "email")
                    .putExtra("FLOW_TYPE", "login")
                if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                    putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                } else {
                    putExtra("GO_TO_TAB", "LIBRARY")
                }
                if (websiteV2Enabled) {
                    putExtra("EMAIL_ID", email)
                }
                mSessionUtility.setPendingSignupUser(userObject)
                mSessionUtility.setPendingSignupExtras(extras)
            }
        } else {
            // Non-phone-first signup passes the formatted phone and CCP, and adds EMAIL_ID only
            // when websiteV2Enabled.
            return Intent(this, CreateNewAccountActivity::class.java).apply {
                putExtras(getIntent()).putExtra("USER_OBJ", userObject.toString())
                putExtra("IS_POST_PAYMENT", true)
                putExtra("IS_NEW_USER_SIGNUP", isNewUserSignup)
                putExtra("PASSWORD_FROM_ORDER_DETAIL", orderPassword)
                putExtra("PHONE_NUMBER", getFormattedPhone())
                putExtra("CCP", AppUtils.getCcpCode(this@CheckoutV2PostPaymentActivity, phone))
                putExtra("COURSE_ID", courseId)
                if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                    putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                } else {
                    putExtra("GO_TO_TAB", "LIBRARY")
                }
                if (websiteV2Enabled) {
                    putExtra("EMAIL_ID", email)
                }
                mSessionUtility.setPendingSignupUser(userObject)
                mSessionUtility.setPendingSignupExtras(extras)
            }
        }
    }

    /**
     * The sub total is formatted from the raw SUB_TOTAL string. Any failure while reading ITEMS is
     * swallowed and leaves courseId null, which is then forwarded as COURSE_ID.
     */
    private fun initializeFromExtras() {
        binding.tvSubTotal.text = CommonUtils.formatAmount(intent.getStringExtra("SUB_TOTAL"))
        try {
            intent.getBundleExtra("ITEMS")?.apply {
                courseId = getString("item_id")
            }
        } catch (ignored: Exception) {
        }

        // Phone-first hides the button until setupLoginFlow decides whether to show it.
        if (phoneFirstFlow) {
            binding.btnLogin.visibility = View.GONE
            setupLoginFlow()
        } else {
            setupSignupFlow()
        }
    }

    /**
     * For logged-in buyers it only chooses the button label and, for community purchases,
     * refetches the user. Otherwise it reads the buyer's identity from USER_JSON or from extras
     * and sets the button and isNewUserSignup from it.
     */
    private fun setupLoginFlow() {
        val isUserLoggedIn = mSessionUtility.isLoggedIn()
        if (isUserLoggedIn) {
            binding.btnLogin.visibility = View.VISIBLE
            if (mSessionUtility.isCommunityEnabled() && intent.getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                if (scenesKey.isNullOrEmpty()) {
                    binding.btnLogin.text = mApp.getLocalizedString(R.string.open_community, "open_community")
                } else {
                    binding.btnLogin.text = mApp.getLocalizedString(R.string.view_my_courses, "view_my_courses")
                }
            } else {
                binding.btnLogin.text = mApp.getLocalizedString(R.string.view_my_courses, "view_my_courses")
            }

            // Community purchases refetch user details behind a loader, then refresh the user on a
            // separate thread, off the main thread.
            if (intent.getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                ProgressLoader.show(this@CheckoutV2PostPaymentActivity, true)
                UserRepository.fetchUserDetails(object : UserRepository.UserDetailsListener {
                    override fun onFailure(error: ApiError?) {
                        ProgressLoader.dismiss()
                    }

                    override fun onSuccess(userData: String) {
                        ProgressLoader.dismiss()
                        Thread { syncUserData() }.start()
                    }

                    // A JSONException from the refresh is only printed; the loader has already
                    // been dismissed either way.
                    private fun syncUserData() {
                        try {
                            ApiClient.refreshUser()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        } else {
            binding.btnLogin.text = mApp.getLocalizedString(R.string.lets_get_started, "lets_get_started")
            try {
                // A malformed USER_JSON throws JSONException and jumps to the catch below,
                // skipping the rest of this branch, including the userId step.
                userJson = intent.getStringExtra("USER_JSON")?.let { JSONObject(it) }
                if (userJson != null) {
                    if (userJson!!.has("userName")) {
                        name = userJson!!.getString("userName")
                    }

                    // Precedence is non-empty preCheckoutEmail, then userEmail, then email, with
                    // optString giving "" when the key is absent. Example: preCheckoutEmail "" and
                    // userEmail "a@x" gives "a@x".
                    email = if (userJson!!.has("preCheckoutEmail") && !userJson!!.optString(
                            "preCheckoutEmail"
                        ).isNullOrEmpty()
                    ) {
                        userJson!!.getString("preCheckoutEmail")
                    } else if (userJson!!.has("userEmail")) {
                        userJson!!.getString("userEmail")
                    } else userJson!!.optString("email")

                    // Phone precedence is phone, then preCheckoutPhone, then userPhone ("" when
                    // absent); any exception is printed and phone keeps its earlier value.
                    try {
                        if (userJson!!.has("phone")) {
                            phone = userJson!!.getString("phone")
                        } else if (userJson!!.has("preCheckoutPhone")) {
                            phone = userJson!!.getString("preCheckoutPhone")
                        } else {
                            phone = userJson!!.optString("userPhone")
                        }
                    } catch (ignore: Exception) {
                        ignore.printStackTrace()
                    }

                    if (userJson!!.has("dummyEmail")) {
                        dummyEmail = userJson!!.optBoolean("dummyEmail", false)
                    }
                    // When newUser is present, a true value or a dummy email saves credentials and
                    // relabels the button, and false shows a login button. Without newUser the
                    // buyer is treated as existing.
                    if (userJson!!.has("newUser")) {
                        isNewUserSignup = userJson!!.getBoolean("newUser")
                        if (userJson!!.has("userId")) userId = userJson!!.optString("userId")
                        orderPassword = userJson!!.optString("password")
                        // This label is overwritten by both branches just below.
                        binding.btnLogin.text = mApp.getLocalizedString(R.string.lets_get_started, "lets_get_started")
                        if (isNewUserSignup || dummyEmail) {
                            // Saves the order password and email and starts the refresh-and-login
                            // chain. If USER_JSON has no password, getString throws inside it and
                            // the outer catch ends setup.
                            saveCredentialsAndSync()
                            binding.btnLogin.text = "Signup to continue"
                        } else {
                            isNewUserSignup = false
                            binding.btnLogin.text = mApp.getLocalizedString(R.string.login, "login")
                            binding.btnLogin.visibility = View.VISIBLE
                        }
                    } else {
                        isNewUserSignup = false
                        binding.btnLogin.text = mApp.getLocalizedString(R.string.login, "login")
                        binding.btnLogin.visibility = View.VISIBLE
                    }
                } else {
                    // Without USER_JSON, identity comes from plain extras; both password fields
                    // take the same password extra, defaulting to "".
                    name = intent.getStringExtra("NAME")
                    email = intent.getStringExtra("EMAIL_ID")
                    phone = intent.getStringExtra("PHONE_NUMBER")
                    isNewUserSignup = intent.getBooleanExtra("IS_NEW_USER_SIGNUP", false)
                    userId = intent.getStringExtra("userID")
                    password = intent.getStringExtra("password") ?: ""
                    orderPassword = intent.getStringExtra("password") ?: ""
                    // A new user without a password gets the login label instead of starting the
                    // save-and-login chain.
                    if (isNewUserSignup) {
                        if (password.isNotEmpty()) {
                            isNewUserSignup = true
                            binding.btnLogin.text = mApp.getLocalizedString(R.string.lets_get_started, "lets_get_started")
                            saveCredentialsAndSync()
                        } else {
                            binding.btnLogin.text = mApp.getLocalizedString(R.string.login, "login")
                        }
                    }
                }
                // The id is handed to the app only if the session already counts as logged in.
                userId?.let {
                    if (mSessionUtility.isLoggedIn()) {
                        mApp.setUserId(it)
                    }
                }
            } catch (ignored: JSONException) {
                ignored.printStackTrace()
            }
        }
    }

    /**
     * Derives the region from the phone itself and then formats the phone with it. The result
     * feeds the extras and prefills the locked phone field.
     */
    private fun getFormattedPhone(): String {
        return AppUtils.getFormattedPhoneNumber(
            phone, AppUtils.getRegionCode(
                this,
                phone
            )
        )
    }

    /**
     * Same shape as setupLoginFlow, but the email and phone rules differ. With websiteV2Enabled,
     * neither newUser nor a password turns the buyer into a new user, so the login label stays.
     */
    private fun setupSignupFlow() {
        val isUserLoggedIn = mSessionUtility.isLoggedIn()
        if (isUserLoggedIn) {
            if (mSessionUtility.isCommunityEnabled() && intent.getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                if (scenesKey.isNullOrEmpty()) {
                    binding.btnLogin.text = mApp.getLocalizedString(R.string.open_community, "open_community")
                } else {
                    binding.btnLogin.text = mApp.getLocalizedString(R.string.view_my_courses, "view_my_courses")
                }
            } else {
                binding.btnLogin.text = mApp.getLocalizedString(R.string.view_my_courses, "view_my_courses")
            }

            if (intent.getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                ProgressLoader.show(this@CheckoutV2PostPaymentActivity, true)
                UserRepository.fetchUserDetails(object : UserRepository.UserDetailsListener {
                    override fun onFailure(error: ApiError?) {
                        ProgressLoader.dismiss()
                    }

                    override fun onSuccess(userData: String) {
                        ProgressLoader.dismiss()
                        Thread { syncUserData() }.start()
                    }

                    private fun syncUserData() {
                        try {
                            ApiClient.refreshUser()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        } else {
            binding.btnLogin.text = mApp.getLocalizedString(R.string.lets_get_started, "lets_get_started")
            try {
                userJson = intent.getStringExtra("USER_JSON")?.let { JSONObject(it) }
                if (userJson != null) {
                    if (userJson!!.has("userName")) {
                        name = userJson!!.getString("userName")
                    }
                    // When "email" is missing, getString("userEmail") throws if that key is also
                    // missing, and the outer catch skips the rest of the branch, including userId.
                    email = if (userJson!!.has("email")) userJson!!.getString("email") else userJson!!.getString("userEmail")

                    try {
                        // When the primaryFieldPhone config is "true" (in any case), userPhone is
                        // taken directly. Any exception is swallowed and phone stays null.
                        phone = if (mSessionUtility.getConfigString("primaryFieldPhone").equals("true", true)) {
                            userJson!!.getString("userPhone")
                        } else if (userJson!!.has("phone")) {
                            userJson!!.getString("phone")
                        } else if (userJson!!.has("preCheckoutPhone")) {
                            userJson!!.getString("preCheckoutPhone")
                        } else {
                            userJson!!.getString("userPhone")
                        }
                    } catch (ignore: Exception) {
                    }

                    // getString("password") throws if newUser is present without a password,
                    // ending setup in the catch. With newUser true the label stays login and this
                    // flow saves no credentials.
                    if (userJson!!.has("newUser") && !websiteV2Enabled) {
                        isNewUserSignup = userJson!!.getBoolean("newUser")
                        if (userJson!!.has("userId")) userId = userJson!!.getString("userId")
                        orderPassword = userJson!!.getString("password")
                        binding.btnLogin.text = mApp.getLocalizedString(R.string.login, "login")
                    }
                    // Example: with newUser false, a password present and websiteV2 off,
                    // isNewUserSignup becomes true, the label becomes lets_get_started and
                    // credentials are saved. Without a password the label is login.
                    if (!isNewUserSignup) {
                        if (userJson!!.has("password") && !websiteV2Enabled) {
                            isNewUserSignup = true
                            binding.btnLogin.text = mApp.getLocalizedString(R.string.lets_get_started, "lets_get_started")
                            saveCredentialsAndSync()
                        } else {
                            isNewUserSignup = false
                            binding.btnLogin.text = mApp.getLocalizedString(R.string.login, "login")
                        }
                    }
                } else {
                    name = intent.getStringExtra("NAME")
                    email = intent.getStringExtra("EMAIL_ID")
                    phone = intent.getStringExtra("PHONE_NUMBER")
                    isNewUserSignup = intent.getBooleanExtra("IS_NEW_USER_SIGNUP", false)
                    userId = intent.getStringExtra("userID")
                    password = intent.getStringExtra("password") ?: ""
                    orderPassword = intent.getStringExtra("password") ?: ""
                    if (!isNewUserSignup) {
                        if (password.isNotEmpty() && !websiteV2Enabled) {
                            isNewUserSignup = true
                            binding.btnLogin.text = mApp.getLocalizedString(R.string.lets_get_started, "lets_get_started")
                            saveCredentialsAndSync()
                        } else {
                            isNewUserSignup = false
                            binding.btnLogin.text = mApp.getLocalizedString(R.string.login, "login")
                        }
                    }
                }

                // Unlike setupLoginFlow, this hands the id to the app whether or not the session
                // is logged in.
                userId?.let {
                    mApp.setUserId(it)
                }
            } catch (ignored: JSONException) {
                ignored.printStackTrace()
            }
        }
    }


    /**
     * Joins the picker's "+code" with the typed digits, so "+91" and "9876543210" make
     * "+919876543210", and asks the view model to send an OTP; the reply arrives as sendOtpState.
     */
    private fun proceed() {
        val completePhoneNumber =
            binding.ccp.selectedCountryCodeWithPlus + binding.etPhoneNumber.text.toString()

        viewModel.processIntent(
            PostPaymentIntent.SendOtp(
                completePhoneNumber,
                "YOUR_OTP_CLIENT_ID",
                true,
                false
            )
        )
    }

    /**
     * Set when a login response has signUp false; forwarded as SIGN_UP_FIELD_REQUIRED and
     * UPDATE_PROFILE by fillIntentExtras, buildSignupIntent and the OTP navigation.
     */
    private var signUpFieldRequired = false
    /**
     * Handles the two states independently, and a null state skips its block. Auth Loading and
     * Error only toggle the progress bar.
     */
    override fun renderViewState(viewState: PostPaymentViewState) {
        viewState.signUpAuthState?.let { signUpAuthState ->
            when (signUpAuthState) {
                is SignUpAuthState.Error -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                }

                SignUpAuthState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is SignUpAuthState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val gson = Gson()
                    // Gson gives null for empty JSON, and a null user skips every session update
                    // below.
                    val user: UserModel? = gson.fromJson(signUpAuthState.data, UserModel::class.java)
                    user?.let {
                        mSessionUtility.setLoginToken(it.loginToken)
                        mSessionUtility.setGuestCheckout(false)
                        mSessionUtility.setUserProfile(signUpAuthState.data)

                        AnalyticsHelper.trackLoginSuccess()
                        // A dummy-email account sets updateEmailPending and, with signUp false,
                        // also flags a pending signup. The signUp block below repeats part of this
                        // and adds the signup email and login type.
                        if (it.dummyEmail != null) {
                            if (it.dummyEmail == true) {
                                mSessionUtility.setGuestCheckout(false)
                                mSessionUtility.setDummyEmail(true)
                                updateEmailPending = true
                                if (it.signUp != null) {
                                    if (it.signUp == false) {
                                        signUpFieldRequired = true
                                        mSessionUtility.setSignupPending(true)
                                    }
                                }
                            }
                        }
                        if (it.signUp != null) {
                            if (it.signUp == false) {
                                signUpFieldRequired = true
                                mSessionUtility.setSignupEmail(it.email)
                                mSessionUtility.setSignupPending(true)
                                mSessionUtility.setGuestCheckout(false)
                                // Phone-first IN users finish through the phone OTP step: the
                                // login button is hidden and the locked phone field is shown.
                                // Every other case gets a visible login button.
                                if (it.signUp == false && phoneFirstFlow && mSessionUtility.getCountryCode() == "IN") {
                                    binding.btnLogin.visibility = View.GONE
                                    binding.llPhoneNumber.visibility = View.VISIBLE
                                    setupPhoneField()
                                    mSessionUtility.setLoginType("EmailPass")
                                } else {
                                    mSessionUtility.setLoginType("EmailPass")
                                    binding.btnLogin.text = mApp.getLocalizedString(R.string.login, "login")
                                    binding.btnLogin.visibility = View.VISIBLE
                                    binding.llPhoneNumber.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
        }

        viewState.sendOtpState?.let { sendOtpState ->
            when (sendOtpState) {
                is SendOtpState.Error -> {
                    Log.d(logTag, "renderViewState: ${sendOtpState.error}")
                    binding.progressLayout.progressBar.visibility = View.GONE
                    // 408: the OTP request timed out
                    if (sendOtpState.error.code != 408) {
                        CommonUtils.showErrorMessage(this, sendOtpState.error.message)
                    } else {
                        AnalyticsHelper.logEvent(AnalyticsHelper.Events.otpTimeout)
                        CommonUtils.showToast(sendOtpState.error.message)
                    }
                }

                SendOtpState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is SendOtpState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    // Only an explicit false counts as failure; a null success falls through and
                    // opens the OTP screen.
                    if (sendOtpState.response.success == false) {
                        binding.tvPhoneError.text = sendOtpState.response.message
                        binding.tvPhoneError.visibility = View.VISIBLE
                        binding.tvPhoneInfo.visibility = View.GONE
                    } else {
                        val intent = Intent(
                            this@CheckoutV2PostPaymentActivity,
                            EmailPhoneLoginActivity::class.java
                        )
                        // Called for its effect on intent. The putExtra calls chained below run
                        // later and replace matching keys, so IS_SIGN_UP ends false and
                        // UPDATE_PROFILE ends true. This screen is not finished, so going back
                        // returns here.
                        fillIntentExtras(intent)
                        startActivity(
                            intent
                                .putExtra(
                                    "MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW",
                                    binding.ccp.selectedCountryCodeWithPlus + binding.etPhoneNumber.text.toString()
                                )
                                .putExtra("IS_POST_PAYMENT", true)
                                .putExtra("IS_SIGN_UP", false)
                                .putExtra("SIGN_UP_FIELD_REQUIRED", signUpFieldRequired)
                                .putExtra("UPDATE_PROFILE", true)
                                .putExtra("INPUT_TYPE", "phone")
                                .putExtra("FLOW_TYPE", "login")
                                .putExtra("EMAIL_ID", email)
                        )
                    }
                }
            }
        }
    }

    /**
     * Stores the password and trimmed email in the session, with email.toString() turning a null
     * email into the text "null". It then shows a loader and refreshes the user on IO, and sends
     * Login to the view model only if the refresh returned true. lifecycleScope cancels the job if
     * the activity is destroyed first, and Login is then not sent.
     */
    private fun saveCredentialsAndSync() {
        mSessionUtility.setPassword(userJson?.getString("password") ?: password)
        mSessionUtility.setEmail(email.toString().trim())
        lifecycleScope
            .launch {
                ProgressLoader.show(this@CheckoutV2PostPaymentActivity, false)
                val isUserRefreshed = withContext(Dispatchers.IO) { ApiClient.refreshUser() }
                ProgressLoader.dismiss()
                if (isUserRefreshed) {
                    viewModel.processIntent(
                        PostPaymentIntent.Login
                    )
                }
            }
    }

    /**
     * Labels come from localized strings; the ORDER_ID extra fills the order_id format and is null
     * when absent.
     */
    private fun populateOrderDetails() {
        binding.tvKeepLearning.text =
            mApp.getLocalizedString(R.string.keep_learning_keep_growing, "keep_learning_keep_growing")
        binding.tvPaymentReceived.text =
            mApp.getLocalizedString(R.string.has_been_successfully_received, "has_been_successfully_received")
        val orderId = intent.getStringExtra("ORDER_ID")
        binding.tvOrderId.text = mApp.getLocalizedFormattedString(R.string.order_id, "order_id", orderId)
    }

    /**
     * Checks run in order: a logged-in buyer goes home, an SSO config goes to SSOActivity,
     * websiteV2 goes to the email OTP login, a new user goes to signup, and anyone else goes to
     * login. It differs from routeAfterPayment only in that signup and login start without
     * NEW_TASK and CLEAR_TASK, and signup gets no UPDATE_EMAIL or UPDATE_PROFILE.
     */
    private fun routeAfterPaymentAndStart() {
        if (mSessionUtility.isLoggedIn()) {
            val intent = Intent(this@CheckoutV2PostPaymentActivity, HomeActivity::class.java)
            // CLEAR_TASK takes effect only with NEW_TASK, added below, and together they replace
            // the back stack with home.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("COURSE_ID", courseId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Example: a community purchase with community enabled and no scenesKey opens
            // COMMUNITY_CHAT; any scenesKey gives LIBRARY.
            if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                if (scenesKey.isNullOrEmpty()) {
                    intent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                } else {
                    intent.putExtra("GO_TO_TAB", "LIBRARY")
                }
            } else {
                intent.putExtra("GO_TO_TAB", "LIBRARY")
            }

            // Calling finish before startActivity still launches home, because finishing happens
            // after this method returns.
            finish()
            startActivity(intent)
        } else {
            // SSO skips the remaining checks; the login URL comes from config, and the task is not
            // cleared.
            if (mSessionUtility.getBoolean("ssoEnabled", false)) {
                val intent = Intent(this@CheckoutV2PostPaymentActivity, SSOActivity::class.java)
                intent.putExtra("IS_CART_READY", false)

                if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                    if (scenesKey.isNullOrEmpty()) {
                        intent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                    } else {
                        intent.putExtra("GO_TO_TAB", "LIBRARY")
                    }
                } else {
                    intent.putExtra("GO_TO_TAB", "LIBRARY")
                }

                intent.putExtra("URL", mSessionUtility.getConfigString("ssoLoginUrl"))
                startActivity(intent)
                finish()
                return
            }

            // Opens the email-OTP login with the known email prefilled, no name field and a
            // cleared task.
            if (websiteV2Enabled) {
                val intent = Intent(
                    this@CheckoutV2PostPaymentActivity,
                    EmailPhoneLoginActivity::class.java
                )
                intent.putExtra("is_login_with_email_otp", true)
                intent.putExtra("is_from_login_page", false)
                intent.putExtra("IS_POST_PAYMENT", true)
                intent.putExtra("SHOW_NAME_FIELD", false)
                intent.putExtra("EMAIL_ID", email)
                intent.putExtra("COURSE_ID", courseId)
                intent.putExtra("IS_SIGN_UP", false)
                if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                    if (scenesKey.isNullOrEmpty()) {
                        intent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                    } else {
                        intent.putExtra("GO_TO_TAB", "LIBRARY")
                    }
                } else {
                    intent.putExtra("GO_TO_TAB", "LIBRARY")
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                return
            }

            // buildSignupIntent also rewrites the pending signup in the session before the launch.
            if (isNewUserSignup) {
                startActivity(buildSignupIntent())
                finish()
            } else {
                // Existing buyers go to login with the email, formatted phone and CCP prefilled.
                val intent =
                    Intent(this@CheckoutV2PostPaymentActivity, LoginActivity::class.java)
                intent.putExtra("IS_POST_PAYMENT", true)
                intent.putExtra("EMAIL_ID", email)
                intent.putExtra("PHONE_NUMBER", getFormattedPhone())
                intent.putExtra("CCP", AppUtils.getCcpCode(this@CheckoutV2PostPaymentActivity, phone))
                intent.putExtra("COURSE_ID", courseId)

                if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                    if (scenesKey.isNullOrEmpty()) {
                        intent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                    } else {
                        intent.putExtra("GO_TO_TAB", "LIBRARY")
                    }
                } else {
                    intent.putExtra("GO_TO_TAB", "LIBRARY")
                }

                intent.putExtra("IS_SIGN_UP", false)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Same decision order as routeAfterPaymentAndStart. Here the signup and login screens also
     * clear the task. Signup gets UPDATE_EMAIL from updateEmailPending and UPDATE_PROFILE true,
     * replacing any value buildSignupIntent set.
     */
    private fun routeAfterPayment() {
        if (mSessionUtility.isLoggedIn()) {
            val intent = Intent(this@CheckoutV2PostPaymentActivity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("COURSE_ID", courseId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                if (scenesKey.isNullOrEmpty()) {
                    intent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                } else {
                    intent.putExtra("GO_TO_TAB", "LIBRARY")
                }
            } else {
                intent.putExtra("GO_TO_TAB", "LIBRARY")
            }
            finish()
            startActivity(intent)
        } else {
            if (mSessionUtility.getBoolean("ssoEnabled", false)) {
                val intent = Intent(this@CheckoutV2PostPaymentActivity, SSOActivity::class.java)
                intent.putExtra("IS_CART_READY", false)

                if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                    if (scenesKey.isNullOrEmpty()) {
                        intent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                    } else {
                        intent.putExtra("GO_TO_TAB", "LIBRARY")
                    }
                } else {
                    intent.putExtra("GO_TO_TAB", "LIBRARY")
                }

                intent.putExtra("URL", mSessionUtility.getConfigString("ssoLoginUrl"))
                startActivity(intent)
                finish()
                return
            }
            if (websiteV2Enabled) {
                val intent = Intent(
                    this@CheckoutV2PostPaymentActivity,
                    EmailPhoneLoginActivity::class.java
                )
                intent.putExtra("is_login_with_email_otp", true)
                intent.putExtra("is_from_login_page", false)
                intent.putExtra("IS_POST_PAYMENT", true)
                intent.putExtra("SHOW_NAME_FIELD", false)
                intent.putExtra("EMAIL_ID", email)
                intent.putExtra("COURSE_ID", courseId)
                intent.putExtra("IS_SIGN_UP", false)

                if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                    if (scenesKey.isNullOrEmpty()) {
                        intent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                    } else {
                        intent.putExtra("GO_TO_TAB", "LIBRARY")
                    }
                } else {
                    intent.putExtra("GO_TO_TAB", "LIBRARY")
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                return
            }
            if (isNewUserSignup) {
                val intent = buildSignupIntent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("UPDATE_EMAIL", updateEmailPending)
                intent.putExtra("UPDATE_PROFILE", true)
                startActivity(intent)
                finish()
            } else {
                val intent =
                    Intent(this@CheckoutV2PostPaymentActivity, LoginActivity::class.java)
                intent.putExtra("IS_POST_PAYMENT", true)
                intent.putExtra("EMAIL_ID", email)
                intent.putExtra("PHONE_NUMBER", getFormattedPhone())
                intent.putExtra("CCP", AppUtils.getCcpCode(this@CheckoutV2PostPaymentActivity, phone))
                intent.putExtra("COURSE_ID", courseId)

                if (mSessionUtility.isCommunityEnabled() && getIntent().getBooleanExtra(IntentKeys.communityPurchaseKey, false)) {
                    if (scenesKey.isNullOrEmpty()) {
                        intent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                    } else {
                        intent.putExtra("GO_TO_TAB", "LIBRARY")
                    }
                } else {
                    intent.putExtra("GO_TO_TAB", "LIBRARY")
                }

                intent.putExtra("IS_SIGN_UP", false)
                // Clearing the task leaves login as the only screen, so going back does not return
                // to checkout.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Locks in the phone the buyer paid with: the field is filled from getFormattedPhone and
     * disabled, and the picker is set to the session country and made unclickable, so proceed
     * sends that number.
     */
    private fun setupPhoneField() {
        binding.ccp.isClickable = false

        binding.etPhoneNumber.setText(getFormattedPhone())
        binding.etPhoneNumber.isEnabled = false
        binding.ccp.setCountryForNameCode(mSessionUtility.getCountryCode())
    }
}
