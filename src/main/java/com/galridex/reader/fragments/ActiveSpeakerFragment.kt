/*
 * Runs the active-speaker meeting screen on top of a RealtimeKitMeeting taken from ChatRegistry.
 * onViewCreated reads session config, gets three activity-scoped view models, resolves views and
 * click handlers, and registers stage, chat and poll listeners on the meeting; onDestroyView
 * removes those listeners. A watermark TextView is added to the activity's layout, and each
 * onStart either draws a tiled Compose watermark or starts a Timer that posts showWatermark to the
 * UI thread; onStop cancels the timer. LiveData observers drive the mic and camera icons, the
 * polls panel, the leaderboard overlay and the unread-chat badges.
 */
package com.galridex.reader.fragments

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.mireto.realtimekit.ui.view.RtkMeetingTitleView
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkControlBarButton
import com.mireto.realtimekit.ui.view.controlbars.RtkControlBarView
import com.galridex.reader.R
import com.galridex.reader.activity.DyteMeetingActivity
import com.galridex.reader.dyteViews.MeetingView
import com.galridex.reader.dyteViews.NotifyingControlBarButton
import com.galridex.reader.models.UserSession
import com.galridex.reader.utility.AnimationUtility
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.widget.RaiseHandButton
import app.chat.ChatListener
import app.chat.ChatMessage
import app.participant.RealtimeKitMeeting
import app.chat3.LeaderboardContent
import app.chat3.tiledWatermark
import ui.meeting.JoinStageDialog
import app.participant2.LocalParticipant
import app.polls2.Poll
import app.polls2.PollsView
import app.uikit.ChatRegistry
import ui.settings.SettingsSheetFragment
import app.stage.StageListener
import app.stage.StageStatus
import uikit.UiKitManager
import app.catalog.ChatViewModel
import app.catalog.PrivateChatViewModel
import viewmodel.LeaderBoardViewModel
import app.catalog.LivePollViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Random
import java.util.Timer
import java.util.TimerTask

/**
 * onStart and the listeners use mPrefs and views set in onViewCreated, which the fragment
 * lifecycle always runs before onStart.
 */
class ActiveSpeakerFragment : Fragment()  {
    /**
     * Resolved on first use, which is in bindViews or bindMeetingState. The same instance then
     * serves the listener removal in onDestroyView.
     */
    private val meeting: RealtimeKitMeeting by lazy { createMeeting() }

    private var graphyChatEnabled = false
    private var staticWatermarkEnabled = false
    /**
     * Keeps a second onStart from scheduling another timer while one runs. onStop clears it.
     */
    private var watermarkStarted = false
    /**
     * A new Timer is built on each start because a java.util.Timer cannot take new tasks once
     * cancelled.
     */
    private var watermarkTimer: Timer? = null
    private var watermarkTask: TimerTask? = null
    /**
     * Both values are in milliseconds and are set once in onViewCreated from config.
     */
    private var watermarkDurationMs = 0
    private var watermarkIntervalMs = 0

    private lateinit var mPrefs: SessionUtility
    private lateinit var meetingTitleView: RtkMeetingTitleView
    private lateinit var chatToggleButton: NotifyingControlBarButton
    private lateinit var pollsToggleButton: NotifyingControlBarButton
    private lateinit var raiseHandButton: RaiseHandButton
    private lateinit var settingsButton: RtkControlBarButton
    private lateinit var controlBarView: RtkControlBarView
    private lateinit var waterMarkTextView: TextView
    private lateinit var meetingView: MeetingView
    private lateinit var transparentView: View
    /**
     * Set to true only by the groupCallMode observer and never reset. While true, togglePollsPanel
     * closes the polls panel instead of opening it.
     */
    private var raiseHandEnabled = false
    /**
     * Guards against overlapping camera toggles. startVideoToggle clears it 300 ms after the
     * toggle call returns.
     */
    private var videoToggleInProgress: Boolean = false

