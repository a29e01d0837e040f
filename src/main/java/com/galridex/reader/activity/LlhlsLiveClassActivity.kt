/*
 * Shows the waiting, countdown or ended screen for a live class and hands off to
 * LargeScaleWebinarActivity once a stream URL is known. onCreate builds a LiveClassResponse from
 * intent extras, with three values that saved state can replace, and renders it with updateUi. It
 * also observes LiveClassViewModel2, so each later server reply updates timeToLive and renders
 * again. States without a playable stream poll the server every 5 s through fetchLiveClass, and a
 * CountDownTimer runs when the start is within 24 hours, fetching again at zero. The fields filled
 * in buildResponse are shared by updateUi, the webinar launch and the ask bar, so they must not be
 * read before it runs.
 */
package com.galridex.reader.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import api.ApiClient
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.R
import app.catalog.LiveClassViewModel2
import app.compose.askme.AskMeAnythingBar
import app.databinding.MeetingRoomBindingBase
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.fragments.WebViewBottomSheet
import com.galridex.reader.models.LiveClassResource
import com.galridex.reader.models.LiveClassResponse
import com.galridex.reader.utility.AvatarBotHelper
import com.galridex.reader.utility.DownloadTracker
import com.galridex.reader.utility.enableEdgeToEdge
import listeners.CompletionListener

class LlhlsLiveClassActivity : AppCompatActivity(), CompletionListener {

    private lateinit var binding: MeetingRoomBindingBase
    private lateinit var viewmodel: LiveClassViewModel2
    private lateinit var applicationLevel: ApplicationLevel

    /**
     * Filled from intent extras in buildResponse and passed on unchanged to the webinar activity
     * and the ask sheet.
     */
    private lateinit var itemId: String
    private lateinit var courseAssetType: String
    /**
     * Playback start position, read from SEEK_TO and forwarded to the player activity as is.
     */
    private var seekTo = 0L
    private var allowWaterMark = false
    private lateinit var courseId: String
    private var courseName: String = ""
    private var moduleName: String = ""
    private lateinit var adminId: String
    private lateinit var startDate: String
    private var courseType: String? = null
    private var chatToken: String? = null
    private var itemTitle: String? = null
    private var videoDuration = 0
    private var isSample = false
    private var isCompleted = false
    private var allowDiscussion = false
    private var recordingAvailableSoon = false
    private var chatEnabled: Boolean = false
    private var privateChatEnabled: Boolean = false
    private var privateChatMessageLimit: Long = 100L
    private var groupChatMessageLimit: Long = 500L
    private var userBlockedForChat: Boolean = false

