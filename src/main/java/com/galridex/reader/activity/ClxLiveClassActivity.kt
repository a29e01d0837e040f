/*
 * Shows the waiting, live or ended state of one live class and, once the class is live, hands the
 * user off to a WebView that plays the stream. onCreate seeds state from the launch intent (and
 * saved state), registers view model observers, and renders once through updateLiveClassUi. That
 * method then drives everything else: it starts a per-second countdown, or schedules a 5-second
 * refetch, or opens the stream screen. Each refetch goes through the view model, whose
 * detailLiveData observer stores the new timeToLive and calls updateLiveClassUi again, so polling
 * continues until the class is live, ended or far off. onDestroy cancels the timer and any pending
 * refetches.
 */
package com.galridex.reader.activity

import app.catalog.LiveClassViewModel
import app.databinding.MeetingRoomBindingBase
import AppResources.ColorRes
import AppResources.LayoutRes
import AppResources.StringRes
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import api.ApiClient
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.LiveClassResource
import com.galridex.reader.models.LiveClassResponse
import com.galridex.reader.utility.ApiUrls
import com.galridex.reader.utility.enableEdgeToEdge

class ClxLiveClassActivity : AppCompatActivity() {

    private lateinit var binding: MeetingRoomBindingBase
    private lateinit var applicationLevel: ApplicationLevel

    private var isSample: Boolean = false
    private var isCompleted: Boolean = false

    private lateinit var courseId: String
    private lateinit var itemId: String
    private lateinit var startDate: String

    private var courseType: String? = null
    private var allowDiscussion = false
    /**
     * Seconds until the class starts, as received. Positive means upcoming, zero means the start
     * time has been reached, and a negative value falls into the last branch of updateLiveClassUi.
     */
    private var timeToLive: Long = 0
    private var countdownTimer: CountDownTimer? = null
    /**
     * Created during construction on the main thread, so the delayed refetches posted from
     * updateLiveClassUi run on the main thread, where views can be touched.
     */
    private val refreshHandler = Handler()

