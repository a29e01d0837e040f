/*
 * Runs a live class meeting screen. onCreate reads the launch extras, builds the meeting client
 * and the chat, private chat and poll view models, shows a loader, and then maps
 * MeetingRoomViewModel states to loader, error, setup or webinar screens. A completed room join
 * starts a one-minute watch-time timer and a STOMP socket to the class server. The socket's public
 * topic and per-user queue drive chat switches, poll lifecycle and leaderboards through the view
 * models. Poll answers go back out over the same socket whenever pollOpen emits true, and every
 * socket subscription shares one CompositeDisposable that is rebuilt on each connect.
 */
package com.galridex.reader.activity

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.mireto.realtimekit.ui.screens.MeetingRoomViewModel
import com.mireto.realtimekit.ui.screens.MeetingRoomViewModel.MeetingState
import app.meeting.ui.LeaveCallDialog
import app.participant2.MeetingListener
import app.setup.SetupFragment
import app.stage.StageListener
import app.stage.StageStatus
import core.MeetingRoomEventListener
import errors.MeetingError
import utils.Dimens
import webinar.WebinarFragment
import app.participant.RealtimeKitMeeting
import app.participant.RealtimeKitMeetingFactory
import app.meeting.config.AuthConfig
import uikit.NotificationSwitch
import uikit.NotificationsConfig
import uikit.UiKitConfig
import uikit.UiKitManager
import com.mireto.realtimekit.ui.view.RtkErrorView
import com.mireto.realtimekit.ui.view.RtkLoaderView
import com.google.gson.Gson
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.fragments.ActiveSpeakerFragment
import com.galridex.reader.models.LeaderBoardDetail
import com.galridex.reader.models.PollAddTime
import com.galridex.reader.models.PollAnswer
import com.galridex.reader.models.PollAnswerResponse
import com.galridex.reader.models.PollAnswerStats
import com.galridex.reader.models.PollDetail
import com.galridex.reader.models.WebinarChatModel
import com.galridex.reader.models.toPollAnswerStats
import com.galridex.reader.utility.DeviceType
import com.galridex.reader.utility.LoaderUtility
import com.galridex.reader.utility.Logger2
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.enableEdgeToEdge
import events.WebinarEventType
import io.reactivex.CompletableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONObject
import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.StompClient
import ua.naiksoftware.stomp.dto.LifecycleEvent
import ua.naiksoftware.stomp.dto.StompHeader
import ua.naiksoftware.stomp.dto.StompMessage
import app.catalog.ChatViewModel
import app.catalog.PrivateChatViewModel
import app.catalog.ChatViewModelFactory
import app.catalog.ItemViewModelFactory
import app.catalog.LivePollViewModel

class DyteMeetingActivity : AppCompatActivity() {
    /**
     * startTimer replaces timer and timerTask on each start. timerRunning blocks a second
     * schedule, and reportElapsedTime clears it when it cancels the timer.
     */
    private var timer: Timer? = null
    private var timerRunning: Boolean = false
    /**
     * Set only by the join-completed callback. Until then onStart and reportElapsedTime do
     * nothing, so no time is reported before the learner is in the room.
     */
    private var meetingJoined: Boolean = false
    private var timerTask: TimerTask? = null
    /**
     * Start of the interval not yet reported. reportElapsedTime measures seconds from here, and
     * each timer tick moves it forward to now.
     */
    private var lastActiveTime = System.currentTimeMillis()
    private lateinit var container: FrameLayout
    private lateinit var viewModel: MeetingRoomViewModel
    private var sessionUtility: SessionUtility? = null
    private lateinit var chatViewModel: ChatViewModel
    private lateinit var privateChatViewModel: PrivateChatViewModel
    private lateinit var dyteLiveClassViewModel: LivePollViewModel
    private lateinit var meetingRoomProgressBar: ProgressBar
    private lateinit var applicationLevel: ApplicationLevel
    private lateinit var itemId: String
    private lateinit var courseAssetType: String
    /**
     * Internal so MeetingConfigListener and PluginEventListener can reach the meeting's plugins,
     * participants and self service. It stays null until initMeeting assigns it.
     */
    internal var meeting: RealtimeKitMeeting? = null
    private var chatToken: String? = ""
    private var chatEnabled: Boolean = true
    private lateinit var adminId: String
    private var privateChatEnabled: Boolean = true
    /**
     * onCreate overwrites both limits from intent extras, with defaults 500 and 100. They reach
     * the chat view models only in the live setup branch.
     */
    private var groupChatMessageLimit: Long = 0L
    private var privateChatMessageLimit: Long = 0L
    private var userBlocked: Boolean = false
    private lateinit var courseId: String

