/*
 * Shows a waiting screen for a scheduled live class and opens the meeting activity once the class
 * is live. onCreate builds a LiveClassResponse from intent extras, lets saved state override them,
 * and passes it to updateLiveClassUi. That method shows an ended message, a date or countdown, or
 * a pre-class message, or it opens the meeting when a participant token is present. The waiting
 * branches call refreshLiveStatus after 5 seconds, and the view model's liveClassDetailLive result
 * comes back through handleLiveClassResponse into updateLiveClassUi, so polling repeats until a
 * token arrives or the stream ends. A Compose notes-download section appears only when a notes
 * link was passed, and a download-complete receiver is held between onStart and onStop.
 */
package com.galridex.reader.activity

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.catalog.LivePollViewModel
import app.chat3.DownloadNotesSection
import app.databinding.TimerBaseBinding
import api.ApiClient
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.LiveClassResource
import com.galridex.reader.models.LiveClassResponse
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.enableEdgeToEdge
import java.util.Timer
import AppResources.LayoutRes
import AppResources.StringRes
import AppResources.ColorRes

/**
 * Holds the intent values so they can be forwarded unchanged to the meeting screen in
 * openMeetingScreen.
 */
class DyteLiveClassActivity : AppCompatActivity() {

    private lateinit var binding: TimerBaseBinding
    private lateinit var viewModel: LivePollViewModel
    private lateinit var applicationLevel: ApplicationLevel
    private lateinit var itemId: String
    private lateinit var chatToken: String
    private lateinit var adminId: String
    private var privateChatMessageLimit: Long = 0
    private var groupChatMessageLimit: Long = 0
    private var chatEnabled: Boolean = true
    private var privateChatEnabled: Boolean = true
    private var userBlockedForChat: Boolean = false
    private lateinit var courseAssetType: String
    /**
     * Seconds until the class starts. It is replaced by each server response and lowered by one on
     * each countdown tick, so the saved state carries the remaining time.
     */
    private var timeToLive: Long = 0
    private lateinit var courseId: String
    private lateinit var startDate: String
    private var timer: Timer? = null
    /** The running countdown, cancelled when a new one starts and when the screen is destroyed. */
    private var countdownTimer: CountDownTimer? = null
    /**
     * Set when the activity object is constructed; recordWatchTime measures elapsed time from
     * here.
     */
    private var startTimeMillis: Long = System.currentTimeMillis()
    /**
     * recordWatchTime sends an update only while this is true.
     */
    private var isTrackingWatchTime = false
    private var downloadNotesUrl: String? = null
    private lateinit var downloadManager: DownloadManager
    private var downloadReceiver: BroadcastReceiver? = null
    /** The status last shown, kept in the saved state with timeToLive. */
    private var shownResource: LiveClassResource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        downloadManager = getSystemService(DownloadManager::class.java)
        binding = DataBindingUtil.setContentView(this, LayoutRes.activity_dyte_live_class)
        enableEdgeToEdge(binding.rootLayout, false)

        viewModel = ViewModelProvider(this)[LivePollViewModel::class.java]
        binding.setViewModel(viewModel)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        applicationLevel = ApplicationLevel.getInstance()
        // Block screenshots and screen recording when required
        if (applicationLevel.isNotificationsEnabled) {
            val flag = WindowManager.LayoutParams.FLAG_SECURE
            window.setFlags(flag, flag)
        }

        // Built locally with an empty resource, so the resource!! accesses below cannot hit null.
        val response = LiveClassResponse().apply {
            resource = LiveClassResource()
        }

        val intent = intent
        // A missing string extra becomes the text "null" here, because toString is called on a
        // nullable value.
        itemId = intent.getStringExtra("ITEM_ID").toString()
        chatToken = intent.getStringExtra("CHAT_TOKEN").toString()
        adminId = intent.getStringExtra("ADMIN_ID").toString()
        chatEnabled = intent.getBooleanExtra("CHAT_ENABLED", true)
        // 500 and 100 are the defaults when the caller omits the limits.
        groupChatMessageLimit = intent.getLongExtra("GROUP_CHAT_MESSAGE_LIMIT", 500L)
        privateChatMessageLimit = intent.getLongExtra("PRIVATE_CHAT_MESSAGE_LIMIT", 100L)
        privateChatEnabled = intent.getBooleanExtra("PRIVATE_CHAT_ENABLED", true)
        userBlockedForChat = intent.getBooleanExtra("USER_BLOCKED_FOR_CHAT", false)
        courseAssetType = intent.getStringExtra("COURSE_ASSET_TYPE").toString()

