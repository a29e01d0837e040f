/*
 * Shows one live session's landing page and turns the register button's current label into the
 * matching action. onCreate reads the launch extras, asks LiveSessionsViewModel for the session by
 * ITEM_ID and observes HomeViewModel for a scenes URL. renderViewState hands a successful result
 * to bindLiveSession, which stores pricing, status and registration flags in fields and sets the
 * labels. A tap on the register button, a submit from the success sheet and the
 * trigger_registration replay all go through routeToLiveClass. It compares the label with
 * localized strings to join a Dyte or Zoom class, play a recording, register, open checkout or
 * open the community. Section visibility is applied one second after binding, or one second after
 * the description WebView finishes loading.
 */
package com.galridex.reader.home.livesessions

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import appresources.R
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.community.activities.MessageActivity
import com.galridex.reader.activity.DyteLiveClassActivity
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.activity.NewsLinkActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.activity.ZoomLiveClassActivity
import com.galridex.reader.customviews.ViewTooltip
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.models.Host
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.ZoomMeetingResponse
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.activities.CustomFieldsActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.ApiUrls
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.enableEdgeToEdge
import com.galridex.reader.utility.ImagePickerHelper
import com.galridex.reader.utility.ScreenUtils
import com.galridex.reader.utility.SessionUtility
import databinding.LiveSessionsLandingPageBinding
import com.galridex.reader.utility.LoaderUtility
import homescreen.HomeViewModel
import app.livesessions.ui.HostPagerAdapter
import app.livesessions.ui.LiveSessionsViewState
import app.livesessions.ui.OutcomeAdapter
import app.livesessions.ui.TestimonialPagerAdapter
import org.json.JSONObject
import app.store.RegistrationSheet
import java.text.SimpleDateFormat
import kotlin.math.roundToInt

/**
 * Registers itself as the listener of both the registration sheet and the success sheet, so both
 * report back here. Most fields below are filled by bindLiveSession and read later by the click
 * handlers, so nearly every action assumes a session has already been bound.
 */