    private lateinit var viewModel: LiveClassViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, LayoutRes.activity_clx_live_class)
        enableEdgeToEdge(binding.rootLayout, false)

        viewModel = ViewModelProvider(this)[LiveClassViewModel::class.java]
        applicationLevel = ApplicationLevel.getInstance()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The secure flag is only applied when isNotificationsEnabled is true; with it set, the
        // window's contents are kept out of screenshots and screen recordings.
        if (applicationLevel.isNotificationsEnabled) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        val responseModel = buildResponseFromIntent(savedInstanceState)

        // Observers are attached before the first render, so a fetch started from that render
        // always has a listener for its result.
        observeViewModel()
        updateLiveClassUi(responseModel)
        bindClickListeners()
    }

    /**
     * Builds a LiveClassResponse from the intent extras (and/or saved instance state)
     * that this screen was launched with.
     */
    private fun buildResponseFromIntent(savedInstanceState: Bundle?): LiveClassResponse {
        val responseModel = LiveClassResponse()
        responseModel.resource = LiveClassResource()

        val intentKeeper = intent

        // A Kotlin string template turns a null extra into the text "null", so a missing ITEM_ID
        // or COURSE_ID does not throw here.
        itemId = "${intentKeeper.getStringExtra("ITEM_ID")}"

        intentKeeper.getStringExtra("POST_LIVE_MESSAGE")?.let {
            responseModel.resource!!.postClassMessage = it
        }
        intentKeeper.getStringExtra("PRE_LIVE_MESSAGE")?.let {
            responseModel.resource!!.preClassMessage = it
        }
        intentKeeper.getStringExtra("COURSE_TYPE")?.let {
            courseType = it
        }

        isSample = intentKeeper.getBooleanExtra("IS_SAMPLE", false)
        allowDiscussion = intentKeeper.getBooleanExtra("ALLOW_DISCUSSION", false)
        isCompleted = intentKeeper.getBooleanExtra("IS_COMPLETED", false)

        // START_DATE is required; the !! throws if the launching intent omits it.
        startDate = intentKeeper.getStringExtra("START_DATE")!!
        courseId = "${intentKeeper.getStringExtra("COURSE_ID")}"

        responseModel.resource!!.isLive = intentKeeper.getBooleanExtra("IS_LIVE", false)
        timeToLive = intentKeeper.getLongExtra("TIME_TO_LIVE", 0)
        responseModel.resource!!.streamEnded = intentKeeper.getBooleanExtra("IS_STREAM_ENDED", false)

        intentKeeper.getStringExtra("SHOW_DOWNLOAD_NOTES")?.let {
            responseModel.resource!!.whiteboardPDFLink = it
        }

        // Saved values override the intent values after a recreation. Only time_to_live is written
        // by onSaveInstanceState, so the two boolean reads fall back to the intent values passed
        // as defaults.
        if (savedInstanceState != null) {
            responseModel.resource!!.isLive = savedInstanceState.getBoolean("is_live", responseModel.resource!!.isLive!!)
            timeToLive = savedInstanceState.getLong("time_to_live", timeToLive)
            responseModel.resource!!.streamEnded = savedInstanceState.getBoolean("is_stream_ended", responseModel.resource!!.streamEnded!!)
        }

        return responseModel
    }

    /**
     * Attaches observers to the view model's LiveData so the UI reacts to
     * new live class data and load failures.
     */
    private fun observeViewModel() {
        viewModel.detailLiveData.observe(this) { response ->
            handleLiveClassResponse(response)
        }
        viewModel.loadFailedLiveData.observe(this) { isFailed ->
            showErrorToast(isFailed)
        }
    }

    private fun showErrorToast(isFailed: Boolean) {
        // The observer also delivers false, which leaves the screen silent.
        if (isFailed) {
            Toast.makeText(
                this,
                applicationLevel.getLocalizedString(
                    StringRes.somethingwentwrong,
                    "somethingwentwrong"
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Handles freshly loaded live class data and updates the UI accordingly.
     */
    private fun handleLiveClassResponse(response: LiveClassResponse?) {
        if (response != null) {
            // This must be stored before updateLiveClassUi runs, because every branch there reads
            // the timeToLive field rather than the response.
            timeToLive = response.timeToLive!!
            updateLiveClassUi(response)
        }
    }

    private fun bindClickListeners() {
        binding.ivBack.setOnClickListener { v -> onBackClicked(v) }
    }

    private fun onBackClicked(view: View?) {
        finish()
    }

    /**
     * Opens the WebView screen that hosts the live class stream.
     */
    private fun openLiveClassWebView() {
        val intent = Intent(this@ClxLiveClassActivity, WebviewActivity::class.java)
        intent.putExtra("TITLE", "test")
        intent.putExtra("IS_DOWNLOADED", false)
        // The stream page is loaded from BASE_URL plus the item id, with the session, user and
        // organisation passed as query parameters.
        intent.putExtra(
            "URL",
            ApiUrls.instance.getEndpointUrl("BASE_URL")
                    + "/courses/mobile/" + itemId + "/graphylive?authToken=" + applicationLevel.sessionId +
                    "&userId=" + applicationLevel.userId + "&orgId=" + applicationLevel.organisationId + "&os=android"
        )
        intent.putExtra("ITEM_ID", itemId)
        intent.putExtra("ITEM_TYPE", "graphylive")
        intent.putExtra("COURSE_ID", courseId)
        intent.putExtra("COURSE_TYPE", courseType)
        intent.putExtra("INDEX", "")
        intent.putExtra("IS_SAMPLE", isSample)
        intent.putExtra("ALLOW_DISCUSSION", allowDiscussion)
        intent.putExtra("IS_COMPLETED", isCompleted)
        startActivity(intent)
        // Finishing removes this waiting screen, so going back from the stream skips it.
        finish()
    }

    /**
     * Starts a one-second resolution CountDownTimer that displays and ticks down
     * to zero, at which point the UI is refreshed by fetching fresh live class data.
     *
     * @param countDownInMilliSeconds the total duration in seconds
     */
    private fun startCountdown(countDownInMilliSeconds: Long) {
        countdownTimer?.cancel()
        // The argument is in seconds and is scaled to milliseconds here, with a one-second tick.
        // Any previous timer is cancelled first so repeated renders never leave two timers writing
        // to timerText.
        countdownTimer = LiveCountdownTimer(countDownInMilliSeconds * 1000, 1000).start()
    }

    /**
     * One-second CountDownTimer that refreshes the live class state on finish.
     */
    private inner class LiveCountdownTimer(
        millisInFuture: Long,
        countDownInterval: Long
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // Sets the shared shouldRefresh flag on CourseTocActivity2, switches the view from
            // timer to message, then refetches so the server can report the class as live.
            CourseTocActivity2.shouldRefresh = true
            binding!!.timerLabel.visibility = View.GONE
            binding!!.timerText.visibility = View.GONE
            binding!!.messageText.visibility = View.VISIBLE
            fetchLiveClassData()
        }

        /**
         * Splits the remaining time into zero-padded parts. For example, 3,725,000 ms gives 3725
         * s, so seconds is 5, minutes is 62 % 60 = 2 and hours is 1, shown as "01h:02m:05s".
         */
        override fun onTick(millisUntilFinished: Long) {
            var seconds = Integer.toString((millisUntilFinished / 1000).toInt() % 60)
            var minutes = Integer.toString((millisUntilFinished / (1000 * 60) % 60).toInt())
            var hours = Integer.toString((millisUntilFinished / (1000 * 60 * 60) % 24).toInt())
            if (seconds.toInt() < 10) {
                seconds = "0$seconds"
            }
            if (minutes.toInt() < 10) {
                minutes = "0$minutes"
            }
            if (hours.toInt() == 0) {
                hours = "00"
            } else if (hours.toInt() < 10) {
                hours = "0$hours"
            }
            // The field is decremented once per one-second tick, so it keeps tracking seconds
            // remaining and onSaveInstanceState stores a current value.
            timeToLive--
            binding!!.timerText.text = "$hours" + "h:" + minutes + "m:" + seconds + "s"
        }
    }

    /**
     * Drives the UI state based on the live class data:
     *  - stream already ended            -> show the post-class message
     *  - stream not started & counting   -> show / start countdown
     *  - stream live                     -> open the meeting WebView
     *  - otherwise                       -> show the pre-class message and schedule a delayed refresh
     */
    private fun updateLiveClassUi(response: LiveClassResponse) {
        if (response.resource != null) {
            // Branch order matters: an ended stream wins over any countdown, and a positive
            // countdown wins over isLive, so the stream only opens once timeToLive is zero or
            // below.
            if (response.resource!!.streamEnded!!) {
                binding.groupTimer.visibility = View.VISIBLE
                binding.timerText.visibility = View.GONE
                // The non-null assertion requires postClassMessage to be set. An empty message
                // shows the localized default in timerLabel instead of messageText.
                if (response.resource!!.postClassMessage!!.isEmpty()) {
                    binding.timerLabel.text = applicationLevel.getLocalizedString(
                        StringRes.post_live_class_message,
                        "post_live_class_message"
                    )
                    binding.timerLabel.visibility = View.VISIBLE
                } else {
                    binding.messageText.text = response.resource!!.postClassMessage
                }
            } else if (timeToLive > 0) {
                binding.groupTimer.visibility = View.VISIBLE
                // More than a day away (for example 90,000 s against 86,400) only shows the start
                // date, with no timer and no refetch scheduled. At 86,400 s or less the live
                // countdown is started.
                if (timeToLive > 24 * 3600) {
                    binding.timerLabel.text = applicationLevel.getFormattedLocalizedString(
                        StringRes.live_class_timer_label,
                        "live_class_timer_label",
                        startDate
                    )
                    binding.timerText.visibility = View.GONE
                } else {
                    binding.timerLabel.text = applicationLevel.getLocalizedString(
                        StringRes.time_to_go_live,
                        "time_to_go_live"
                    )
                    binding.timerText.visibility = View.VISIBLE
                    startCountdown(timeToLive)
                }
                binding.messageText.text = response.resource!!.preClassMessage
            } else if (response.resource!!.isLive!!) {
                openLiveClassWebView()
            } else if (timeToLive == 0L) {
                binding.groupTimer.visibility = View.VISIBLE
                binding.timerText.visibility = View.GONE
                binding.timerLabel.text = applicationLevel.getLocalizedString(
                    StringRes.pre_live_class_message,
                    "pre_live_class_message"
                )
                binding.timerLabel.visibility = View.VISIBLE
                binding.messageText.text = response.resource!!.preClassMessage
                // Start time reached but the class is not live yet: poll again in 5 seconds. Each
                // poll re-enters this method through the observer, so the loop repeats while this
                // state persists.
                refreshHandler.postDelayed({ delayedRefresh() }, 5000L)
            } else {
                binding.groupTimer.visibility = View.VISIBLE
                binding.timerText.visibility = View.GONE
                binding.timerLabel.text = applicationLevel.getLocalizedString(
                    StringRes.pre_live_class_message,
                    "pre_live_class_message"
                )
                binding.timerLabel.visibility = View.VISIBLE
                binding.messageText.text = response.resource!!.preClassMessage
                // Negative timeToLive gets the same pre-class view and the same 5-second poll, via
                // a separate callback.
                refreshHandler.postDelayed({ delayedRefreshAlt() }, 5000L)
            }
        }
    }

    private fun delayedRefresh() {
        fetchLiveClassData()
    }

    private fun delayedRefreshAlt() {
        fetchLiveClassData()
    }

    private fun fetchLiveClassData() {
        // Without a network no request is made, so no new response arrives and the polling chain
        // stops until something else triggers a fetch.
        if (ApiClient.isNetworkAvailable()) {
            viewModel.fetchLiveClassDetail(courseId, itemId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the ticking value lets a recreated activity resume the countdown from where it
        // was instead of the intent's original value.
        outState.putLong("time_to_live", timeToLive)
    }

    override fun onDestroy() {
        // Cancelling the timer and clearing every queued refetch stops callbacks from touching the
        // binding or starting requests after the activity is gone.
        countdownTimer?.cancel()
        countdownTimer = null
        refreshHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 with OK closes this screen, and with CANCELED shows an ended-class label
        // in white. Any other result hides messageText.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        } else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            binding!!.timerLabel.visibility = View.VISIBLE
            binding!!.timerLabel.text = "Live class has ended"
            binding!!.timerLabel.setTextColor(ContextCompat.getColor(this, ColorRes.white))
        } else {
            binding!!.messageText.visibility = View.GONE
        }
    }
}