        intent.getStringExtra("POST_LIVE_MESSAGE")?.let {
            response.resource!!.postClassMessage = it
        }
        intent.getStringExtra("COURSE_ASSET_TYPE")?.let {
            response.resource!!.courseAssetType = it
        }
        intent.getStringExtra("PRE_LIVE_MESSAGE")?.let {
            response.resource!!.preClassMessage = it
        }
        intent.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN")?.let {
            response.mobileParticipantAuthToken = it
        }

        // The same extra fills both downloadNotesUrl and whiteboardPDFLink; the link decides
        // whether the notes section is shown, and the URL gates the click handler.
        downloadNotesUrl = intent.getStringExtra("SHOW_DOWNLOAD_NOTES")
        // START_DATE is required; the !! throws if the caller did not supply it.
        startDate = intent.getStringExtra("START_DATE")!!
        courseId = intent.getStringExtra("COURSE_ID").toString()

        response.resource!!.isLive = intent.getBooleanExtra("IS_LIVE", false)
        timeToLive = intent.getLongExtra("TIME_TO_LIVE", 0L)
        response.resource!!.streamEnded = intent.getBooleanExtra("IS_STREAM_ENDED", false)

        intent.getStringExtra("SHOW_DOWNLOAD_NOTES")?.let {
            response.resource!!.whiteboardPDFLink = it
        }

        // Observers are attached before the first updateLiveClassUi so responses to the polls it
        // starts are handled.
        observeViewModel()

        if (!response.resource!!.whiteboardPDFLink.isNullOrEmpty()) {
            setupComposeView(binding)
        }

        // After recreation the saved values win over the intent ones, so the screen resumes from
        // the last shown state and the remaining seconds rather than the original launch values.
        savedInstanceState?.let {
            response.resource!!.isLive = it.getBoolean("is_live")
            timeToLive = it.getLong("time_to_live")
            response.resource!!.streamEnded = it.getBoolean("is_stream_ended")
        }

        updateLiveClassUi(response)
    }

    private fun observeViewModel() {
        viewModel.liveClassDetailLive.observe(this) {
            handleLiveClassResponse(it as LiveClassResponse?)
        }
        viewModel.loadError.observe(this) {
            showErrorToast(it)
        }
    }

    private fun handleLiveClassResponse(response: LiveClassResponse?) {
        response?.let {
            // The server's value replaces the local count before the UI is rebuilt; a response
            // without timeToLive throws here.
            timeToLive = it.timeToLive!!
            updateLiveClassUi(it)
        }
    }

    /**
     * Only a true value shows the toast; false is ignored.
     */
    private fun showErrorToast(isError: Boolean) {
        if (isError) {
            Toast.makeText(
                this,
                applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Each call creates a new receiver and overwrites the field, so onStop unregisters the most
     * recent one.
     */
    private fun registerDownloadReceiver() {
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The id is -1 when the broadcast carries no download id, and it is passed on as
                // is.
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                viewModel.updateDownloadStatus(context, id)
            }
        }
        AppUtils.registerReceiver(this, downloadReceiver!!, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), false)
    }

    private fun setupComposeView(binding: TimerBaseBinding) {
        binding.composeView.apply {
            visibility = View.VISIBLE
            // The composition is disposed when the view detaches from the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
            setContent {
                composeDownloadNotes(this@DyteLiveClassActivity)
            }
        }
    }

    @Composable
    private fun composeDownloadNotes(activity: DyteLiveClassActivity) {
        // The state is collected only while the lifecycle is at least STARTED, and each new value
        // recomposes the section.
        val uiState by activity.viewModel.downloadStateFlow.collectAsStateWithLifecycle()
        DownloadNotesSection(
            modifier = Modifier,
            downloadNotesUiState = uiState,
            onDownloadClick = { activity.onDownloadNotesClicked(activity) }
        )
    }

    /**
     * Does nothing when no notes URL was passed; the download itself is requested by itemId, not
     * by the URL.
     */
    private fun onDownloadNotesClicked(activity: DyteLiveClassActivity) {
        activity.downloadNotesUrl?.let {
            activity.viewModel.downloadLiveNotes(videoId = activity.itemId)
        }
    }

    private fun openMeetingScreen(token: String) {
        Intent(this, DyteMeetingActivity::class.java).apply {
            putExtra("COURSE_ID", courseId)
            putExtra("ITEM_ID", itemId)
            putExtra("CHAT_TOKEN", chatToken)
            putExtra("ADMIN_ID", adminId)
            putExtra("GROUP_CHAT_MESSAGE_LIMIT", groupChatMessageLimit)
            putExtra("PRIVATE_CHAT_MESSAGE_LIMIT", privateChatMessageLimit)
            putExtra("CHAT_ENABLED", chatEnabled)
            putExtra("PRIVATE_CHAT_ENABLED", privateChatEnabled)
            putExtra("USER_BLOCKED_FOR_CHAT", userBlockedForChat)
            putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", token)
            putExtra("COURSE_ASSET_TYPE", courseAssetType)
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(this, 1)
        }
    }

    /**
     * timeStamp is in seconds; for example, 3600 becomes 3,600,000 ms ticking every second. Any
     * earlier timer is cancelled first so only one updates the text.
     */
    private fun startCountdown(timeStamp: Long) {
        countdownTimer?.cancel()
        countdownTimer = LiveCountdownTimer(timeStamp * 1000, 1000L).start()
    }

    /**
     * The order of checks matters: ended beats every timing case, then a positive countdown, then
     * live, then waiting.
     */
    private fun updateLiveClassUi(response: LiveClassResponse) {
        val resource = response.resource ?: return
        shownResource = resource

        if (resource.streamEnded!!) {
            binding.timerGroup.visibility = View.VISIBLE
            binding.timerText.visibility = View.GONE
            // An empty custom message falls back to the localized default label; otherwise the
            // custom text goes into messageText.
            if (response.resource!!.postClassMessage!!.isEmpty()) {
                binding.timerLabel.apply {
                    text = applicationLevel.getLocalizedString(StringRes.post_live_class_message, "post_live_class_message")
                    visibility = View.VISIBLE
                }
            } else {
                binding.messageText.text = response.resource!!.postClassMessage
            }
            return
        }

        when {
            // 24 * 60 * 60 is 86,400 seconds. For example, 90,000 shows the start-date label with
            // no countdown and no scheduled refresh, while 3,600 starts a countdown.
            timeToLive > 0 -> {
                binding.timerGroup.visibility = View.VISIBLE
                if (timeToLive > 24 * 60 * 60) {
                    binding.timerLabel.text = applicationLevel.getFormattedLocalizedString(
                        StringRes.live_class_timer_label,
                        "live_class_timer_label",
                        startDate
                    )
                    binding.timerText.visibility = View.GONE
                } else {
                    binding.timerLabel.text = applicationLevel.getLocalizedString(StringRes.time_to_go_live, "time_to_go_live")
                    binding.timerText.visibility = View.VISIBLE
                    startCountdown(timeToLive)
                }
                binding.messageText.text = resource.preClassMessage
            }

            // Reached only when timeToLive is zero or negative. Without a token the status is
            // polled again in 5 seconds; with one, the meeting opens.
            resource.isLive!! -> {
                if (response.mobileParticipantAuthToken.isNullOrEmpty()) {
                    // The Handler binds to the current thread's looper, which is the main thread
                    // here.
                    val handler = Handler()
                    handler.postDelayed({ scheduleRefreshAfterPreClass(this) }, 5000)
                } else {
                    openMeetingScreen(response.mobileParticipantAuthToken!!)
                }
            }

            // The class has not gone live yet, so the pre-class label is shown and another poll
            // follows in 5 seconds.
            timeToLive == 0L -> {
                binding.timerGroup.visibility = View.VISIBLE
                binding.timerText.visibility = View.GONE
                binding.timerLabel.apply {
                    text = applicationLevel.getLocalizedString(StringRes.pre_live_class_message, "pre_live_class_message")
                    visibility = View.VISIBLE
                }
                binding.messageText.text = resource.preClassMessage
                val handler = Handler()
                handler.postDelayed({ scheduleRefreshAfterPreClass(this) }, 5000)
            }

            else -> {
                binding.timerGroup.visibility = View.VISIBLE
                binding.timerText.visibility = View.GONE
                binding.timerLabel.apply {
                    text = applicationLevel.getLocalizedString(StringRes.pre_live_class_message, "pre_live_class_message")
                    visibility = View.VISIBLE
                }
                binding.messageText.text = resource.preClassMessage
                val handler = Handler()
                handler.postDelayed({ scheduleRefreshAfterPreClass(this) }, 5000)
            }
        }
    }

    private fun scheduleRefreshAfterPreClass(activity: DyteLiveClassActivity) {
        activity.refreshLiveStatus()
    }

    private fun refreshLiveStatus() {
        // When offline no request is made, so no response arrives, and no further poll is
        // scheduled by updateLiveClassUi.
        if (ApiClient.isNetworkAvailable()) {
            viewModel.loadLiveClassDetail(courseId, itemId)
        }
    }

    fun recordWatchTime() {
        if (isTrackingWatchTime) {
            // Integer division truncates; for example, 125,400 ms elapsed sends 125.
            val elapsedTimeInSec = ((System.currentTimeMillis() - startTimeMillis) / 1000).toInt()
            viewModel.sendTimeUpdate(courseId, itemId, elapsedTimeInSec)
            timer?.cancel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from touching the binding after the screen is gone.
        countdownTimer?.cancel()
        recordWatchTime()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With nothing shown yet, shownResource is null and both flags are saved as false.
        outState.putBoolean("is_live", shownResource?.isLive == true)
        outState.putLong("time_to_live", timeToLive)
        outState.putBoolean("is_stream_ended", shownResource?.streamEnded == true)
    }

    override fun onStart() {
        super.onStart()
        // Download completion is received only while the screen is started.
        registerDownloadReceiver()
    }

    override fun onStop() {
        super.onStop()
        // onStart registers a new receiver on each return to the screen.
        downloadReceiver?.let { unregisterReceiver(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // A successful meeting result closes this screen; a cancelled one shows the ended text
            // in white; any other result hides messageText.
            requestCode == 1 && resultCode == RESULT_OK -> finish()
            requestCode == 1 && resultCode == RESULT_CANCELED -> {
                binding.timerLabel.apply {
                    visibility = View.VISIBLE
                    text = "Live class has ended"
                    setTextColor(ContextCompat.getColor(this@DyteLiveClassActivity, ColorRes.white))
                }
            }

            else -> binding.messageText.visibility = View.GONE
        }
    }

    /**
     * Inner so that it can update the binding and decrement the activity's timeToLive.
     */
    private inner class LiveCountdownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // For 3,599,990 ms left: seconds = 3599 % 60 = 59, minutes = 59 % 60 = 59, hours = 0,
            // which displays as 00h:59m:59s.
            var seconds = (millisUntilFinished / 1000 % 60).toString()
            var minutes = (millisUntilFinished / (1000 * 60) % 60).toString()
            var hours = (millisUntilFinished / (1000 * 60 * 60) % 24).toString()

            if (seconds.toInt() < 10) seconds = "0$seconds"
            if (minutes.toInt() < 10) minutes = "0$minutes"
            // Zero hours becomes "00"; single digits get a leading zero like minutes and seconds.
            if (hours.toInt() == 0) hours = "00"
            else if (hours.toInt() < 10) hours = "0$hours"

            // One tick is one second, so this keeps the saved remaining seconds in step with the
            // display.
            timeToLive--
            binding.timerText.text = "${hours}h:${minutes}m:${seconds}s"
        }

        /**
         * Sets CourseTocActivity2.shouldRefresh, swaps the timer for the message, and polls at
         * once instead of waiting 5 seconds.
         */
        override fun onFinish() {
            CourseTocActivity2.shouldRefresh = true
            binding.apply {
                timerLabel.visibility = View.GONE
                timerText.visibility = View.GONE
                messageText.visibility = View.VISIBLE
            }
            refreshLiveStatus()
        }
    }
}