    /**
     * Seconds until the class starts. It comes first from TIME_TO_LIVE, is replaced by each server
     * reply and drops by one on each countdown tick; its sign and size choose the updateUi branch.
     */
    private var timeToLive = 0L
    /**
     * Holds the single running countdown; startCountdown swaps it and onDestroy cancels it.
     */
    private var countdownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_clx_live_class)

        enableEdgeToEdge(binding.rootLayout, false)
        viewmodel = ViewModelProvider(this).get(LiveClassViewModel2::class.java)
        applicationLevel = ApplicationLevel.getInstance()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays, and is
        // set only when this application-level flag is true.
        if (applicationLevel.isNotificationsEnabled) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // buildResponse must come first, because it fills itemId, courseId and the other fields
        // that updateUi and setupChatCompose read; the observers are registered before updateUi
        // can schedule a fetch.
        val response = buildResponse(savedInstanceState)
        observeViewModel()
        updateUi(response)
        setupCloseButton()
        // The ask bar is composed only when the avatar is not reported unavailable for this
        // session; otherwise the compose view stays empty.
        if (!AvatarBotHelper.isAvatarUnavailable(ApplicationLevel.getInstance().sessionUtility)) {
            setupChatCompose()
        }
    }

    override fun onUnsupported() = TODO("Not yet implemented")

    private fun setupCloseButton() {
        binding.ivBack.setOnClickListener { finish() }
    }

    private fun setupChatCompose() {
        val app = ApplicationLevel.getInstance()
        // Resolved once here, and every later tap reuses this same URL.
        val avatarUrl = AvatarBotHelper.getAvatarUrlAndTrack(app, app.sessionUtility, itemId)
        val composeView = binding.composeViewAvatar
        // Disposes the composition when the view leaves the window, so the bar does not outlive
        // the screen.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
        composeView.setContent { buildAskButton(avatarUrl) }
    }

    @Composable
    private fun buildAskButton(avatarUrl: String) {
        // Tapping the bar opens the web sheet with the avatar URL captured when the content was
        // set.
        AskMeAnythingBar(
            Modifier.wrapContentSize(),
            null,
            "Ask me anything"
        ) { openWebViewSheet(avatarUrl) }
    }

    private fun openWebViewSheet(avatarUrl: String) {
        // Passes the course and item context read from the intent, so it must run after
        // buildResponse.
        WebViewBottomSheet.newInstance(
            url = avatarUrl,
            courseId = courseId,
            itemId = itemId,
            courseName = courseName,
            itemTitle = itemTitle,
            moduleName = moduleName
        ).show(supportFragmentManager, "WebViewBottomSheet")
    }

    /**
     * Copies every launch extra into fields and into a new LiveClassResponse whose resource
     * carries the flags that updateUi branches on. A missing string extra read through toString()
     * becomes the text "null". START_DATE is required, because a missing value throws. Chat and
     * private chat default to enabled, and the message limits default to 100 and 500.
     */
    private fun buildResponse(savedInstanceState: Bundle?): LiveClassResponse {
        val response = LiveClassResponse()
        response.resource = LiveClassResource()

        intent.also {
            itemId = it.getStringExtra("ITEM_ID").toString()
            courseAssetType = it.getStringExtra("COURSE_ASSET_TYPE").toString()
            chatEnabled = it.getBooleanExtra("CHAT_ENABLED", true)
            response.resource!!.chatEnabled = chatEnabled
            privateChatEnabled = it.getBooleanExtra("PRIVATE_CHAT_ENABLED", true)
            response.resource!!.privateChatEnabled = privateChatEnabled
            it.getStringExtra("POST_LIVE_MESSAGE")?.let { msg -> response.resource!!.postClassMessage = msg }
            it.getStringExtra("PRE_LIVE_MESSAGE")?.let { msg -> response.resource!!.preClassMessage = msg }
            it.getStringExtra("STREAM_URL")?.let { msg -> response.resource!!.streamUrl = msg }
            it.getStringExtra("PREFERRED_RESOLTION")?.let { msg -> response.resource!!.preferredResolution = msg }
            recordingAvailableSoon = it.getBooleanExtra("RECORDING_AVAILABLE_SOON", false)
            videoDuration = it.getIntExtra("VIDEO_DURATION", 0)
            seekTo = it.getLongExtra("SEEK_TO", 0L)
            it.getStringExtra("ITEM_TITLE")?.let { title -> itemTitle = title }
            it.getStringExtra("CHAT_TOKEN")?.let { token -> chatToken = token }
            privateChatMessageLimit = it.getLongExtra("PRIVATE_CHAT_MESSAGE_LIMIT", 100L)
            groupChatMessageLimit = it.getLongExtra("GROUP_CHAT_MESSAGE_LIMIT", 500L)
            it.getStringExtra("COURSE_TYPE")?.let { type -> courseType = type }
            isSample = it.getBooleanExtra("IS_SAMPLE", false)
            allowDiscussion = it.getBooleanExtra("ALLOW_DISCUSSION", false)
            allowWaterMark = it.getBooleanExtra("ALLOW_WATER_MARK", false)
            isCompleted = it.getBooleanExtra("IS_COMPLETED", false)
            // ADMIN_ID is kept twice: as the nullable createdBy on the response and as the adminId
            // string forwarded to the player.
            response.createdBy = it.getStringExtra("ADMIN_ID")
            startDate = it.getStringExtra("START_DATE")!!
            courseId = it.getStringExtra("COURSE_ID").toString()
            courseName = it.getStringExtra("COURSE_NAME").toString()
            if (it.getStringExtra("MODULE_NAME") != null) {
                moduleName = it.getStringExtra("MODULE_NAME").toString()
            }
            adminId = it.getStringExtra("ADMIN_ID").toString()
            userBlockedForChat = it.getBooleanExtra("USER_BLOCKED_FOR_CHAT", false)
            // These three extras set the starting state, and the primitive defaults keep isLive
            // and streamEnded non-null for the !! checks in updateUi.
            response.resource!!.isLive = it.getBooleanExtra("IS_LIVE", false)
            timeToLive = it.getLongExtra("TIME_TO_LIVE", 0L)
            response.resource!!.streamEnded = it.getBooleanExtra("IS_STREAM_ENDED", false)
            it.getStringExtra("SHOW_DOWNLOAD_NOTES")?.let { link -> response.resource!!.whiteboardPDFLink = link }
        }

        // After the activity is recreated, these three saved keys win, with the intent values as
        // fallback; all other fields are read from the intent again.
        if (savedInstanceState != null) {
            response.resource!!.isLive = savedInstanceState.getBoolean("is_live", response.resource!!.isLive!!)
            timeToLive = savedInstanceState.getLong("time_to_live", timeToLive)
            response.resource!!.streamEnded = savedInstanceState.getBoolean("is_stream_ended", response.resource!!.streamEnded!!)
        }

        return response
    }

    private fun observeViewModel() {
        // The detail value is cast to LiveClassResponse?, and a null value is ignored by
        // onResponseReceived.
        viewmodel.detail.observe(this) { response -> onResponseReceived(response as LiveClassResponse?) }
        viewmodel.error.observe(this) { showErrorToast(it) }
    }

    private fun onResponseReceived(response: LiveClassResponse?) {
        response?.let {
            // The server's timeToLive replaces the local value before rendering, so the branch
            // reflects the latest start time; a reply whose timeToLive is null throws here.
            timeToLive = it.timeToLive!!
            updateUi(it)
        }
    }

    /**
     * Only a true value shows the localized error toast; false is ignored.
     */
    private fun showErrorToast(isError: Boolean) {
        if (isError) {
            Toast.makeText(
                this,
                applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Shows one of: ended, countdown to start, live (open the player or wait for the stream),
    // or not yet live. States without a playable stream ask the server again after 5 s.
    private fun updateUi(response: LiveClassResponse) {

        // A null resource renders nothing and schedules no poll. Branches are tested in order, so
        // ended beats everything and a positive timeToLive beats isLive; streamEnded and isLive
        // must be non-null when their branch is reached.
        response.resource?.let { resource ->

            when {
                // ── Ended ─────────────────────────────────────────────────────
                resource.streamEnded!! -> {
                    binding.groupTimer.visibility = View.VISIBLE
                    binding.timerText.visibility = View.GONE

                    // An empty post-class message falls back to the localized label; otherwise the
                    // custom message fills messageText.
                    if (response.resource!!.postClassMessage!!.isEmpty()) {
                        binding.timerLabel.text =
                            applicationLevel.getLocalizedString(R.string.post_live_class_message, "post_live_class_message")
                        binding.timerLabel.visibility = View.VISIBLE
                    } else {
                        binding.messageText.text = response.resource!!.postClassMessage
                    }

                    // When a recording is expected, this overwrites whatever the lines above put
                    // in messageText and timerLabel.
                    if (recordingAvailableSoon) {
                        binding.messageText.text = "Recording will be available soon"
                        binding.timerLabel.text =
                            applicationLevel.getLocalizedString(R.string.post_live_class_message, "post_live_class_message")
                        binding.timerLabel.visibility = View.VISIBLE
                    }
                }

                // ── Pre-live with countdown timer ─────────────────────────────
                timeToLive > 0L -> {
                    binding.groupTimer.visibility = View.VISIBLE

                    // The threshold is in seconds, 86,400 for one day. For example, 90,000 shows
                    // the start date with no timer, and 3,600 starts a countdown of 3,600,000 ms.
                    if (timeToLive > 24 * 60 * 60) {
                        // More than 24 hours away → show date, no countdown
                        binding.timerLabel.text =
                            applicationLevel.getFormattedLocalizedString(
                                R.string.live_class_timer_label, "live_class_timer_label", startDate
                            )
                        binding.timerText.visibility = View.GONE
                    } else {
                        // Under 24 hours → show live countdown
                        binding.timerLabel.text =
                            applicationLevel.getLocalizedString(R.string.time_to_go_live, "time_to_go_live")
                        binding.timerText.visibility = View.VISIBLE
                        // Each render in this range restarts the timer from the current
                        // timeToLive, replacing any timer already running.
                        startCountdown(timeToLive)
                    }

                    binding.messageText.text = response.resource!!.preClassMessage
                }

                // ── Stream is live ────────────────────────────────────────────
                resource.isLive!! -> {
                    if (response.resource?.streamUrl.isNullOrEmpty()) {
                        // Live, but no stream URL yet: wait and ask again.
                        binding.groupTimer.visibility = View.VISIBLE
                        binding.timerText.visibility = View.GONE
                        binding.timerLabel.text = "Waiting for stream"
                        binding.timerLabel.visibility = View.VISIBLE
                        binding.messageText.text = resource.preClassMessage

                        // Handler() binds to the looper of the calling main thread, so the fetch
                        // runs on the UI thread. Its reply returns through observeViewModel into
                        // updateUi, which waits again until a stream URL arrives.
                        Handler().postDelayed({ fetchLiveClass() }, 5000L)
                    } else {
                        // Stream URL is ready → hand off to LargeScaleWebinarActivity.
                        launchLargeScaleWebinar(response)
                    }
                }

                // ── Not yet live ──────────────────────────────────────────────
                timeToLive == 0L -> {
                    // Reached when the class is not ended, not live and has no time left; it shows
                    // the pre-live message and polls like the waiting state.
                    binding.groupTimer.visibility = View.VISIBLE
                    binding.timerText.visibility = View.GONE
                    binding.timerLabel.text =
                        applicationLevel.getLocalizedString(R.string.pre_live_class_message, "pre_live_class_message")
                    binding.timerLabel.visibility = View.VISIBLE
                    binding.messageText.text = resource.preClassMessage

                    Handler().postDelayed({ fetchLiveClass() }, 5000L)
                }
                else -> {
                    // Only a negative timeToLive gets here, and it renders and polls exactly like
                    // zero.
                    binding.groupTimer.visibility = View.VISIBLE
                    binding.timerText.visibility = View.GONE
                    binding.timerLabel.text =
                        applicationLevel.getLocalizedString(R.string.pre_live_class_message, "pre_live_class_message")
                    binding.timerLabel.visibility = View.VISIBLE
                    binding.messageText.text = resource.preClassMessage

                    Handler().postDelayed({ fetchLiveClass() }, 5000L)
                }
            }
        }
    }

    /**
     * Forwards the stream URL and all launch context to LargeScaleWebinarActivity, using extra
     * keys that match the ones buildResponse reads.
     */
    private fun launchLargeScaleWebinar(response: LiveClassResponse) {
        val intent = Intent(this, LargeScaleWebinarActivity::class.java)
        val resource = response.resource!!
        // The stream URL goes in as intent data, not as an extra, and is paired with the action
        // string set below.
        intent.data = Uri.parse(resource.streamUrl)
        intent.putExtra("COURSE_ID", courseId)
        intent.putExtra("ADMIN_ID", adminId)
        intent.putExtra("HLS", true)
        intent.putExtra("COURSE_TYPE", courseType)
        intent.putExtra("SEEK_TO", seekTo)
        intent.putExtra("ITEM_TITLE", itemTitle)
        intent.putExtra("IS_SAMPLE", isSample)
        intent.putExtra("ALLOW_DISCUSSION", allowDiscussion)
        intent.putExtra("ALLOW_WATER_MARK", allowWaterMark)
        intent.putExtra("ITEM_ID", itemId)
        intent.putExtra("COURSE_ASSET_TYPE", courseAssetType)
        intent.putExtra("VIDEO_DURATION", videoDuration)
        intent.putExtra("TIME_TO_LIVE", timeToLive)
        // An empty string is sent when no preferred resolution is known, so the receiver never
        // gets null for this key.
        intent.putExtra("PREFERRED_RESOLTION", response.resource?.preferredResolution ?: "")
        intent.putExtra("IS_STREAM_ENDED", resource.streamEnded)
        intent.putExtra("PRE_LIVE_MESSAGE", resource.preClassMessage)
        intent.putExtra("POST_LIVE_MESSAGE", resource.postClassMessage)
        intent.putExtra("START_DATE", startDate)
        intent.putExtra("IS_LIVE", resource.isLive)
        // Records the item and course with DownloadTracker each time playback is launched.
        DownloadTracker.getInstance().track(itemId, courseId, "cs")
        intent.action = "com.google.android.exoplayer.demo.action.VIEW"
        intent.putExtra("CHAT_TOKEN", chatToken)
        intent.putExtra("PRIVATE_CHAT_MESSAGE_LIMIT", privateChatMessageLimit)
        intent.putExtra("GROUP_CHAT_MESSAGE_LIMIT", groupChatMessageLimit)
        intent.putExtra("CHAT_ENABLED", chatEnabled)
        intent.putExtra("PRIVATE_CHAT_ENABLED", privateChatEnabled)
        intent.putExtra("USER_BLOCKED_FOR_CHAT", userBlockedForChat)
        // Request code 1 is the only code onActivityResult acts on.
        startActivityForResult(intent, 1)
    }

    /**
     * When offline, nothing is requested, so no reply arrives and that round of the 5 s polling
     * from updateUi does not repeat.
     */
    private fun fetchLiveClass() {
        if (ApiClient.isNetworkAvailable()) {
            viewmodel.loadLiveClass(courseId, itemId)
        }
    }

    /**
     * Converts seconds to milliseconds and ticks once a second. The new timer starts first, then
     * any previous timer is cancelled and replaced, so only the newest one keeps writing
     * timerText.
     */
    private fun startCountdown(timeInSeconds: Long) =
        LiveCountdownTimer(timeInSeconds * 1000, 1000).start().also {
            countdownTimer?.cancel()
            countdownTimer = it
        }

    override fun onDestroy() {
        // Cancels the countdown so no tick or finish callback touches the binding after the
        // activity is gone.
        countdownTimer?.cancel()
        countdownTimer = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Code 1 with RESULT_OK closes this screen too. With RESULT_CANCELED it stays open and
        // shows the ended label in black, and any other result hides messageText.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        } else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            binding.timerLabel.visibility = View.VISIBLE
            binding.timerLabel.text = "Live class has ended"
            binding.timerLabel.setTextColor(
                ContextCompat.getColor(this, R.color.black)
            )
        } else {
            binding.messageText.visibility = View.GONE
        }
    }

    // ── Inner countdown timer ─────────────────────────────────────────────────

    private inner class LiveCountdownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * At zero, flags CourseTocActivity2 to refresh and hides the timer views. It then asks the
         * server for the current state, and that reply is rendered through updateUi.
         */
        override fun onFinish() {
            CourseTocActivity2.shouldRefresh = true
            binding.timerLabel.visibility = View.GONE
            binding.timerText.visibility = View.GONE
            binding.messageText.visibility = View.VISIBLE
            fetchLiveClass()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Example: 3,725,000 ms gives 3725 s, and 3725 % 60 = 5 seconds, 62 % 60 = 2 minutes
            // and 1 hour, padded to "01h:02m:05s".
            var seconds = "" + (millisUntilFinished / 1000).toInt() % 60
            var minutes = "" + (millisUntilFinished / (1000 * 60) % 60).toInt()
            var hours = "" + (millisUntilFinished / (1000 * 60 * 60) % 24).toInt()
            if (seconds.toInt() < 10) seconds = "0$seconds"
            if (minutes.toInt() < 10) minutes = "0$minutes"
            // Zero hours become "00" directly; hours from 1 to 9 get a leading zero like the other
            // parts.
            if (hours.toInt() == 0) hours = "00" else if (hours.toInt() < 10) hours = "0$hours"
            // Keeps timeToLive in step with the display, one second per tick, so any later render
            // uses the remaining time.
            timeToLive--
            binding.timerText.text = "$hours" + "h:" + minutes + "m:" + seconds + "s"
        }
    }

}