    private lateinit var viewModel: LivePollViewModel
    private lateinit var privateChatViewModel: PrivateChatViewModel
    private lateinit var chatViewModel: ChatViewModel
    private lateinit var clMain: ConstraintLayout
    private lateinit var customChatMessageCount: TextView
    private lateinit var privateChatMsgCount: TextView
    private lateinit var clInteractiveMeetingControlButton: ConstraintLayout
    private lateinit var clCustomChatControlBar: ConstraintLayout
    private lateinit var customGroupChatToggleButton: ImageView
    private lateinit var customPrivateChatToggleButton: ImageView
    private lateinit var videoToggleButton : ImageView
    private lateinit var audioToggleButton : ImageView
    private lateinit var leaveMeetingButton : ImageView

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_active_speaker_webinar, container, false)
    }

    /**
     * The meeting outlives this view, so the listener objects added in bindMeetingState are
     * removed here. That stops them from touching destroyed views. The watermark lives in the
     * activity's layout, not in this view, so it has to be taken out by hand or it would stay
     * behind.
     */
    override fun onDestroyView() {
        meeting.removeStageEventListener(meetingStatusListener)
        meeting.removeChatEventListener(chatListener)
        meeting.removePollsEventListener(pollListener)
        clMain.removeView(waterMarkTextView)
        super.onDestroyView()
    }

    /**
     * Example: videoWatermarkTimeInterval 15 gives a 15000 ms first delay, then runs repeat every
     * watermarkIntervalMs. The static mode re-sets its Compose content on every start and never
     * starts the timer.
     */
    override fun onStart() {
        super.onStart()
        if (staticWatermarkEnabled) {
            showStaticWatermark()
            return
        }
        if (watermarkStarted) {
            return
        }

        watermarkStarted = true
        watermarkTimer = Timer()
        createWatermarkTask()
        val startDelay = mPrefs.getConfigInt("videoWatermarkTimeInterval", 10) * 1000
        // schedule with a period runs at fixed delay on the timer's own thread. The period must be
        // positive, or Timer throws IllegalArgumentException.
        watermarkTimer!!.schedule(watermarkTask, startDelay.toLong(), watermarkIntervalMs.toLong())

    }

    /**
     * cancel drops any pending runs. A mark that is already visible still hides through the
     * Handler posted in showWatermark.
     */
    override fun onStop() {
        super.onStop()
        watermarkStarted = false
        watermarkTimer?.cancel()
    }

    /**
     * The order matters. mPrefs and the view models come first because bindViews reads
     * graphyChatEnabled and groupCallMode. The views must be bound before bindMeetingState and the
     * observers use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPrefs = SessionUtility.getInstance(requireActivity())
        // Any value other than "true", ignoring case, leaves the flag false.
        graphyChatEnabled =
            mPrefs.getConfigString("graphyChatEnabled").equals("true", ignoreCase = true)
        // These view models are scoped to the activity, so any other holder in the same activity
        // shares the same instances.
        viewModel = ViewModelProvider(requireActivity())[LivePollViewModel::class.java]
        privateChatViewModel = ViewModelProvider(requireActivity())[PrivateChatViewModel::class.java]
        chatViewModel = ViewModelProvider(requireActivity())[ChatViewModel::class.java]
        bindTitleView(view)
        bindViews(view)
        bindControlBar(ChatRegistry.uiKitManager)
        bindMeetingState(meeting)

        waterMarkTextView = TextView(requireActivity())
        // An empty phone field gives a one-line mark with only the identifier. Otherwise the HTML
        // shows the phone on the first line and the identifier on the second.
        val mobileNumber = mPrefs.getUserField("phone")
        if (mobileNumber.isEmpty()) {
            waterMarkTextView.text = mPrefs.getUserIdentifier()
        } else {
            val markText = "<p>$mobileNumber<br>${mPrefs.getUserIdentifier()}</p>"
            waterMarkTextView.text = Html.fromHtml(markText)
        }
        val durationValue = mPrefs.getConfigString("videoWatermarkDuration")
        watermarkDurationMs = if (durationValue.isNotEmpty()) {
            // Example: "8" gives 8000 ms. A value that is not a number makes toInt throw
            // NumberFormatException.
            durationValue.toInt() * 1000
        } else {
            10000
        }
        // The timer period covers the visible duration plus the pause between appearances
        val intervalValue = mPrefs.getConfigString("videoWatermarkTimeInterval")
        watermarkIntervalMs = if (intervalValue.isNotEmpty()) {
            // Example: a duration of 8000 and an interval of "12" give a 20000 ms period. An empty
            // interval gives 20000 whatever the duration is.
            watermarkDurationMs + intervalValue.toInt() * 1000
        } else {
            20000
        }
        // The mark stays hidden until the first timer run makes it visible.
        waterMarkTextView.visibility = View.GONE

        // The mark is added to the activity's cl_main layout, so it sits above this fragment's
        // view. bindViews must run first to resolve clMain.
        clMain.addView(waterMarkTextView)

        // Only read later, in onStart. In that mode the TextView is still added to the layout but
        // is never shown.
        if (mPrefs.getConfigString("showStaticWaterMark").equals("true", ignoreCase = true)) {
            staticWatermarkEnabled = true
        }
        // Observers use viewLifecycleOwner, so they stop delivering once the view is destroyed.
        observeViewModels()
    }
    private fun createMeeting(): RealtimeKitMeeting = ChatRegistry.meeting

    /**
     * Each start needs a new task because a TimerTask cannot be scheduled twice. run executes on
     * the timer thread, so it hands off to the UI thread, and it skips the call once the fragment
     * is detached.
     */
    private fun createWatermarkTask() {
        watermarkTask = object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread { showWatermark() }
            }
        }
    }

    // Shows the watermark at a random position and hides it again after the configured duration
    fun showWatermark() {
        // The value drawn against screen height sets the vertical position and the value drawn
        // against width sets the horizontal one. Each is raised to at least 10. Example: on a
        // 2000×1080 screen the vertical range is 10..1899 and the horizontal range is 10..829.
        // nextInt needs a positive bound, so the screen must be taller than 100 and wider than 250
        // pixels.
        val random = Random()
        val metrics: DisplayMetrics = resources.displayMetrics
        val x = random.nextInt(metrics.heightPixels - 100)
        val y = random.nextInt(metrics.widthPixels - 250)

        val finalY = if (x < 10) 10 else x
        val finalX = if (y < 10) 10 else y
        waterMarkTextView.y = finalY.toFloat()
        waterMarkTextView.x = finalX.toFloat()

        waterMarkTextView.visibility = View.VISIBLE
        // The no-argument Handler uses the calling thread's looper, which here is the main thread.
        // With the defaults of 10000 ms duration and 20000 ms period, the mark is visible for half
        // of each cycle.
        Handler().postDelayed(
            { hideWatermark() },
            watermarkDurationMs.toLong()
        )
    }

    private fun hideWatermark() {
        waterMarkTextView.visibility = View.INVISIBLE
    }

    /**
     * The composition is disposed when the view tree's lifecycle is destroyed. Calling setContent
     * again replaces the previous watermark content instead of adding to it.
     */
    private fun showStaticWatermark() {
        staticWatermarkBackground.visibility = View.VISIBLE
          staticWatermarkBackground.setViewCompositionStrategy(
                 ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
             )
        staticWatermarkBackground.setContent {
            MaterialTheme {
                renderWatermarkText()
            }
        }
    }

    /**
     * When the local user is accepted onto the stage, this opens the same device dialog that the
     * raise-hand join action opens.
     */
    private val meetingStatusListener = object : StageListener {
        override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
            super.onStatusChanged(oldStatus, newStatus)
            if (newStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE) {
                showDeviceSettingsDialog()
            }
        }
    }

    private fun bindMeetingState(meeting: RealtimeKitMeeting) {

        meetingTitleView.bindMeeting(meeting)
        raiseHandButton.bindMeeting(meeting)
        // The badges start at the full current message and poll counts. After that the listeners
        // update them.
        chatToggleButton.setNotificationCount(meeting.chatService.getRecentMessages().size)
        pollsToggleButton.setNotificationCount(meeting.pollsService.getPolls().size)
        meeting.addStageEventListener(meetingStatusListener)
        meeting.addChatEventListener(chatListener)
        meeting.addPollsEventListener(pollListener)
    }

    private fun bindControlBar(uiKitManager: UiKitManager) {
        controlBarView.applyDesignTokens(uiKitManager.designTokens)
    }

    private fun observeViewModels() {
        // A true value resets the poll and then calls togglePollsPanel only if the panel is open.
        // Whether that call closes or reopens the panel depends on raiseHandEnabled.
        viewModel.pollEnded.observe(viewLifecycleOwner) { show: Boolean ->
            if (show) {
                viewModel.resetPoll()
                if (meetingView.pollsPanelOpen) {
                    togglePollsPanel()
                }
            }
        }

        viewModel.micEnabled.observe(viewLifecycleOwner) { audioOn: Boolean ->
            audioToggleButton.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    if (audioOn) R.drawable.ic_meeting_mic_on else R.drawable.ic_meeting_mic_off
                )
            )
        }

        viewModel.cameraEnabled.observe(viewLifecycleOwner) { videoOn: Boolean ->
            videoToggleButton.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    if (videoOn) R.drawable.ic_meeting_video_on else R.drawable.ic_meeting_video_off
                )
            )
        }

        // Any non-null detail auto-opens the polls panel, unless raiseHandEnabled makes
        // togglePollsPanel close it.
        viewModel.pollDetail.observe(viewLifecycleOwner) { detail ->
            if (detail != null) {
                togglePollsPanel(true)
            }
        }

        // The overlay is shown only with a non-empty list. Its touch listener then dismisses the
        // leaderboard on any touch outside it.
        viewModel.leaderBoardDetail.observe(viewLifecycleOwner) { detail ->
            if (detail != null && detail.leaderBoardUsers != null && detail.leaderBoardUsers.isNotEmpty()) {
                showLeaderBoard(detail.leaderBoardUsers)
                transparentView.visibility = View.VISIBLE
            }
        }

        privateChatViewModel.unreadCount.observe(viewLifecycleOwner) { count: Int? ->
            updatePrivateChatBadge(count)
        }

        chatViewModel.unreadCount.observe(viewLifecycleOwner, Observer {  updateCustomChatBadge(it)
        })

        // Only a true value acts. A later false or null leaves raiseHandEnabled set.
        viewModel.groupCallMode.observe(viewLifecycleOwner) { show: Boolean? ->
            if (show != null && show) {
                AnimationUtility.showRaiseHandAnimation(raiseHandButton)
                raiseHandEnabled = true
            }
        }

        // A null value leaves the control row as it is.
        viewModel.submitEnabled.observe(viewLifecycleOwner) { active: Boolean? ->
            if (active != null) {
                clInteractiveMeetingControlButton.visibility =
                    if (active) View.VISIBLE else View.GONE
            }
        }
    }

    private fun updatePrivateChatBadge(count: Int?) {
        if (count != null && count > 0) {
            // The badge is capped at pageSize minus one. Example: with pageSize 20, a count of 5
            // shows "5", and 19 or 25 shows "19+". A null or zero count hides the badge.
            val text = if (count >= privateChatViewModel.pageSize.value - 1) {
                "${privateChatViewModel.pageSize.value - 1}+"
            } else {
                count.toString()
            }
            privateChatMsgCount.text = text
            privateChatMsgCount.visibility = View.VISIBLE
        } else {
            privateChatMsgCount.visibility = View.GONE
        }
    }

    private fun updateCustomChatBadge(count: Int?) {
        if (count != null && count > 0) {
            // This check uses > rather than >=. Example: with messageLimit 20, a count of 19 shows
            // "19" and 20 shows "19+".
            val text = if (count > chatViewModel.messageLimit.value - 1) {
                "${chatViewModel.messageLimit.value - 1}+"
            } else {
                count.toString()
            }
            customChatMessageCount.text = text
            customChatMessageCount.visibility = View.VISIBLE
        } else {
            customChatMessageCount.visibility = View.GONE
        }
    }

    private val chatListener = object : ChatListener {
        // Number of messages already seen while the chat panel was open
        private var count: Int = 0

        // Example: the panel is open with 12 messages, so count becomes 12. After it closes, a
        // list of 15 gives a badge of 3. toggleChatPanel clears the badge but leaves count
        // unchanged.
        override fun showMessages(chatMessages: List<ChatMessage>) {
            super.showMessages(chatMessages)
            if (!meetingView.chatPanelOpen) {
                val newMessages = chatMessages.size - this.count
                chatToggleButton.setNotificationCount(newMessages)
            } else {
                this.count = chatMessages.size
            }
        }
    }

    private val pollListener = object : PollsView {
        // Works the same way as the chat listener. The count property is declared below but is set
        // when the object is created, so it is ready before any callback.
        override fun showPolls(pollMessages: List<Poll>) {
            super.showPolls(pollMessages)
            if (!meetingView.pollsPanelOpen) {
                val newMessages = pollMessages.size - count
                pollsToggleButton.setNotificationCount(newMessages)
            } else {
                count = pollMessages.size
            }
        }

        // Number of polls already seen while the polls panel was open
        private var count: Int = 0
    }
    /**
     * Every call opens the chat panel; nothing here closes it. The flag picks the private chat.
     * The keyboard is hidden first, and the chat badge is then cleared.
     */
    private fun toggleChatPanel(isPrivateChat: Boolean = false) {
        Log.d("ActiveSpeakerFragment", "ChatToggleButtonClicked")
        CommonUtility.hideKeyboard(requireActivity())

        // groupCallMode must hold a value whenever the chat panel is toggled.
        meetingView.openChatPanel(
            childFragmentManager,
            isPrivateChat,
            graphyChatEnabled,
            viewModel.groupCallMode.value!!
        )
        chatToggleButton.setNotificationCount(0)

    }

    /**
     * autoOpen is true only from the pollDetail observer and false from a button click.
     */
    private fun togglePollsPanel(autoOpen: Boolean = false) {
        Log.d("ActiveSpeakerFragment", "PollsToggleButtonClicked")
        CommonUtility.hideKeyboard(requireActivity())

        if (raiseHandEnabled) {
            meetingView.closePollsPanel(childFragmentManager)
        } else {

            meetingView.openPollsPanel(childFragmentManager, autoOpen)
        }

        pollsToggleButton.setNotificationCount(0)
    }

    /**
     * The sheet uses the child fragment manager, so it is tied to this fragment, and it is tagged
     * with the class's simple name.
     */
    private fun openSettings() {

        Log.d("ActiveSpeakerFragment", "SettingsButtonClicked")

        val settingsSheet = SettingsSheetFragment()
        settingsSheet.show(
            childFragmentManager,
            ActiveSpeakerFragment::class.java.getSimpleName()
        )
    }

    private fun bindViews(view: View) {
        // cl_main is looked up in the activity, not in this fragment's view. If the activity
        // lacks it, the !! throws.
        clMain = activity?.findViewById<ConstraintLayout>(R.id.cl_main)!!
        clCustomChatControlBar = view.findViewById(R.id.custom_meeting_controls)
        clInteractiveMeetingControlButton = view.findViewById(R.id.cl_custom_button)
        controlBarView = view.findViewById(R.id.meeting_controls)
        chatToggleButton = view.findViewById(R.id.button_chat_toggle)
        privateChatMsgCount = view.findViewById(R.id.private_chat_message_count)
        customChatMessageCount = view.findViewById(R.id.custom_chat_message_count)
        customGroupChatToggleButton = view.findViewById(R.id.button_custom_chat_toggle)
        customPrivateChatToggleButton = view.findViewById(R.id.button_private_chat)
        pollsToggleButton = view.findViewById(R.id.button_polls_toggle)

        // With this chat on and groupCallMode false, the custom control bar replaces the default
        // chat and polls buttons. pollsToggleButton is repointed to the custom bar's button, so
        // the click listener and badge updates below go to that one. The repointing must stay
        // before the listeners are set.
        if (graphyChatEnabled && !viewModel.groupCallMode.value!!) {
            clCustomChatControlBar.visibility = View.VISIBLE
            pollsToggleButton.visibility = View.GONE
            chatToggleButton.visibility = View.GONE
            pollsToggleButton = view.findViewById(R.id.button_polls_toggle1)
        }

        raiseHandButton = view.findViewById(R.id.button_raise_hand)
        settingsButton = view.findViewById(R.id.button_settings)
        videoToggleButton = view.findViewById(R.id.button_video)
        audioToggleButton = view.findViewById(R.id.button_audio)
        leaveMeetingButton = view.findViewById(R.id.button_leave)
        meetingView = view.findViewById(R.id.meeting_view)
        leaderBoardDialog = view.findViewById(R.id.leaderboardDialog)
        transparentView = view.findViewById(R.id.transparent_overlay)
        staticWatermarkBackground = view.findViewById(R.id.composeViewWatermark)

        // groupCallMode and submitEnabled must both hold values here, or !! throws. The leave
        // button shows only in group-call mode. The icons start from the local participant's
        // current state, and after that only the micEnabled and cameraEnabled observers change
        // them.
        if (viewModel.groupCallMode.value!! || viewModel.submitEnabled.value!!) {
            clInteractiveMeetingControlButton.visibility = View.VISIBLE
            leaveMeetingButton.visibility = if (viewModel.groupCallMode.value!!) View.VISIBLE else View.GONE
            val localParticipant = meeting.selfService

            // With no local participant, the buttons keep the icons set in the layout.
            if (localParticipant != null) {
                videoToggleButton.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (localParticipant.isVideoEnabled()) R.drawable.ic_meeting_video_on else R.drawable.ic_meeting_video_off
                    )
                )
                audioToggleButton.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (localParticipant.isAudioEnabled()) R.drawable.ic_meeting_mic_on else R.drawable.ic_meeting_mic_off
                    )
                )


            }
        }

        // Touching outside the leaderboard closes it together with the overlay
        transparentView.setOnTouchListener { v, event ->
            val outRect = Rect()
            leaderBoardDialog.getGlobalVisibleRect(outRect)
            if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                leaderBoardDialog.visibility = View.GONE
                transparentView.visibility = View.GONE
            }
            // Returning false means this listener does not consume the touch.
            false
        }



        chatToggleButton.setOnClickListener(View.OnClickListener { toggleChatPanel() })
        customGroupChatToggleButton.setOnClickListener(View.OnClickListener { toggleChatPanel() })
        customPrivateChatToggleButton.setOnClickListener(View.OnClickListener { toggleChatPanel(true) })
        // This may be the custom bar's button if bindViews repointed pollsToggleButton above.
        pollsToggleButton.setOnClickListener(View.OnClickListener {
            togglePollsPanel()
        })
        raiseHandButton.setJoinStageClickListener { showDeviceSettingsDialog() }
        settingsButton.setOnClickListener { openSettings() }
        // With no local participant, a tap does nothing.
        videoToggleButton.setOnClickListener{
            val localParticipant = meeting.selfService
            localParticipant?.let { startVideoToggle(it) }
        }
        audioToggleButton.setOnClickListener{
            val localParticipant = meeting.selfService
            localParticipant?.let { toggleMicrophone(it) }
        }
        // Leaving goes through the activity's back handling. If the host is another activity type,
        // nothing happens.
        leaveMeetingButton.setOnClickListener{
            (activity as? DyteMeetingActivity)?.handleBackPress()
        }
    }

    private fun bindTitleView(parentView: View) {
        meetingTitleView = parentView.findViewById(R.id.meeting_title_view)
    }

    /**
     * Unlike the video toggle, this has no guard, so quick taps each send a request. The
     * completion callbacks are empty.
     */
    private fun toggleMicrophone(localParticipant: LocalParticipant) {
        if (localParticipant.isAudioEnabled()) {
            localParticipant.disableAudio {
            }
        } else {
            localParticipant.enableAudio {
            }
        }
    }


    /**
     * The toggle runs in lifecycleScope, so it is tied to the fragment's lifecycle. An exception
     * from the enable or disable call is logged and does not crash. Taps during the toggle and for
     * 300 ms after it are ignored.
     */
    private fun startVideoToggle(localParticipant: LocalParticipant) {
        if (videoToggleInProgress) return
        videoToggleInProgress = true

        lifecycleScope.launch {
            try {
                if (localParticipant.isVideoEnabled()) {

                    localParticipant.disableVideo {

                    }
                } else {
                    localParticipant.enableVideo {

                    }
                }
            } catch (e: Exception) {
                Log.e("VideoToggle", "Error: ${e.message}")
            } finally {
                delay(300)
                videoToggleInProgress = false
            }
        }
    }


    /**
     * A new dialog is built on each call. The stage listener and the raise-hand join action both
     * use it.
     */
    private fun showDeviceSettingsDialog() {
        val uiKitManager = ChatRegistry.uiKitManager
        val dialog = JoinStageDialog(requireContext(), uiKitManager.designTokens)
        dialog.show()
        // The meeting is bound after show, once the dialog's views exist.
        dialog.bindMeeting(meeting)
    }




    /**
     * Set in bindViews. Its touch-outside dismissal is handled by the transparentView listener.
     */
    private lateinit var leaderBoardDialog: ComposeView
    private lateinit var leaderBoardViewModel: LeaderBoardViewModel

    /**
     * Example: an event of "LIVE_CLASS_LEADERBOARD" uses the class-leaderboard title, and any
     * other event uses the poll title. hasMore is passed as isTop50. Each call replaces the
     * composition. The Close action hides both the dialog and the overlay. Page changes go to the
     * view model, and its page flow feeds them back into the content.
     */
    private fun showLeaderBoard(items: List<UserSession>?) {
        leaderBoardViewModel = ViewModelProvider(requireActivity())[LeaderBoardViewModel::class.java]
        // The observer calling this has already checked that leaderBoardDetail holds a value.
        leaderBoardViewModel.setEvent(viewModel.leaderBoardDetail.value!!.event)
        val title =
            if (viewModel.leaderBoardDetail.value!!.event == "LIVE_CLASS_LEADERBOARD") resources.getString(
                R.string.class_leaderboard
            ) else resources.getString(R.string.poll_leaderboard)
        val hasMore = viewModel.leaderBoardDetail.value!!.hasMore
        leaderBoardViewModel.setItems(items)
        leaderBoardDialog.visibility = View.VISIBLE
        leaderBoardDialog.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        leaderBoardDialog.setContent {
            val openDialog = rememberSaveable { mutableStateOf(true) }
            val onClose = {
                openDialog.value = !openDialog.value
                leaderBoardDialog.visibility = View.GONE
                transparentView.visibility = View.GONE
            }
            val leaderBoardItems by leaderBoardViewModel.items.collectAsStateWithLifecycle()
            val page by leaderBoardViewModel.page.collectAsStateWithLifecycle()
            val pagerState = rememberPagerState { leaderBoardViewModel.getPageCount() }
            MaterialTheme {
                LeaderboardContent(
                    modifier = Modifier,
                    leaderBoardTileDataList = leaderBoardItems,
                    title = title,
                    isTop50 = hasMore,
                    onClosePress = onClose,
                    page = page,
                    pagerState = pagerState,
                    onNavigateToPage = { newPage: Int ->
                        leaderBoardViewModel.setPage(newPage)
                    }
                )
            }
        }
    }

    /**
     * A phone value longer than four characters gives the identifier, two spaces, then the phone.
     * A shorter or empty value gives only the identifier. The timer-driven mark differs, showing
     * the phone whenever it is non-empty.
     */
    @Composable
    private fun renderWatermarkText() {
        val mobileNumber = mPrefs.getUserField("phone")
        val markText: String =
            if (mobileNumber.length > 4) mPrefs.getUserIdentifier() + "  " + mPrefs.getUserField("phone") else mPrefs.getUserIdentifier()
        tiledWatermark(markText)
    }



    /**
     * Set in bindViews, and used only when the static watermark mode is on.
     */
    private lateinit var staticWatermarkBackground: ComposeView





}