class LiveSessionsLandingPageActivity :
    BaseMviActivity<LiveSessionsViewState, LiveSessionMetaRequest, LiveSessionsViewModel>(),
    RegistrationSheet.Listener,
    RegistrationSuccessBottomSheet.OnSubmitListener {
    /**
     * Inflated in onCreate before setContentView; every view access goes through it, so nothing
     * may touch it before onCreate runs.
     */
    lateinit var binding: LiveSessionsLandingPageBinding
    /**
     * Session id from the ITEM_ID extra, null if the extra is missing. It is sent with the meta
     * request, registration, meeting lookup, recording URL, PDF download, checkout item and the
     * login screens.
     */
    private var itemId: String? = null
    private var title: String? = null
    /**
     * Sale price and MRP, set only for paid sessions in bindLiveSession and copied into the
     * checkout item by startPaidCheckout.
     */
    private var price: Double? = null
    private var mrp: String? = null
    /**
     * ORDER_ID extra, read only when show_bottom_sheet is present, and shown in the success sheet
     * after the first bind.
     */
    private var orderId: String? = null
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * Copied from the session's recording flag; isLiveSession returns it, and it is the first
     * argument to every SessionLabels call.
     */
    private var recordingEnabled = false
    /**
     * Set when the batch limit is on and registrations reached the batch size; while true,
     * applyButtonState is skipped and the trigger_registration replay is blocked.
     */
    private var batchFull = false
    /**
     * Set only when the batch is full and the status parses as EXPIRED; applySectionVisibility
     * hides the bottom bar while it is true.
     */
    private var webinarLapsed = false
    private var recordingCompleted = false
    /**
     * Whiteboard PDF link from the zoom resource; when non-empty, the second button is shown and a
     * tap on it starts the PDF download.
     */
    private var whiteboardPdfLink: String? = null
    private var isPaid = false
    private var userRegistered = false
    /**
     * Section flags set by bindLiveSession and read by applySectionVisibility to show or hide each
     * block together with its label.
     */
    private var hasDescription = false
    private var hasOutcomes = false
    private var hasTestimonials = false
    private var hasHosts = false
    /**
     * Discount percent derived from MRP and price; it becomes null when either value is missing on
     * a paid session.
     */
    private var discountPercent: Double? = 0.0
    /**
     * Session currency, set only for paid sessions; startPaidCheckout accepts a gateway only when
     * the checkout currency equals it.
     */
    private var currencyCode: String? = null
    /**
     * Config value for scenesKey. When non-empty, the community action opens the scenes web page
     * instead of MessageActivity, and some full-batch cases hide the register button.
     */
    private var scenesEnabled: String? = null
    private var isFinancialCreator = false
    private lateinit var homeViewModel: HomeViewModel
    override val viewModel: LiveSessionsViewModel by viewModels()

    /**
     * Presence flags from the launch intent. Each is consumed once after the first bind and reset
     * to false, so a swipe refresh does not repeat it.
     */
    private var triggerRegistration: Boolean? = false
    private var showBottomSheet: Boolean? = false
    /**
     * Icon map handed to OutcomeAdapter; replaced with ScreenUtils.getOutcomeIconMap on each bind
     * that has outcomes.
     */
    private var outcomeMap: HashMap<String, String> = HashMap()
    /**
     * Symbol from the session, or the currency_symbol resource when the session has none; paid
     * sessions overwrite it with the symbol of their own currency, and it prefixes every price
     * string.
     */
    private var currencySymbol: String =
        SessionUtility.getInstance(mApp).getCurrencySymbol()
            ?: resources.getString(
                R.string.currency_symbol,
            )
    /**
     * Parses the session start time; the pattern expects milliseconds and a numeric zone offset
     * such as +0530.
     */
    private var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    /**
     * Stays -1 until bindLiveSession parses the start time; it is passed to SessionLabels and
     * routeToLiveClass for status and label decisions.
     */
    private var startTimeMillis: Long = -1
    /**
     * Currency symbol plus the raw price, for example "$" and 49 give "$49". routeToLiveClass
     * formats the paid labels with it, so it must equal the string used when the label was built.
     */
    private var priceText: String? = null
    /**
     * Resolved cover image URL, reused as the thumbnail of the checkout item.
     */
    private var coverPath: String? = ""
    /**
     * Server status string; LiveSessionStatus.parse turns it into the EXPIRED checks, and the
     * click paths assert it is non-null.
     */
    private var sessionStatus: String? = null
    /**
     * Login state captured at bind time; in the full-batch case it decides whether users with a
     * scenes key lose the register button.
     */
    private var isLoggedIn = false

    /**
     * Anchored under lapsedTooltipAnchor; hides itself after 3000 ms or on tap. It is wired only
     * when a logged-in, registered user views an expired session.
     */
    private fun showLapsedTooltip() {
        ViewTooltip
            .on(this@LiveSessionsLandingPageActivity, binding.lapsedTooltipAnchor)
            .autoHide(true, 3000)
            .color(resources.getColor(R.color.textColorPrimary))
            .corner(30)
            .clickToHide(true)
            .position(ViewTooltip.Position.BOTTOM)
            .withShadow(false)
            .text(
                mApp.getLocalizedString(
                    R.string.lapsed_session_tooltip_text,
                    "lapsed_session_tooltip_text",
                ),
            ).show()
    }

    /**
     * Opens DyteLiveClassActivity for webinarV2 sessions. Only the URL, the participant auth token
     * and the item id carry data; the other extras are blank defaults, with IS_LIVE true.
     */
    private fun setSearchVisible(
        id: String,
        response: ZoomMeetingResponse,
    ) {
        val intent = Intent(this@LiveSessionsLandingPageActivity, DyteLiveClassActivity::class.java)
        intent.putExtra("URL", response.getUrl())
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("ITEM_TITLE", "")
        intent.putExtra("TITLE", "")
        intent.putExtra("TIME_TO_LIVE", 0)
        intent.putExtra("IS_STREAM_ENDED", false)
        intent.putExtra("PRE_LIVE_MESSAGE", "")
        intent.putExtra("POST_LIVE_MESSAGE", "")
        intent.putExtra("START_DATE", "")
        intent.putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", response.getDyteAuthToken())
        intent.putExtra("IS_LIVE", true)
        intent.putExtra("ITEM_ID", id)
        startActivity(intent)
    }

    /**
     * Sends the user to phone/email verification or to the custom fields screen when required.
     * @return true if another screen was opened
     */
    private fun showMultipleTabs(): Boolean {
        val phoneString = mSessionUtility.getUserField("phone")
        // Checks run in a fixed order and the first unmet one opens its screen. Phone verification
        // applies only when its setting is on, the phone is unverified and the country code is IN,
        // compared case-insensitively; email verification comes next, then custom fields.
        if (mSessionUtility.getBoolean("userMobileVerify") &&
            !mSessionUtility.getUserFlag("phoneVerified") &&
            mSessionUtility.getCountryCode().equals("IN", true)
        ) {
            // The dialing code found in the stored phone is removed from it below, so the
            // verification screen receives the bare number; the !! requires that a code is found.
            val countryCode = AppUtils.getCountryCode(this@LiveSessionsLandingPageActivity, phoneString)
            val intent = Intent(this@LiveSessionsLandingPageActivity, EmailPhoneLoginActivity::class.java)
            intent.putExtra("IS_VERIFY_PHONE", true)
            intent.putExtra("UPDATE_PROFILE", true)
            intent.putExtra(
                "PHONE_NUMBER",
                phoneString.replace(
                    countryCode!!,
                    "",
                ),
            )
            startActivity(intent)
            return true
        }

        if (mSessionUtility.getBoolean("userEmailVerify") &&
            !mSessionUtility.getUserFlag("emailVerified")
        ) {
            val intent = Intent(this@LiveSessionsLandingPageActivity, EmailPhoneLoginActivity::class.java)
            intent.putExtra("IS_VERIFY_EMAIL", true)
            intent.putExtra("UPDATE_PROFILE", true)
            startActivity(intent)
            return true
        }

        // Reached only when both verifications pass; unfilled custom fields open
        // CustomFieldsActivity marked as part of courses.
        if (!AppUtils.areCustomFieldsFilled(this@LiveSessionsLandingPageActivity, mSessionUtility.getCustomFields())) {
            val intent = Intent(this@LiveSessionsLandingPageActivity, CustomFieldsActivity::class.java)
            intent.putExtra("IS_PART_OF_COURSES", true)
            startActivity(intent)
            return true
        }
        return false
    }

    /**
     * Session type set by bindLiveSession. The value webinarV2 routes joins to Dyte; anything
     * else, including null before the first bind, routes them to Zoom.
     */
    private var resolved: String? = null

    /**
     * Community target used when no scenes key is configured.
     */
    private fun observeChannelSelection() {
        val intent = Intent(this@LiveSessionsLandingPageActivity, MessageActivity::class.java)
        startActivity(intent)
    }

    /**
     * Shows the loader and asks HomeViewModel for a scenes URL. The reply arrives through the
     * observers set in handleIntentEntity, and both the success and the error observer hide the
     * loader.
     */
    private fun setupDrawerFragment() {
        LoaderUtility.show(this@LiveSessionsLandingPageActivity)
        homeViewModel.requestScenesUrl()
    }

    /**
     * Sends a logged-out user to LoginActivity with sourceId and trigger_registration, then
     * finishes this page. readIntentExtras treats a trigger_registration extra as a request to
     * replay the register action after binding.
     */
    private fun setBinding2() {
        val loginIntent = Intent(this@LiveSessionsLandingPageActivity, LoginActivity::class.java)
        loginIntent.putExtra("IS_CART_READY", "false")
        loginIntent.putExtra("sourceId", itemId)
        loginIntent.putExtra("trigger_registration", true)
        startActivity(loginIntent)
        finish()
    }

    /**
     * Uses hasExtra, so only the presence of trigger_registration or show_bottom_sheet counts, and
     * even a false value sets the flag. Must run before dispatchInitialLoad, which sends itemId.
     */
    private fun readIntentExtras() {
        itemId = intent.getStringExtra("ITEM_ID")
        intent?.let {
            if (it.hasExtra("trigger_registration")) {
                triggerRegistration = true
            }
        }
        intent?.let {
            if (it.hasExtra("show_bottom_sheet")) {
                showBottomSheet = true
                orderId = intent.getStringExtra("ORDER_ID")
            }
        }
    }

    /**
     * Observers are tied to this activity's lifecycle and are set once from onCreate, so each
     * scenes reply is handled once per emission.
     */
    private fun handleIntentEntity() {
        homeViewModel.getScenesUrl().observe(this) { url ->
            openEntityChannel(this, url)
        }

        homeViewModel.getScenesError().observe(this) { message ->
            showToastMessage(message)
        }
    }

    /**
     * A null or empty URL only hides the loader and opens nothing; a URL opens WebviewActivity as
     * the scenes community.
     */
    private fun openEntityChannel(
        activity: LiveSessionsLandingPageActivity,
        url: String?,
    ) {
        LoaderUtility.hide()
        if (!url.isNullOrEmpty()) {
            val intent =
                Intent(activity, WebviewActivity::class.java).apply {
                    putExtra(
                        "TITLE",
                        "",
                    )
                    putExtra("URL", url)
                    putExtra("COMMUNITY_TYPE", "scenes")
                }
            activity.startActivity(intent)
        }
    }

    /**
     * Hides the loader first so an error never leaves it on screen; an empty or null message shows
     * no toast.
     */
    private fun showToastMessage(message: String?) {
        LoaderUtility.hide()
        if (!message.isNullOrEmpty()) {
            CommonUtility.showToast(message)
        }
    }

    /**
     * Dispatches on buttonTextStr by comparing it with localized labels, so the text shown on the
     * button is the action key. A label that matches none of the branches does nothing, and the
     * other parameters are snapshots taken by the caller.
     */
    private fun routeToLiveClass(
        isLoggedIn: Boolean,
        recordingCompleted: Boolean,
        isPaid: Boolean,
        registered: Boolean,
        priceText: String,
        statusOrNull: String,
        startTimeMillis: Long,
        buttonTextStr: String,
    ) {
        // Binds the progress helper to the button on every call so showProgress can run in the
        // claim branch.
        bindProgressButton(binding.registerBtn)

        // True only for the labels that join the class, watch the recording or join the waiting
        // room; only these labels go through the verification checks below.
        val variablesEnabled =
            buttonTextStr == mApp.getLocalizedString(
                R.string.join_now,
                "join_now",
            ) ||
                buttonTextStr == mApp.getLocalizedString(
                    R.string.watch_recording,
                    "watch_recording",
                ) ||
                buttonTextStr == mApp.getLocalizedString(
                    R.string.join_waiting_room,
                    "join_waiting_room",
                )

        // Order matters here. showMultipleTabs runs, and may open a verification screen, only for
        // a logged-in user in a login-required app pressing one of those three labels. When it
        // opens a screen it returns true and nothing else happens; in every other case the label
        // dispatch below runs.
        if (!mSessionUtility.isLoggedIn() || !mSessionUtility.isLoginRequired() || !variablesEnabled || !showMultipleTabs()
        ) {
            if (buttonTextStr == mApp.getLocalizedString(R.string.join_now, "join_now")) {
                // Fetches meeting details for itemId. A failure shows a generic toast; a response
                // goes to startDyteLiveClass, which picks Dyte or Zoom by session type.
                CategoryRepository.getMeetingDetails(itemId, object : CategoryRepository.ZoomMeetingListener {
                    override fun onError(error: ApiError?) {
                        Toast
                            .makeText(
                                applicationContext,
                                mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                                Toast.LENGTH_LONG,
                            ).show()
                    }

                    override fun onResponse(response: ZoomMeetingResponse) {
                        itemId?.let { startDyteLiveClass(it, response) }
                    }
                })
            } else if (buttonTextStr == mApp.getLocalizedString(R.string.watch_recording, "watch_recording")) {
                // Plays the recording as an HLS stream from the base URL, with auth token, user id
                // and org id in the query string. The extras mark it as a live session item that
                // is watermarked, not downloadable and not tied to a course.
                val intent = Intent(this@LiveSessionsLandingPageActivity, ExoPlayerActivity::class.java)
                intent.data =
                    Uri.parse(
                        "${ApiUrls.getEndpointUrl("BASE_URL")}livesession/$itemId/index.m3u8?mobile=mobile&os=android&authToken=${mApp.getAuthToken()}&userId=${mApp.getUserId()}&orgId=${mApp.getOrgId()}",
                    )
                intent.putExtra("FORCE_VIDEO_COMPLETION", false)
                intent.putExtra("IS_DOWNLOADED", false)
                intent.putExtra("INDEX", "disable")
                intent.putExtra("IS_COMPLETED", false)
                intent.putExtra("COURSE_ID", "")
                intent.putExtra("COURSE_TYPE", "")
                intent.putExtra("SEEK_TO", 0)
                intent.putExtra("ITEM_TITLE", title)
                intent.putExtra("IS_SAMPLE", false)
                intent.putExtra("ALLOW_DISCUSSION", false)
                intent.putExtra("ITEM_DESCRIPTION", "")
                intent.putExtra("ALLOW_WATER_MARK", true)
                intent.putExtra("ITEM_ID", itemId)
                intent.putExtra("IS_ITEM_DOWNLOADED", false)
                intent.putExtra("IS_ITEM_DOWNLOADABLE", false)
                intent.putExtra("is_live_session", true)
                intent.action = "com.google.android.exoplayer.demo.action.VIEW"
                startActivity(intent)
            } else if (buttonTextStr == mApp.getLocalizedString(R.string.join_waiting_room, "join_waiting_room")) {
                // The waiting room label only explains with a toast that joining opens once the
                // webinar starts.
                Toast
                    .makeText(
                        applicationContext,
                        mApp.getLocalizedString(
                            R.string.you_will_be_able_to_join_the_webinar_once_it_is_started,
                            "you_will_be_able_to_join_the_webinar_once_it_is_started",
                        ),
                        Toast.LENGTH_LONG,
                    ).show()
            } else if (buttonTextStr == mApp.getLocalizedString(R.string.claim_invite_to_community, "claim_invite_to_community")) {
                // Opens the scenes page or MessageActivity, depending on scenesEnabled.
                showCommunity()
            } else if (buttonTextStr == mApp.getLocalizedString(R.string.claim_free_seat, "claim_free_seat") ||
                buttonTextStr == mApp.getLocalizedString(R.string.access_free_recording, "access_free_recording")
            ) {
                // Logged-in users register directly. The button is pressed, shows progress and
                // stays disabled until either callback restores it, so repeated taps cannot send a
                // second request during the call.
                if (isLoggedIn) {
                    binding.registerBtn.isPressed = true
                    binding.registerBtn.showProgress {
                        progressColor = -1
                        gravity = 2
                    }
                    binding.registerBtn.isEnabled = false

                    CategoryRepository.registerForSession(itemId, mSessionUtility.getUserDetails(), object : CategoryRepository.RegistrationListener {
                        override fun onSuccess(response: String) {
                            // Every successful reply sets the login state to loggedIn before the
                            // body is parsed.
                            mSessionUtility.setLoginState("loggedIn")
                            val json = JSONObject(response)
                            // A reply with ORDERID means the registration succeeded, so the label
                            // is recomputed with registered set to true. The hide label removes
                            // the button and the hurry-up text; any other label goes back on the
                            // button and opens the success sheet with the order id. A reply with
                            // only message shows that message and restores the original label.
                            if (json.has("ORDERID")) {
                                setUserRegistered(true)
                                // isLiveSession returns recordingEnabled, the same flag the
                                // bottom-sheet path in bindLiveSession passes directly.
                                val buttonText =
                                    SessionLabels.getButtonLabel(
                                        isLiveSession(),
                                        mApp,
                                        recordingCompleted,
                                        isPaid,
                                        true,
                                        priceText,
                                        statusOrNull,
                                        startTimeMillis,
                                    )

                                binding.registeredLabel.visibility = View.VISIBLE

                                if (buttonText == mApp.getLocalizedString(R.string.hide, "hide")) {
                                    binding.registerBtn.hideProgress("")
                                    binding.registerBtn.visibility = View.GONE
                                    binding.hurryUpLabel.visibility = View.GONE
                                } else {
                                    binding.registerBtn.hideProgress(buttonText)
                                    showOrderSheet(json.getString("ORDERID"), buttonText)
                                }
                            } else if (json.has("message")) {
                                Toast
                                    .makeText(
                                        applicationContext,
                                        json.getString("message"),
                                        Toast.LENGTH_LONG,
                                    ).show()
                                binding.registerBtn.hideProgress(buttonTextStr)
                            }
                            binding.registerBtn.isPressed = false
                            binding.registerBtn.isEnabled = true
                        }

                        override fun onError(error: ApiError?) {
                            binding.registerBtn.hideProgress(buttonTextStr)
                            binding.registerBtn.isPressed = false
                            binding.registerBtn.isEnabled = true
                            Toast
                                .makeText(
                                    applicationContext,
                                    mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                                    Toast.LENGTH_LONG,
                                ).show()
                        }
                    })
                } else {
                    // Login-required apps send the user to LoginActivity and finish this page;
                    // other apps show the registration sheet here, which reports back through the
                    // listener methods of this activity.
                    if (mSessionUtility.isLoginRequired()) {
                        setBinding2()
                    } else {
                        showRegistrationSheet2()
                    }
                }
            } else if (buttonTextStr == mApp.getLocalizedFormattedString(
                    R.string.paid_registration_label,
                    "paid_registration_label",
                    priceText,
                ) ||
                buttonTextStr == mApp.getLocalizedFormattedString(
                    R.string.paid_recording_label,
                    "paid_recording_label",
                    priceText,
                )
            ) {
                // Paid labels are built by formatting priceText, for example the paid registration
                // string with "$49", so the tap reaches checkout only when priceText matches what
                // built the label.
                startPaidCheckout()
            } else if (buttonTextStr == mApp.getLocalizedString(R.string.get_notified_for_upcoming_session, "get_notified_for_upcoming_session")) {
                // Logged-in users go to MessageActivity; everyone else gets the registration
                // sheet.
                if (isLoggedIn) {
                    val intent2 = Intent(this@LiveSessionsLandingPageActivity, MessageActivity::class.java)
                    startActivity(intent2)
                } else {
                    showRegistrationSheet2()
                }
            }
        }
    }

    /**
     * Public accessor returning recordingEnabled.
     */
    fun isLiveSession(): Boolean = recordingEnabled

    /**
     * Public setter used by the registration success path to mark the user as registered.
     */
    fun setUserRegistered(userReg: Boolean) {
        this.userRegistered = userReg
    }

    /**
     * A non-empty scenes key opens the scenes web page through HomeViewModel; otherwise
     * MessageActivity opens.
     */
    private fun showCommunity() {
        if (!scenesEnabled.isNullOrEmpty()) {
            setupDrawerFragment()
        } else {
            observeChannelSelection()
        }
    }

    /**
     * Picks the class screen by session type: webinarV2 goes to setSearchVisible for Dyte, and
     * every other value goes to Zoom.
     */
    private fun startDyteLiveClass(
        id: String,
        response: ZoomMeetingResponse,
    ) {
        if (!resolved.isNullOrEmpty() && resolved == "webinarV2") {
            setSearchVisible(id, response)
        } else {
            startZoomLiveClass(id, response)
        }
    }

    /**
     * Passes the meeting id, password, JWT and SDK key and secret from the meeting response to
     * ZoomLiveClassActivity, with IS_ZOOM_NATIVE and IS_LIVE set; the other extras are blank
     * defaults.
     */
    private fun startZoomLiveClass(
        itemId: String,
        response: ZoomMeetingResponse,
    ) {
        val intent = Intent(this@LiveSessionsLandingPageActivity, ZoomLiveClassActivity::class.java)
        intent.putExtra("URL", response.getUrl())
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("ITEM_TITLE", "")
        intent.putExtra("TITLE", "")
        intent.putExtra("TIME_TO_LIVE", 0)
        intent.putExtra("IS_STREAM_ENDED", false)
        intent.putExtra("PRE_LIVE_MESSAGE", "")
        intent.putExtra("POST_LIVE_MESSAGE", "")
        intent.putExtra("START_DATE", "")
        intent.putExtra(
            "ZOOM_MEETING_ID",
            response.getMeetingId(),
        )
        intent.putExtra(
            "ZOOM_PASSWORD",
            response.getMeetingPassword(),
        )
        intent.putExtra("IS_ZOOM_NATIVE", true)
        intent.putExtra("IS_LIVE", true)
        intent.putExtra(
            "ZOOM_JWT_TOKEN",
            response.getJwtToken(),
        )
        intent.putExtra("KEY", response.getSdkkey())
        intent.putExtra(
            "SECRET",
            response.getSdksecret(),
        )
        intent.putExtra("ITEM_ID", itemId)
        startActivity(intent)
    }

    /**
     * Picks a payment gateway and its key, then opens OrderDetailsActivity with the session as a
     * one-item cart and finishes. If no gateway is found, the pgmissing toast shows and nothing
     * opens.
     */
    private fun startPaidCheckout() {
        val country = mSessionUtility.getCountryCode()
        var checkoutCurrency = mSessionUtility.getCurrencyCode()
        val config = mSessionUtility.getConfigObject()
        var paymentGateway: String? = null
        var gatewayKey: String? = null
        var gatewayFound = false
        // Country specific gateway when multi currency is enabled and the session uses that country's currency
        if (config.optBoolean("multiCurrencySupport", false) &&
            config.has("multiCurrencyValues") &&
            config.getJSONObject("multiCurrencyValues").has(country)
        ) {
            val countryCurrency =
                config.getJSONObject("multiCurrencyValues").getJSONObject(country).getString("currencyCode")
            // Example: country US, with multiCurrencyValues.US holding currency USD and gateway
            // stripe, and a USD session gives stripe with stripePubKey. A session priced in
            // another currency skips this block.
            if (countryCurrency == currencyCode) {
                val countryGateway =
                    config.getJSONObject("multiCurrencyValues").getJSONObject(country).getString("paymentGateway")
                // With the graphyPG flag the key comes from the top-level config; otherwise it
                // comes from countryPG for the same country. A gateway other than stripe or
                // razorpay still counts as found, with a null key.
                if (countryGateway!!.isNotEmpty()) {
                    if (mSessionUtility.getBoolean("graphyPG")) {
                        if (countryGateway.equals("stripe", true)) {
                            gatewayKey = config.getString("stripePubKey")
                        } else if (countryGateway.equals("razorpay", true)) {
                            gatewayKey = config.getString("razorpayKeyId")
                        }
                    } else {
                        val countryConfig = config.getJSONObject("countryPG").getJSONObject(country)
                        if (countryGateway.equals("stripe", true)) {
                            if (countryConfig != null) {
                                gatewayKey = countryConfig.getString("stripePubKey")
                            }
                        } else if (countryGateway.equals("razorpay", true) && countryConfig != null) {
                            gatewayKey = countryConfig.getString("razorpayKeyId")
                        }
                    }
                    gatewayFound = true
                }
                // These assignments also run when the country gateway is empty; the fallback below
                // then compares the country currency, which already equals currencyCode.
                paymentGateway = countryGateway
                checkoutCurrency = countryCurrency
            }
        }
        // Fallback to the global gateway, accepted only when it is non-empty and the checkout
        // currency equals the session currency. For example, a session priced in the user's own
        // currency passes; a session in another currency with no matching country entry fails and
        // shows pgmissing.
        if (!gatewayFound) {
            paymentGateway = config.optString("paymentGateway", "")
            if (paymentGateway!!.isNotEmpty() && checkoutCurrency == currencyCode) {
                if (paymentGateway.equals("stripe", true)) {
                    gatewayKey = config.getString("stripePubKey")
                } else if (paymentGateway.equals("razorpay", true)) {
                    gatewayKey = config.getString("razorpayKeyId")
                }
                gatewayFound = true
            }
        }
        if (!gatewayFound) {
            CommonUtility.showToast(mApp.getLocalizedString(R.string.pgmissing, "pgmissing"))
            return
        }

        // Cart item JSON with type livesession; the description repeats the title and the quantity
        // is always 1.
        val itemJson = JSONObject()
        itemJson.put("type", "livesession")
        itemJson.put("price", price)
        itemJson.put("mrp", mrp)
        itemJson.put("discount", discountPercent.toString())
        itemJson.put("id", itemId)
        itemJson.put("title", title)
        itemJson.put("description", title)
        itemJson.put("isSubscription", false)
        itemJson.put("quantity", "1")

        // Mirrors the item JSON in the order entity; the signature requirement follows
        // isFinancialCreator and physical goods are off.
        val entity = ShoppingCartOrderEntity()
        entity.setItemJsonObject(itemJson.toString())
        entity.setDiscount(discountPercent.toString())
        entity.setItemName(title)
        entity.setMrp(mrp)
        entity.setSubTotal(price.toString())
        entity.setItemId(itemId)
        entity.setItemType("livesession")
        entity.setCourseType("")
        entity.setThumbnailUrl(coverPath)
        entity.setPublisher("")
        entity.setTitle(title)
        entity.setCategory("")
        entity.setSignRequired(isFinancialCreator)
        entity.setHasPhysicalGoods(false)

        // Reassigns the activity's own intent property, then starts checkout and finishes, so
        // checkout replaces this page in the back stack.
        intent = Intent(this, OrderDetailsActivity::class.java)
        intent.putExtra("ITEM", entity)
        intent.putExtra("PAYMENT_GATEWAY", paymentGateway)
        intent.putExtra("currency_code", checkoutCurrency)
        intent.putExtra("CURRENCY_SYMBOL", currencySymbol)
        intent.putExtra("payment_gateway_key", gatewayKey)
        startActivity(intent)
        finish()
    }

    /**
     * Nothing shows when itemId is null; the sheet reports back to this activity as its listener.
     */
    private fun showRegistrationSheet2() {
        val sheet = itemId?.let { RegistrationSheet.newInstance(it, false) }
        sheet?.setListener(this)
        sheet?.show(supportFragmentManager, sheet.tag)
    }

    /**
     * Stops the refresh spinner first on every state, then returns early when the state has no
     * result.
     */
    override fun renderViewState(viewState: LiveSessionsViewState) {
        binding.swipeRefreshLayout.isRefreshing = false
        val result = viewState.liveSessionResult ?: return
        when (result) {
            is LiveSessionResult.Loading -> {
                binding.placeholderLayout
                    .root
                    .visibility = View.GONE
                binding.coverCard.visibility = View.VISIBLE
                binding.titleText.visibility = View.VISIBLE
                binding.detailsLayout.visibility = View.VISIBLE
                updateRegisterVisibility()
                binding.aboutLabel.visibility = View.VISIBLE
                binding.txtDescription.visibility = View.VISIBLE
                binding.outcomesLabel.visibility = View.VISIBLE
                binding.outcomesList.visibility = View.VISIBLE
                binding.testimonialsLabel.visibility = View.VISIBLE
            }

            is LiveSessionResult.Success -> {
                // Success data goes to bindLiveSession, which also schedules the final section
                // visibility.
                val data = result.data
                bindLiveSession(data)
            }

            is LiveSessionResult.Error -> {
                binding.placeholderLayout
                    .root
                    .visibility = View.VISIBLE
                binding.coverCard.visibility = View.INVISIBLE
                binding.titleText.visibility = View.INVISIBLE
                binding.detailsLayout.visibility = View.INVISIBLE
                binding.priceLayout.visibility = View.INVISIBLE
                binding.aboutLabel.visibility = View.INVISIBLE
                binding.txtDescription.visibility = View.INVISIBLE
                binding.outcomesLabel.visibility = View.INVISIBLE
                binding.outcomesList.visibility = View.INVISIBLE
                binding.testimonialsLabel.visibility = View.INVISIBLE
                binding.bottomBar.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mBinding = LiveSessionsLandingPageBinding.inflate(layoutInflater)
        binding = mBinding

        // homeViewModel must exist before handleIntentEntity observes it, and scenesEnabled must
        // be read before any bind uses it.
        homeViewModel = ViewModelProvider(this)[HomeViewModel::class.java]

        scenesEnabled = mSessionUtility.getConfigString("scenesKey")

        setContentView(binding.root)
        enableEdgeToEdge(binding.swipeRefreshLayout, false)
        setStaticLabels()

        // readIntentExtras must run before dispatchInitialLoad, which sends itemId.
        readIntentExtras()
        bindClickListeners()
        dispatchInitialLoad()
        handleIntentEntity()
        registerDownloadReceiver(viewModel)
    }

    /**
     * Sends the user to email OTP login with the live session as the source and LIVE_SESSIONS as
     * the tab. Login-required apps also get the post-payment, trigger_registration and sign-up
     * flags, and this page finishes.
     */
    override fun onAccept() {
        val intent = Intent(this@LiveSessionsLandingPageActivity, EmailPhoneLoginActivity::class.java)
        intent.putExtra("IS_CART_READY", "false")
        intent.putExtra("source", "livesession")
        intent.putExtra("sourceId", itemId)
        intent.putExtra("GO_TO_TAB", "LIVE_SESSIONS")
        intent.putExtra("is_login_with_email_otp", true)

        if (mSessionUtility.isLoginRequired()) {
            intent.putExtra("IS_POST_PAYMENT", true)
            intent.putExtra("trigger_registration", true)
            intent.putExtra("SIGN_UP_FIELD_REQUIRED", true)
        }

        startActivity(intent)
        finish()
    }

    /**
     * Section headings and the chip default, all from localized strings; the chip text is later
     * replaced by bindLiveSession.
     */
    private fun setStaticLabels() {
        binding.hostsLabel.text = mApp.getLocalizedString(R.string.more_about_the_host, "more_about_the_host")
        binding.testimonialsLabel.text = mApp.getLocalizedString(R.string.testimonials, "testimonials")
        binding.outcomesLabel.text = mApp.getLocalizedString(R.string.outcome_label, "outcome_label")
        binding.aboutLabel.text = mApp.getLocalizedString(R.string.about_this_webinar, "about_this_webinar")
        binding.registeredLabel.text = mApp.getLocalizedString(R.string.registered_label, "registered_label")
        binding.genericChip.text = mApp.getLocalizedString(R.string.webinar_will_begin_soon, "webinar_will_begin_soon")
    }

    /**
     * Also used by swipe refresh; the login flag is read each time the request is sent.
     */
    private fun dispatchInitialLoad() {
        viewModel.processIntent(LiveSessionMetaRequest.GetLiveSessionMetaById(mSessionUtility.isLoggedIn(), itemId))
    }

    /**
     * Replays the routing with the label chosen in the success sheet. priceText and sessionStatus
     * are asserted non-null, so a session must have been bound first.
     */
    override fun onSubmit(buttonLabel: String) {
        val isLoggedIn = mSessionUtility.isLoggedIn()
        routeToLiveClass(
            isLoggedIn,
            recordingCompleted,
            isPaid,
            userRegistered,
            priceText!!,
            sessionStatus!!,
            startTimeMillis,
            buttonLabel,
        )
    }

    /**
     * Listens for DownloadManager completion broadcasts and forwards each one to the view model;
     * the receiver is kept in downloadReceiver.
     */
    private fun registerDownloadReceiver(viewModel: LiveSessionsViewModel) {
        downloadReceiver = DownloadCompleteReceiver(viewModel)
        AppUtils.registerReceiver(
            this@LiveSessionsLandingPageActivity,
            downloadReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            true,
        )
    }

    /**
     * Holds the view model rather than the activity; a broadcast without a download id forwards
     * -1.
     */
    private class DownloadCompleteReceiver(
        private val viewModel: LiveSessionsViewModel,
    ) : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent,
        ) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            viewModel.onDownloadComplete(context, id)
        }
    }

    /**
     * Writes every field the click handlers read, then the labels, price, sections and finally the
     * one-shot intent actions. The status, time and price fields must be set before SessionLabels
     * and routeToLiveClass use them.
     */
    private fun bindLiveSession(data: LiveSessionModel) {
        val screenWidth = ScreenUtils.getScreenWidth(this)
        // Cover width is the screen width minus 40 dp in pixels; for example, if dpToPx(40f)
        // yields 105 on a 1080 px screen, the card is 975 px wide and the image height follows
        // from getCoverHeight.
        val marginMultiplier = ScreenUtils.dpToPx(40f)
        val width = screenWidth - marginMultiplier
        val height = ScreenUtils.getCoverHeight(width)
        width.toInt().let { binding.coverCard.layoutParams.width = it }
        height.toInt().let { binding.coverImage.layoutParams.height = it }
        // The session's own flag wins; a null falls back to the stored isFinancialCreator setting,
        // default false.
        isFinancialCreator = data.isFinancialCreator() ?: mSessionUtility.getBoolean("isFinancialCreator", false)
        recordingEnabled = data.getRecordingEnabled() ?: false
        // True only when the zoom resource says so; a missing resource counts as not completed.
        recordingCompleted = data.getZoomResource()?.getRecordingCompleted() == true
        whiteboardPdfLink = data.getZoomResource()?.getWhiteboardPDFLink()
        if (!whiteboardPdfLink.isNullOrEmpty()) {
            binding.registerBtn2.apply {
                visibility = View.VISIBLE
                setBackgroundColor(
                    ContextCompat.getColor(mApp, R.color.colorPrimary40),
                )
                setTextColor(ContextCompat.getColor(mApp, R.color.white))
            }
        }
        resolved = data.getType()
        isPaid = data.isPaid() == true
        // Only paid sessions switch to their own currency and symbol; free sessions keep the
        // default symbol.
        if (isPaid) {
            currencyCode = data.getCurrency()
            currencySymbol = AppUtils.getCurrencySymbol(currencyCode)
        }
        userRegistered = data.getUserRegistered() == true
        isLoggedIn = mSessionUtility.isLoggedIn()
        // The symbol is concatenated with the raw price, so "$" and 49 give "$49", the string the
        // paid labels are formatted with.
        priceText =
            currencySymbol +
            data.getPrice()
        sessionStatus = data.getSessionStatus()
        // The start time is parsed with dateFormat into epoch milliseconds for the SessionLabels
        // timing decisions.
        startTimeMillis = AppUtils.parseDateMillis(data.getStartTime(), dateFormat)
        coverPath = ImagePickerHelper.resolveImageUrl(data.getCoverPath())
        ImagePickerHelper.loadImage(binding.coverImage, coverPath, R.drawable.bg_course_cover)
        val recordingChip = binding.genericChip
        // Example: a batch size of 50 with 50 registrations counts as full, and 49 does not. The
        // batch size is asserted non-null whenever the limit is on.
        if (data.getBatchLimit() == true &&
            data.getRegistrations() >= data.getBatchSize()!!.toInt()
        ) {
            batchFull = true
            // Registered users get the community label unless a whiteboard link exists, and lose
            // the button entirely when a scenes key is set.
            if (userRegistered) {
                if (!scenesEnabled.isNullOrEmpty()) {
                    binding.registerBtn
                        .setVisibility(View.GONE)
                }
                if (whiteboardPdfLink.isNullOrEmpty()) {
                    binding.registerBtn.text = mApp.getLocalizedString(R.string.claim_invite_to_community, "claim_invite_to_community")
                }
                binding.hurryUpLabel.text =
                    mApp.getLocalizedString(R.string.start_learning_with_the_members, "start_learning_with_the_members")
            } else {
                // Unregistered users get the notify label; logged-in users with a scenes key lose
                // the button.
                if (!scenesEnabled.isNullOrEmpty() && isLoggedIn) {
                    binding.registerBtn
                        .setVisibility(View.GONE)
                }
                binding.registerBtn.text =
                    mApp.getLocalizedString(R.string.get_notified_for_upcoming_session, "get_notified_for_upcoming_session")
                binding.hurryUpLabel.text = mApp.getLocalizedString(R.string.batch_size_is_full, "batch_size_is_full")
            }

            // EXPIRED shows the lapsed chip and sets webinarLapsed; any other status shows
            // registrations closed, hidden for users already registered.
            val sessionStatusEnum = LiveSessionStatus.parse(sessionStatus)

            if (sessionStatusEnum == LiveSessionStatus.EXPIRED) {
                recordingChip.text = mApp.getLocalizedString(R.string.webinar_lapsed, "webinar_lapsed")
                recordingChip.setTextColor(getColor(R.color.textColorPrimary))
                recordingChip.setChipBackgroundColorResource(R.color.white)
                recordingChip.setChipStrokeColorResource(R.color.white)
                recordingChip.setChipIconResource(R.drawable.ic_lapsed_session)
                recordingChip.visibility = View.VISIBLE
                webinarLapsed = true
            } else {
                recordingChip.text = mApp.getLocalizedString(R.string.registrations_closed, "registrations_closed")
                recordingChip.setTextColor(getColor(R.color.textColorPrimary))
                recordingChip.setChipBackgroundColorResource(R.color.white)
                recordingChip.setChipStrokeColorResource(R.color.white)
                recordingChip.setChipIconResource(R.drawable.ic_lapsed_session)
                if (userRegistered) {
                    recordingChip.visibility = View.GONE
                } else {
                    recordingChip.visibility = View.VISIBLE
                }
            }
        } else {
            // When the batch is not full, SessionLabels sets the status chip from the status,
            // recording flags and start time; nothing changes when the status is null.
            sessionStatus?.let {
                SessionLabels.updateStatusChip(
                    recordingEnabled,
                    mApp,
                    recordingChip,
                    recordingCompleted,
                    it,
                    startTimeMillis,
                )
            }
        }
        // applyButtonState sets both buttons and the hurry-up text only for a batch that is not
        // full, so the full-batch labels above stay. priceText is never null here because it was
        // just built by concatenation.
        if (!batchFull) {
            sessionStatus?.let {
                SessionLabels.applyButtonState(
                    recordingEnabled,
                    mApp,
                    binding.registerBtn,
                    binding.registerBtn2,
                    binding.hurryUpLabel,
                    recordingCompleted,
                    whiteboardPdfLink,
                    isPaid,
                    userRegistered,
                    priceText!!,
                    it,
                    startTimeMillis,
                )
            }
        }
        // Reattached on each bind; onRegisterClick reads the button's current text as the action
        // key.
        binding.registerBtn.setOnClickListener { view -> onRegisterClick(this, view) }
        binding.registerBtn2.setOnClickListener { view -> onInterestClick(this, view) }
        // Logged-in, registered users see the registered label, and for expired sessions the chip
        // opens the lapsed tooltip on tap.
        if (mSessionUtility.isLoggedIn() && data.getUserRegistered() == true) {
            if (LiveSessionStatus.parse(sessionStatus) == LiveSessionStatus.EXPIRED) {
                binding.genericChip.setOnClickListener {
                    showLapsedTooltip()
                }
            }
            binding.registeredLabel.visibility = View.VISIBLE
        } else {
            binding.registeredLabel.visibility = View.GONE
        }
        // Kept for the recording player's title and the checkout item.
        title = data.getTitle()
        binding.titleText.text = data.getTitle()
        binding.dateText.text = data.getStartTime()?.let { AppUtils.formatDate(it, "dd MMMM yyyy") }
        // Start and end times are formatted separately and joined with " to ".
        binding.timeText.text =
            data
                .getStartTime()
                ?.let { AppUtils.formatDate(it, "HH:mm a") } +
            " to " +
            data.getEndTime()?.let { AppUtils.formatDate(it, "HH:mm a") }
        // Non-empty HTML loads into the WebView, whose page-finished callback schedules the
        // section update; without a description the update is scheduled at the end of this method.
        if (!data.getDescription().isNullOrEmpty()) {
            hasDescription = true
            loadDescriptionHtml(data.getDescription().orEmpty())
        } else {
            hasDescription = false
        }
        // Clears the MRP and discount text and the strike-through bit, so a refresh that drops a
        // discount leaves no stale values.
        binding.mrpText.text = ""
        binding.discountText.text = ""
        binding.mrpText.paintFlags = binding.mrpText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        if (data.isPaid() == true) {
            // Needs both MRP and price; if either is missing, discountPercent becomes null and the
            // MRP is shown as the price.
            val percentOff =
                data.getMrp()?.toDouble()?.let { mrpValue ->
                    data.getPrice()?.toDouble()?.let { ScreenUtils.getDiscountPercent(mrpValue, it) }
                }
            this.discountPercent = percentOff
            // A positive discount shows the price with the MRP struck through.
            if (discountPercent != null && discountPercent!! > 0) {
                binding.priceValue.text = currencySymbol + data.getPrice()
                binding.mrpText.text = currencySymbol + data.getMrp()
                binding.mrpText.paintFlags = binding.mrpText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // Example: 37.6 percent shows "38" plus the localized suffix; 0.5 percent strikes
                // the MRP but shows no discount text, since only values of at least 1.0 get a
                // label.
                if (discountPercent!! >= 1.0) {
                    binding.discountText.text =
                        discountPercent!!.roundToInt().toString() +
                        mApp.getLocalizedString(R.string.percent_off_post, "percent_off_post")
                }
            } else {
                binding.priceValue.text = currencySymbol + data.getMrp()
            }
            this.price = data.getPrice()?.toDouble()
            this.mrp = data.getMrp().toString()
        } else {
            // Free sessions always show the price area with the localized free label.
            binding.priceLayout.visibility = View.VISIBLE
            binding.priceValue.text = mApp.getLocalizedString(R.string.free, "free")
        }
        // For outcomes
        val outcomes = data.getOutcomes()

        // Outcomes use a vertical wrap-content list with the icon map; an empty or null list only
        // clears hasOutcomes.
        if (!outcomes.isNullOrEmpty()) {
            hasOutcomes = true
            outcomeMap = ScreenUtils.getOutcomeIconMap()
            val layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)

            val adapter = OutcomeAdapter(this, outcomeMap, outcomes)

            binding.outcomesList.apply {
                this.layoutManager = layoutManager
                this.adapter = adapter
            }
        } else {
            hasOutcomes = false
        }

        val testimonials = data.getTestimonials()

        // The testimonial pager gets its adapter before the indicator is attached to it.
        if (!testimonials.isNullOrEmpty()) {
            hasTestimonials = true
            val testimonialAdapter = TestimonialPagerAdapter(supportFragmentManager, testimonials, false)
            binding.testimonialSlider.apply {
                clipToPadding = false
                adapter = testimonialAdapter
            }
            binding.testimonialIndicator.setViewPager(binding.testimonialSlider)
        } else {
            hasTestimonials = false
        }
        val hosts: ArrayList<Host>? = data.getHosts()
        // Hosts follow the same pattern as testimonials, with their own pager and indicator.
        if (!hosts.isNullOrEmpty()) {
            hasHosts = true
            val pagerAdapter = HostPagerAdapter(supportFragmentManager, hosts)
            binding.hostsSlider.apply {
                clipToPadding = false
                adapter = pagerAdapter
            }

            binding.hostsIndicator.setViewPager(binding.hostsSlider)
        } else {
            hasHosts = false
        }
        // Replays one tap on the register button with its current text, only for unregistered
        // users on a batch that is not full; the flag is cleared first so later binds do not
        // repeat it.
        if (triggerRegistration == true && !userRegistered && !batchFull) {
            triggerRegistration = false
            val isLoggedIn = mSessionUtility.isLoggedIn()
            routeToLiveClass(
                isLoggedIn,
                recordingCompleted,
                isPaid,
                userRegistered,
                priceText!!,
                sessionStatus!!,
                startTimeMillis,
                binding.registerBtn.text.toString(),
            )
        } else if (showBottomSheet == true) {
            // Marks the user registered locally and recomputes the label as registered. The hide
            // label removes the button, and any other label shows the success sheet when an order
            // id was passed.
            showBottomSheet = false
            userRegistered = true
            mSessionUtility.setLoginState("loggedIn")
            val buttonText =
                SessionLabels.getButtonLabel(
                    recordingEnabled,
                    mApp,
                    recordingCompleted,
                    isPaid,
                    true,
                    priceText,
                    sessionStatus,
                    startTimeMillis,
                )

            binding.registeredLabel.visibility = View.VISIBLE

            if (buttonText == mApp.getLocalizedString(R.string.hide, "hide")) {
                binding.registerBtn.visibility = View.GONE
                binding.hurryUpLabel.visibility = View.GONE
            } else {
                binding.registerBtn.visibility = View.VISIBLE
                binding.hurryUpLabel.visibility = View.VISIBLE
                orderId?.let { showOrderSheet(it, buttonText) }
            }
        }

        // With a description, the WebView's onPageFinished schedules this instead.
        if (!hasDescription) {
            scheduleVisibilityUpdate()
        }
        // Reapplies the purchase rule for the bottom bar and price area now that isPaid is known.
        updateRegisterVisibility()
    }

    /**
     * Posts applySectionVisibility to the main looper after 1000 ms; public so LinkWebViewClient
     * can call it when the description page finishes.
     */
    fun scheduleVisibilityUpdate() {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                applySectionVisibility(this)
            },
            1000,
        )
    }

    /**
     * Back goes through onHomeClick; pulling to refresh re-sends the meta request.
     */
    private fun bindClickListeners() {
        binding.backButton.setOnClickListener { view -> onHomeClick(this, view) }
        binding.swipeRefreshLayout.setOnRefreshListener { onSwipeRefresh(this) }
    }

    private fun loadDescriptionHtml(htmlDesc: String) {
        // Masking with 0x00ffffff drops the alpha byte before formatting, so a color of 0xFFF4F1FA
        // becomes "#f4f1fa" for the CSS.
        val bgcolor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorPrimary99) and 0x00ffffff)
        val fontColor = "#" +
            Integer.toHexString(ContextCompat.getColor(this, R.color.colorNeutral30) and 0x00ffffff)
        val webView = binding.txtDescription
        // JavaScript is on and LinkWebViewClient intercepts every link the description opens.
        webView.settings.pluginState = WebSettings.PluginState.ON_DEMAND
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.allowFileAccess = (true)
        webView.settings.setSupportZoom(false)
        webView.settings.javaScriptEnabled = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.settings.loadsImagesAutomatically = true
        webView.isLongClickable = false
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = LinkWebViewClient(this)
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        var text: String? = null
        try {
            // Reads the whole CSS raw resource in one read sized by available(), decodes it as
            // UTF-8, then appends background, font and text color rules built from the two colors
            // above.
            val `is` = resources.openRawResource(R.raw.course_activity_css)

            val buffer = ByteArray(`is`.available())
            `is`.read(buffer)
            var css = String(buffer, Charsets.UTF_8)
            css +=
                "html, body{" +
                "\n" +
                "background-color : $bgcolor" +
                ";" +
                "\n" +
                "}" +
                "\n" +
                "@font-face {\n" +
                "    font-family: MyFont;\n" +
                "    src: url(\"file:///android_asset/fonts/manrope_medium.ttf\")\n" +
                "}\n" +
                "body {\n" +
                "    font-family: MyFont;\n" +
                "    font-size: 14px;\n" +
                "    text-align: justify;" +
                "    color: " +
                fontColor +
                ";\n" +
                "}"

            text = "<style type=\"text/css\">$css</style>"
            text = text.trimIndent()

            // Replaces each backslash followed by a double quote with &quot;.
            text = text.replace("\\\\\"".toRegex(), "&quot;")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The style block goes in the head and the description HTML in the body.
        val baseHtml =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">" +
            text +
            "</head><body>" + htmlDesc + "</body></html>"
        val appBaseUrl = mApp.getBaseDomain()!!
        val baseUrl =
            if (!appBaseUrl.contains("http")) "https://$appBaseUrl" else appBaseUrl
        webView.loadDataWithBaseURL(baseUrl, baseHtml, "text/html", "UTF-8", null)
    }

    /**
     * Shows or hides each section from the has* flags, hides the bottom bar for a lapsed webinar,
     * and shows the cover, title and details before reapplying the purchase rule.
     */
    private fun applySectionVisibility(activity: LiveSessionsLandingPageActivity) {
        activity.binding.placeholderLayout
            .root
            .visibility = View.GONE
        if (activity.hasDescription) {
            activity.binding.txtDescription.visibility = View.VISIBLE
            activity.binding.aboutLabel.visibility = View.VISIBLE
        } else {
            activity.binding.txtDescription.visibility = View.GONE
            activity.binding.aboutLabel.visibility = View.GONE
        }
        if (activity.hasOutcomes) {
            activity.binding.outcomesLabel.visibility = View.VISIBLE
            activity.binding.outcomesList.visibility = View.VISIBLE
        } else {
            activity.binding.outcomesLabel.visibility = View.GONE
            activity.binding.outcomesList.visibility = View.GONE
        }
        if (activity.hasTestimonials) {
            activity.binding.testimonialsLabel.visibility = View.VISIBLE
            activity.binding.testimonialSlider.visibility = View.VISIBLE
            activity.binding.testimonialIndicator.visibility = View.VISIBLE
        } else {
            activity.binding.testimonialsLabel.visibility = View.GONE
            activity.binding.testimonialSlider.visibility = View.GONE
            activity.binding.testimonialIndicator.visibility = View.GONE
        }
        if (activity.hasHosts) {
            activity.binding.hostsLabel.visibility = View.VISIBLE
            activity.binding.hostsSlider.visibility = View.VISIBLE
            activity.binding.hostsIndicator.visibility = View.VISIBLE
        } else {
            activity.binding.hostsLabel.visibility = View.GONE
            activity.binding.hostsSlider.visibility = View.GONE
            activity.binding.hostsIndicator.visibility = View.GONE
        }
        if (activity.webinarLapsed) {
            activity.binding.bottomBar.visibility = View.GONE
        } else {
            activity.binding.bottomBar.visibility = View.VISIBLE
        }
        activity.binding.coverCard.visibility = View.VISIBLE
        activity.binding.titleText.visibility = View.VISIBLE
        activity.binding.detailsLayout.visibility = View.VISIBLE
        activity.updateRegisterVisibility()
        activity.binding.txtDescription.visibility = View.VISIBLE
    }

    /**
     * In login-required apps this clears the task and opens HomeActivity before finishing;
     * onBackPressed runs in both cases.
     */
    private fun onHomeClick(
        activity: LiveSessionsLandingPageActivity,
        view: View?,
    ) {
        if (activity.mSessionUtility.isLoginRequired()) {
            val intent = Intent(activity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            activity.finish()
        }
        activity.onBackPressed()
    }

    /**
     * Re-sends the meta request; renderViewState clears the spinner when the next state arrives.
     */
    private fun onSwipeRefresh(activity: LiveSessionsLandingPageActivity) {
        activity.dispatchInitialLoad()
    }

    /**
     * Called from the Loading state, the end of bindLiveSession and applySectionVisibility.
     */
    private fun updateRegisterVisibility() {
        // Paid sessions hide the purchase area when purchases are not enabled
        if (!mSessionUtility.isPurchaseEnabled() && isPaid) {
            binding.bottomBar.visibility = View.GONE
            binding.priceLayout.visibility = View.GONE
        } else {
            binding.bottomBar.visibility = View.VISIBLE
            binding.priceLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Routes using the button's current text and the stored fields; priceText and sessionStatus
     * are asserted non-null, so the session must have been bound.
     */
    private fun onRegisterClick(
        activity: LiveSessionsLandingPageActivity,
        view: View?,
    ) {
        val isLoggedIn = activity.mSessionUtility.isLoggedIn()
        activity.routeToLiveClass(
            isLoggedIn,
            activity.recordingCompleted,
            activity.isPaid,
            activity.userRegistered,
            activity.priceText!!,
            activity.sessionStatus!!,
            activity.startTimeMillis,
            activity.binding.registerBtn.text.toString(),
        )
    }

    /**
     * Starts the whiteboard PDF download through the view model, and the completion comes back
     * through DownloadCompleteReceiver. Asserts that itemId is non-null.
     */
    private fun onInterestClick(
        activity: LiveSessionsLandingPageActivity,
        view: View?,
    ) {
        val viewModel: LiveSessionsViewModel = activity.viewModel
        viewModel.downloadWhiteboardPdf("true", activity.itemId!!)
    }

    /**
     * Handles the description WebView: finishing the page schedules the section update, and every
     * link opens outside the WebView.
     */
    class LinkWebViewClient(
        private val activity: LiveSessionsLandingPageActivity,
    ) : WebViewClient() {
        override fun onPageFinished(
            view: WebView?,
            url: String?,
        ) {
            super.onPageFinished(view, url)
            // Ties the section reveal to the description being loaded.
            activity.scheduleVisibilityUpdate()
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?,
        ): Boolean {
            var url = url
            if (!(
                    url!!.startsWith("https://") ||
                        url.startsWith("http://")
                )
            ) {
                url = "http://$url"
            }
            // Any URL containing "zoom" opens with ACTION_VIEW, pinned to the Chrome package
            // first.
            if (url.contains("zoom")) {
                val openZoom = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                openZoom.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                openZoom.setPackage("com.android.chrome")
                try {
                    activity.startActivity(openZoom)
                } catch (ex: ActivityNotFoundException) {
                    // Chrome is probably not installed
                    openZoom.setPackage(null)
                    // The second attempt has no package, so Android may pick any handler.
                    activity.startActivity(openZoom)
                }
            } else {
                // Other links use a custom tab when one is available, otherwise NewsLinkActivity
                // with the slide animation.
                val manager = AppUtils.getCustomTabLauncher(activity)
                if (manager != null) {
                    manager.launchUrl(activity, Uri.parse(url))
                } else {
                    val intent = Intent(activity, NewsLinkActivity::class.java)
                    intent.putExtra("TITLE", "")
                    intent.data = Uri.parse(url)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(
                        R.anim.slide_in,
                        R.anim.slide_out,
                    )
                }
            }
            // Returning true keeps the WebView from loading the link itself.
            return true
        }
    }

    private fun showOrderSheet(
        id: String,
        buttonText: String,
    ) {
        // The hurry-up message is derived from the button label, and the sheet gets the formatted
        // order id, the label and that message.
        val modifiedButtonText = SessionLabels.getHurryMessage(mApp, buttonText)
        val orderId = RegistrationSuccessBottomSheet.newInstance(getString(R.string.order_id, id), buttonText, modifiedButtonText)
        orderId.setOnSubmitListener(this)
        // The local here holds the sheet, not the orderId field; this activity is its submit
        // listener, so onSubmit receives the chosen label.
        orderId.show(supportFragmentManager, orderId.tag)
    }

    /**
     * Opens a link from the registration sheet in a custom tab when available, otherwise in
     * WebviewActivity with the given title.
     */
    override fun onOpenLink(
        url: String,
        title: String,
    ) {
        val manager = AppUtils.getCustomTabLauncher(this)
        if (manager != null) {
            manager.launchUrl(this@LiveSessionsLandingPageActivity, Uri.parse(url))
        } else {
            val intent = Intent(this@LiveSessionsLandingPageActivity, WebviewActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            startActivity(intent)
        }
    }

    /**
     * Sends the user to LoginActivity with the live session as the source and LIVE_SESSIONS as the
     * tab, then finishes this page.
     */
    override fun onCancel() {
        val intent = Intent(this@LiveSessionsLandingPageActivity, LoginActivity::class.java)
        intent.putExtra("IS_CART_READY", "false")
        intent.putExtra("source", "livesession")
        intent.putExtra("sourceId", itemId)
        intent.putExtra("GO_TO_TAB", "LIVE_SESSIONS")
        startActivity(intent)
        finish()
    }
}