    /**
     * Enabled from construction and registered in observeViewModel, so every back press goes
     * through handleBackPress instead of the default finish.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = handleBackPress()
    }

    /**
     * States Webinar and GroupCall are the ones that show the webinar fragment, and only there does back ask
     * for confirmation. Every other state leaves at once.
     */
    fun handleBackPress() {
        val meetingState = viewModel.state.value
        if (meetingState == MeetingState.Webinar || meetingState == MeetingState.GroupCall) {
            showLeaveDialog()
        } else if (meetingState == MeetingState.Setup) {
            leaveMeeting()
        } else {
            leaveMeeting()
        }
    }

    /**
     * Join completion is the point where watch-time tracking and the class socket start. A room
     * ended from the other side leaves through the same leaveMeeting path as the back button, with
     * RESULT_OK.
     */
    private val meetingEventListener = object : MeetingRoomEventListener {
        override fun onMeetingRoomJoinCompleted(meetingRoom: RealtimeKitMeeting) {
            super.onMeetingRoomJoinCompleted(meetingRoom)
            meetingJoined = true
            startTimer()
            connectWebSocket()
        }

        override fun onMeetingRoomEnded() {
            super.onMeetingRoomEnded()
            leaveMeeting()
        }
    }

    /**
     * On each new touch the soft keyboard is hidden and the focused view loses focus, so tapping
     * outside an input dismisses the keyboard. The event is still dispatched normally in both
     * branches.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus ?: return super.dispatchTouchEvent(ev)
            hideKeyboard(view)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dyte_meeting)
        container = findViewById(R.id.clContainer)
        val mainContainer = findViewById<ConstraintLayout>(R.id.cl_main)
        enableEdgeToEdge(mainContainer, false)
        meetingRoomProgressBar = findViewById(R.id.progressbar_meeting_room)
        sessionUtility = SessionUtility.getInstance(this)
        // True only when the config value equals true ignoring case, for example TRUE or True. Any
        // other value leaves the chat limits and switches below unapplied.
        liveSetupDone =
            sessionUtility!!.getConfigString("graphyChatEnabled").equals("true", ignoreCase = true)
        // Keep the screen on while the meeting runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        applicationLevel = ApplicationLevel.getInstance()
        // When the app-wide setting is on, FLAG_SECURE keeps this window out of screenshots and
        // screen recordings.
        if (applicationLevel.isSecureScreenEnabled()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // The auth token extra is required, because the !! throws if it is absent. Missing
        // ITEM_ID, COURSE_ASSET_TYPE or COURSE_ID extras become the text null through toString
        // instead of failing.
        authToken = intent.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN")!!
        itemId = intent.getStringExtra("ITEM_ID").toString()
        courseAssetType = intent.getStringExtra("COURSE_ASSET_TYPE").toString()
        courseId = intent.getStringExtra("COURSE_ID").toString()
        chatEnabled = intent.getBooleanExtra("CHAT_ENABLED", true)
        adminId = intent.getStringExtra("ADMIN_ID") ?: ""
        // CHAT_TOKEN may be null here, but both view model factories below dereference it with !!,
        // so the launching screen must pass it.
        chatToken = intent.getStringExtra("CHAT_TOKEN")
        groupChatMessageLimit =
            intent.getLongExtra("GROUP_CHAT_MESSAGE_LIMIT", 500L)
        privateChatMessageLimit =
            intent.getLongExtra("PRIVATE_CHAT_MESSAGE_LIMIT", 100L)
        privateChatEnabled = intent.getBooleanExtra("PRIVATE_CHAT_ENABLED", true)
        userBlocked = intent.getBooleanExtra("USER_BLOCKED_FOR_CHAT", false)
        // Created before initMeeting because the listeners registered there write mic, camera and
        // submit state into this view model.
        dyteLiveClassViewModel = ViewModelProvider(this)[LivePollViewModel::class.java]
        initMeeting(authToken)
        viewModel = ViewModelProvider(this)[MeetingRoomViewModel::class.java]
        // ChatViewModel takes constructor arguments, so it needs a factory. It is keyed by item,
        // first name, chat token, admin id and user id, and an empty string stands in for a
        // missing name or user id.
        val chatFactory = ItemViewModelFactory(
            itemId,
            sessionUtility?.getUserField("fname") ?: "",
            chatToken!!, adminId, (ApplicationLevel.getInstance().getUserId() ?: ""),
            userBlocked, application
        )
        chatViewModel = ViewModelProvider(this, chatFactory)[ChatViewModel::class.java]
        val factory = ChatViewModelFactory(
            itemId,
            ApplicationLevel.getInstance().getUserId() ?: "",
            sessionUtility?.getUserField("fname") ?: "",
            chatToken!!,
            adminId
        )
        privateChatViewModel = ViewModelProvider(this, factory)[PrivateChatViewModel::class.java]

        // Limits and switches are pushed into the chat view models only when the chat config flag
        // is on and no webinar is active yet. webinarActive must already hold a value, or the !!
        // throws.
        if (liveSetupDone && !dyteLiveClassViewModel.webinarActive.value!!) {
            privateChatViewModel.setPageSize(privateChatMessageLimit)
            chatViewModel.setMessageLimit(groupChatMessageLimit)
            chatViewModel.setChatEnabled(chatEnabled)
            privateChatViewModel.setActive(privateChatEnabled)
            // userBlocked is passed straight to setInputVisible. The USER_BLOCKED and
            // USER_UNBLOCKED queue events later pass true and false the same way.
            chatViewModel.setInputVisible(userBlocked)
        }
        // The loader shows first and start begins the state flow. Observing after start still
        // catches the current state, because LiveData hands a new observer its latest value.
        showLoading()
        viewModel.start()
        observeViewModel()
    }

    private lateinit var authToken: String

    /**
     * Builds the meeting from the participant auth token and registers its listeners.
     */
    private fun initMeeting(authToken: String) {
        // darkMode is a shared mutable box. MeetingConfigListener receives the same Ref and flips
        // it on custom events, while configMap carries its current value to the plugin.
        val darkMode = Ref.BooleanRef()
        darkMode.element = true
        // The UI kit config switches all four notification types off. Only the meeting object is
        // kept from the manager.
        meeting = UiKitManager(
            RealtimeKitMeetingFactory.createClient(this),
            AuthConfig(authToken, true, true),
            config = UiKitConfig(
                NotificationsConfig(
                    NotificationSwitch(false),
                    NotificationSwitch(false),
                    NotificationSwitch(false),
                    NotificationSwitch(false)
                )
            )
        ).meeting
        val configMap: HashMap<String, Any> = hashMapOf(
            "eventName" to "config",
            "darkMode" to darkMode.element
        )
        // Both plugin listeners receive the same configMap instance. A dark-mode change recorded
        // by MeetingConfigListener is therefore what PluginEventListener sends on the next ready
        // event.
        meeting?.addParticipantsEventListener(MeetingConfigListener(configMap, darkMode, this, "YOUR_PLUGIN_ID"))
        // Local mic and camera changes are mirrored into LivePollViewModel as they happen.
        meeting?.addSelfEventListener(object : MeetingListener {
            override fun onAudioUpdated(mic: Boolean) {
                dyteLiveClassViewModel.setMicEnabled(mic)
            }

            override fun onVideoUpdated(video: Boolean) {
                dyteLiveClassViewModel.setCameraEnabled(video)
            }
        })
        meeting?.addMeetingRoomEventListener(meetingEventListener)
        meeting?.addPluginsEventListener(PluginEventListener("YOUR_PLUGIN_ID", this, configMap))
        // Poll submission is allowed only while the learner is on stage. On every transition the
        // status read back from selfService decides the flag, not the newStatus argument.
        meeting?.addStageEventListener(object : StageListener {
            override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
                super.onStatusChanged(oldStatus, newStatus)
                if (meeting?.selfService?.stageStatus == StageStatus.ON_STAGE) {
                    dyteLiveClassViewModel.setSubmitEnabled(true)
                } else {
                    dyteLiveClassViewModel.setSubmitEnabled(false)
                }
            }
        })
    }

    private var disposables: CompositeDisposable? = null
    private var stompClient: StompClient? = null
    private var liveSetupDone: Boolean = false
    /**
     * The last partial interval is reported before the socket is torn down. If onStop already
     * reported and stopped the timer, reportElapsedTime does nothing here.
     */
    override fun onDestroy() {
        super.onDestroy()
        reportElapsedTime()
        disposeConnections()
    }

    /**
     * Returning to the foreground after a join restarts the one-minute timer that onStop
     * cancelled.
     */
    override fun onStart() {
        super.onStart()

        if (meetingJoined) {
            if (!timerRunning) {
                startTimer()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground sends the seconds since the last tick and stops the timer, so
        // time in the background is not counted.
        reportElapsedTime()
    }

    /**
     * Each start builds a fresh Timer, because a cancelled java.util.Timer cannot schedule again.
     * The first tick fires after 60 seconds and then every 60 seconds, each one reporting a full
     * minute.
     */
    fun startTimer() {
        if (!timerRunning) {
            timer = Timer()
            lastActiveTime = System.currentTimeMillis()
            timerRunning = true
            createTimerTask()
            timer?.schedule(timerTask, 60000, 60000)
        }
    }

    /**
     * Sends whole seconds since the last tick, truncated: 59,900 ms gives 59. Together with the
     * 60-second ticks this covers the whole stretch since startTimer. It does nothing before the
     * join or once the timer is stopped.
     */
    fun reportElapsedTime() {
        if (meetingJoined && timerRunning) {
            val currentTime = System.currentTimeMillis()
            val elapsedTime = ((currentTime - lastActiveTime) / 1000).toInt()
            dyteLiveClassViewModel.sendTimeUpdate(courseId, itemId, elapsedTime)
            timer?.cancel()
            timerRunning = false
        }
    }

    fun setLastActiveTime(time: Long) {
        lastActiveTime = time
    }

    fun createTimerTask() {
        // run executes on the Timer's own thread. The time stamp is moved on the UI thread through
        // runOnUiThread, while the 60-second report is sent straight from the timer thread.
        timerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    setLastActiveTime(System.currentTimeMillis())
                }
                dyteLiveClassViewModel.sendTimeUpdate(courseId, itemId, 60)
            }
        }
    }

    /**
     * Screen type 1 gets a dialog 90 percent of the screen width and other types get 60 percent.
     * The width is applied after show.
     */
    private fun showLeaveDialog() {
        val meeting = viewModel.meeting

        val dialog = LeaveCallDialog(this, meeting)
        dialog.show()
        if (DeviceType.getScreenType(this) == 1) {
            LoaderUtility.setDialogWidth(dialog, 0.9f)
        } else {
            LoaderUtility.setDialogWidth(dialog, 0.6f)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Outside portrait, the system bars are hidden again every time the window regains focus.
        if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT && hasFocus) {
            hideSystemUi()
        }
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Sticky immersive fullscreen keeps the status and navigation bars hidden, and an edge swipe
     * shows them only briefly. The layout flags size the content as if the bars were absent.
     */
    fun hideSystemUi() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Builds a fresh client, subscribes to its lifecycle, then connects with the app's auth token
     * as the authorization header. Topics are subscribed only after OPENED, once a session exists.
     */
    private fun connectWebSocket() {
        val level = ApplicationLevel.getInstance()
        val headers = arrayListOf(
            StompHeader("authorization", level.getAuthToken())
        )
        // The setting "reader.liveclass.socket" (the class socket stand-in in stubs/backend) takes
        // the place of the class server.
        val webSocketUrl =
            "${System.getProperty("reader.liveclass.socket") ?: "https://live.example"}/t/api/campaign/public/ws?userId=${level.getUserId()}&liveClassId=$itemId&role=PARTICIPANT&type=$courseAssetType"
        stompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, webSocketUrl)
        // Client and server heartbeats are both set to 10 seconds. A missed server heartbeat
        // arrives as FAILED_SERVER_HEARTBEAT and schedules a reconnect.
        stompClient?.withClientHeartbeat(10000)?.withServerHeartbeat(10000)
        // Drops every subscription from an earlier connection before new ones are added.
        resetDisposables()

        topicSubscription = stompClient!!.lifecycle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { lifecycleEvent ->
                when (lifecycleEvent.type) {
                    LifecycleEvent.Type.OPENED -> {
                        subscribeTopics()
                    }

                    LifecycleEvent.Type.ERROR,
                    LifecycleEvent.Type.CLOSED,
                    LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT -> {
                        scheduleReconnect()
                    }
                }
            }

        // The lifecycle subscription also lives in the shared container, so resetDisposables or
        // disposeConnections ends it.
        disposables!!.add(topicSubscription!!)
        stompClient?.connect(headers)
    }

    /**
     * Subscribes to the class-wide public topic and to a per-user queue whose path embeds the item
     * and user id. Both deliver on the main thread, so the handlers can update view models
     * directly.
     */
    private fun subscribeTopics() {
        val userId = ApplicationLevel.getInstance().getUserId()
        val topic = stompClient?.topic("/topic/public.$itemId")?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
        val topicDisposable = topic!!.subscribe(
            { topicMessage ->
                handleTopicMessage(topicMessage)
            },
            { throwable ->
                logSubscribeError(throwable)
            }
        )
        disposables!!.add(topicDisposable)
        val queue = stompClient?.topic("/queue/liveclass.$itemId.user.${userId}")
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
        val queueDisposable = queue!!.subscribe(
            { topicMessage ->
                handleQueueMessage(userId, topicMessage)
            },
            { throwable ->
                logQueueSubscribeError(throwable)
            }
        )
        disposables!!.add(queueDisposable)
    }

    private fun handleTopicMessage(topicMessage: StompMessage) {
        // Every payload must be JSON with an event field, or get throws. The value is then
        // compared against each event type's string.
        val eventType = JSONObject(topicMessage.payload).get("event")
        when (eventType) {
            // A class end closes the screen with RESULT_CANCELED, unlike leaving, which reports
            // RESULT_OK.
            WebinarEventType.CLASS_ENDED.value() -> {
                setResult(RESULT_CANCELED)
                finish()
            }

            WebinarEventType.CHAT_ENABLED.value() -> {
                val chatEnabledEvent = Gson().fromJson(topicMessage.payload, WebinarChatModel::class.java)
                chatViewModel.setChatEnabled(true)
            }

            WebinarEventType.CHAT_DISABLED.value() -> {
                val chatDisabledEvent = Gson().fromJson(topicMessage.payload, WebinarChatModel::class.java)
                chatViewModel.setChatEnabled(false)
            }

            WebinarEventType.PRIVATE_CHAT_ENABLED.value() -> {
                val privateChatEnabledEvent = Gson().fromJson(topicMessage.payload, WebinarChatModel::class.java)
                privateChatViewModel.setActive(true)
            }

            WebinarEventType.PRIVATE_CHAT_DISABLED.value() -> {
                val privateChatDisabledEvent =
                    Gson().fromJson(topicMessage.payload, WebinarChatModel::class.java)
                privateChatViewModel.setActive(false)
            }

            WebinarEventType.POLL_LEADERBOARD.value() -> {
                val leaderBoardEvent = Gson().fromJson(topicMessage.payload, LeaderBoardDetail::class.java)
                dyteLiveClassViewModel.setLeaderBoardDetail(leaderBoardEvent)
            }

            WebinarEventType.LIVE_CLASS_LEADERBOARD.value() -> {
                val leaderBoardEvent = Gson().fromJson(topicMessage.payload, LeaderBoardDetail::class.java)
                dyteLiveClassViewModel.setLeaderBoardDetail(leaderBoardEvent)
            }

            WebinarEventType.POLL_CREATE.value() -> {
                dyteLiveClassViewModel.resetPoll()
                val poll = Gson().fromJson(topicMessage.payload, PollDetail::class.java)
                dyteLiveClassViewModel.setPollDetail(poll)
            }

            WebinarEventType.POLL_END.value() -> {
                // Results are shown only when the learner's poll is not open and a poll is known,
                // and pollOpen must hold a value or the !! throws. The end time is set to now and
                // the stats are stored. After 2 seconds PollResultTimer marks the poll ended.
                if (!dyteLiveClassViewModel.pollOpen.value!! && dyteLiveClassViewModel.pollDetail.value != null) {
                    dyteLiveClassViewModel.updateEndEpoch(System.currentTimeMillis())
                    val answerStats = Gson().fromJson(topicMessage.payload, PollAnswerStats::class.java)
                    dyteLiveClassViewModel.setPollStats(answerStats)
                    dyteLiveClassViewModel.updatePollStatus()
                    PollResultTimer(2000L, 1000L).start()
                }
            }

            WebinarEventType.POLL_ADD_TIME.value() -> {
                val addTime = Gson().fromJson(topicMessage.payload, PollAddTime::class.java)
                // The server's new end epoch replaces the current one as sent, which extends the
                // running poll.
                dyteLiveClassViewModel.updateEndEpoch(addTime.endEpoch)
            }
        }
    }

    /**
     * A 2000 ms countdown with 1000 ms ticks that leave onTick empty. Only onFinish acts, so
     * results stay visible about two seconds before markPollEnded.
     */
    private inner class PollResultTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            dyteLiveClassViewModel.markPollEnded()
        }
    }

    private fun handleQueueMessage(userId: String?, topicMessage: StompMessage) {
        val eventType = JSONObject(topicMessage.payload).get("event")
        when (eventType) {
            // A status reply with code 400 whose data.event is POLL_ANSWER is handled like an
            // answer result: the data is turned into stats and shown for two seconds. A missing
            // code reads as 0 and is ignored, as is any other code.
            WebinarEventType.EVENT_STATUS.value() -> {
                val statusJson = JSONObject(topicMessage.payload)
                val code = statusJson.optInt("code", 0)
                val dataJson = statusJson.optJSONObject("data")
                val event = dataJson?.optString("event")
                if (code == 400 && event == WebinarEventType.POLL_ANSWER.value()) {
                    val answer = Gson().fromJson(topicMessage.payload.toString(), PollAnswerResponse::class.java)
                    answer.data?.let {
                        val answerStats = it.toPollAnswerStats()
                        dyteLiveClassViewModel.setPollStats(answerStats)
                        dyteLiveClassViewModel.updatePollStatus()
                        PollResultTimer(2000L, 1000L).start()
                    }
                }
            }

            // Both block events pass the user id from subscribeTopics, which must be non-null here
            // or the !! throws.
            WebinarEventType.USER_BLOCKED.value() -> {
                chatViewModel.setInputVisible(true)
                chatViewModel.blockUser(userId!!)
            }

            WebinarEventType.POLL_CREATE.value() -> {
                dyteLiveClassViewModel.resetPoll()
                val poll = Gson().fromJson(topicMessage.payload, PollDetail::class.java)
                dyteLiveClassViewModel.setPollDetail(poll)
            }

            WebinarEventType.USER_UNBLOCKED.value() -> {
                chatViewModel.setInputVisible(false)
                chatViewModel.unblockUser(userId!!)
            }

            WebinarEventType.POLL_ANSWER.value() -> {
                val answerStats = Gson().fromJson(topicMessage.payload, PollAnswerStats::class.java)
                dyteLiveClassViewModel.setPollStats(answerStats)
                dyteLiveClassViewModel.updatePollStatus()
                PollResultTimer(2000L, 1000L).start()
            }

            WebinarEventType.LIVE_CLASS_LEADERBOARD.value() -> {
                val leaderBoardEvent = Gson().fromJson(topicMessage.payload, LeaderBoardDetail::class.java)
                dyteLiveClassViewModel.setLeaderBoardDetail(leaderBoardEvent)
            }
        }
    }

    private var topicSubscription: Disposable? = null

    /**
     * Disposes every subscription held so far and starts a new empty container. A disposed
     * CompositeDisposable would immediately dispose anything added to it later.
     */
    private fun resetDisposables() {
        disposables?.dispose()
        disposables = CompositeDisposable()
    }

    /**
     * After the reset, the new container is also disposed and set to null, and the client
     * disconnects. sendPollAnswer dereferences both, so it must not run after this until
     * connectWebSocket runs again.
     */
    private fun disposeConnections() {
        resetDisposables()
        topicSubscription?.dispose()
        topicSubscription = null

        disposables?.dispose()
        disposables = null

        stompClient?.disconnect()
        stompClient = null
    }

    /**
     * Two seconds after an error or close, the client reconnects only if it still exists and is
     * not connected. After onDestroy stompClient is null, so a late retry does nothing.
     */
    private fun scheduleReconnect() {
        Handler(Looper.getMainLooper()).postDelayed({
            stompClient?.let {
                if (!it.isConnected) {
                    disposeConnections()
                    connectWebSocket()
                }
            }
        }, 2000) // 2 seconds delay before attempting reconnect
    }

    /**
     * Sets RESULT_OK before leaving. leaveRoom takes two callbacks, and both the completion one
     * and the error one finish the activity.
     */
    private fun leaveMeeting() {
        setResult(RESULT_OK)
        viewModel.meeting.leaveRoom(::finishAfterLeaveTimeout, ::finishActivity)
    }

    private fun finishAfterLeaveTimeout() = finish()

    private fun finishActivity(meetingError: MeetingError) = finish()

    private fun observeViewModel() {
        // Maps each meeting state to a screen. Webinar and GroupCall both show the webinar fragment and
        // differ only in group call mode.
        viewModel.state.observe(this) { meetingState ->
            if (meetingState is MeetingState.ErrorState) {
                showError(meetingState.errorMessage)
            } else if (meetingState == MeetingState.Loading) {
                showLoading()
            } else if (meetingState == MeetingState.Setup) {
                showIdleFragment()
            } else if (meetingState == MeetingState.Removed) {
                // Removed runs the same leave call as leaveMeeting, but without setting a result.
                viewModel.meeting.leaveRoom(::finishAfterLeaveTimeout, ::finishActivity)
            } else if (meetingState == MeetingState.Left) {
                // The learner left the class: the live class screen closes back to the course contents.
                setResult(RESULT_OK)
                finish()
            } else if (meetingState == MeetingState.Webinar) {
                dyteLiveClassViewModel.setGroupCallMode(false)
                showWebinarFragment()
            } else if (meetingState == MeetingState.GroupCall) {
                dyteLiveClassViewModel.setGroupCallMode(true)
                showWebinarFragment()
            } else {
                // Any state not listed above is only logged, and the current screen stays.
                Logger2.log("DyteMeetingActivity::onCreate::cant process state", meetingState.javaClass.simpleName)
            }
        }
        // The collection runs in lifecycleScope, so it stops when the activity is destroyed. Each
        // chat event appears as a message over the container.
        lifecycleScope.launch {
            viewModel.chatEvents.collectLatest {
                Dimens.showMessage(this@DyteMeetingActivity, container, it)
            }
        }
        viewModel.reconnectingLive.observe(this) { b: Boolean -> this.updateProgress(b) }
        // Every pollOpen emission reaches submitPollAnswer, which sends only when the value is
        // true.
        dyteLiveClassViewModel.pollOpen.observe(this, ::submitPollAnswer)
        onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    private fun updateProgress(b: Boolean) {
        meetingRoomProgressBar.visibility = if (b) View.VISIBLE else View.GONE
    }

    /**
     * Builds the answer from the selected answers and the current poll id, stamped with the submit
     * time in milliseconds. pollDetail must be set by the time pollOpen turns true, or the !!
     * throws.
     */
    private fun submitPollAnswer(pollOpen: Boolean) {
        if (pollOpen) {
            val selectedAnswers = dyteLiveClassViewModel.selectedAnswers
            val pollId = dyteLiveClassViewModel.pollDetail.value!!.id
            val submitStartEpoch = System.currentTimeMillis()
            val answer = PollAnswer(pollId, submitStartEpoch, selectedAnswers)
            sendPollAnswer(answer)
        }
    }

    private fun sendPollAnswer(t: PollAnswer) {
        // Needs a live connection, since both disposables and stompClient are dereferenced with
        // !!. The outcome of the send is only logged.
        disposables!!.add(
            stompClient!!.send("/app/poll.answer", Gson().toJson(t).toString())
                .compose(subscribeTransformer)
                .subscribe(
                    { logEchoSent() },
                    { throwable -> logEchoError(throwable) }
                )
        )
    }

    /**
     * A getter, so each use builds a new transformer. Subscription happens on the computation
     * scheduler, and results arrive on the main thread because the last observeOn decides
     * delivery.
     */
    private val subscribeTransformer: CompletableTransformer
        get() = CompletableTransformer { upstream ->
            upstream
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

    /**
     * Replaces whatever the container holds with an error view whose action finishes the activity.
     */
    private fun showError(errorMessage: String) {
        Logger2.log("DyteMeetingActivity::", "showError::")
        val rtkErrorView = RtkErrorView(this)
        container.removeAllViews()
        container.addView(rtkErrorView)
        rtkErrorView.showError(errorMessage) {
            finish()
        }
    }

    private fun showIdleFragment() {
        val fragments = supportFragmentManager.fragments
        val last = fragments.lastOrNull()
        // Returns early if the fragment added below is already on top, so repeated Setup states do
        // not stack replacements.
        if (last is SetupFragment) {
            return
        }
        // Clears any loader or error view added directly to the container before the fragment
        // takes it over.
        container.removeAllViews()
        supportFragmentManager.beginTransaction()
            .replace(R.id.clContainer, SetupFragment())
            .commit()
    }

    private fun showLoading() {
        Logger2.log("DyteMeetingActivity::", "showLoading::")
        // Loader and error screens are plain views rather than fragments, so each swap clears them
        // with removeAllViews.
        val rtkLoaderView = RtkLoaderView(this)
        container.removeAllViews()
        container.addView(rtkLoaderView)
    }

    private fun showWebinarFragment() {
        Logger2.log("DyteMeetingActivity::", "showWebinarFragment::")
        container.removeAllViews()
        // Screen type 1 gets WebinarFragment and other types get ActiveSpeakerFragment. removeAllViews
        // first drops the loader or error view.
        if (DeviceType.getScreenType(this) == 1) {
            Logger2.log("DyteMeetingActivity::", "showWebinarFragment::dyte")
            supportFragmentManager.beginTransaction()
                .replace(R.id.clContainer, WebinarFragment())
                .commit()
        } else {
            Logger2.log("DyteMeetingActivity::", "showWebinarFragment::activespeaker")
            supportFragmentManager.beginTransaction()
                .replace(R.id.clContainer, ActiveSpeakerFragment())
                .commit()
        }
    }

    /**
     * Log helpers for the STOMP send and subscribe callbacks, all logging under the tag TAG.
     */
    companion object {
        @JvmStatic
        private fun logEchoSent() {
            Log.d("TAG", "STOMP echo send successfully")
        }

        @JvmStatic
        private fun logEchoError(e: Throwable) {
            Log.e("TAG", "Error send STOMP echo", e)
        }

        @JvmStatic
        private fun logSubscribeError(e: Throwable) {
            Log.e("TAG", "Error on subscribe topic", e)
        }

        @JvmStatic
        private fun logQueueSubscribeError(e: Throwable) {
            Log.e("TAG", "Error on subscribe topic", e)
        }
    }
}
