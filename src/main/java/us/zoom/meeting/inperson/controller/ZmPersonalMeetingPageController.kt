package us.zoom.meeting.inperson.controller

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController
import us.zoom.meeting.inperson.data.ZmStatusBarItem
import us.zoom.meeting.inperson.data.ZmToolbarBtnItem
import us.zoom.meeting.inperson.ui.ZmFloatingWaveView
import us.zoom.proguard.BottomControlbarItem
import us.zoom.proguard.DebugLog
import us.zoom.proguard.PersonalMeetingSdk
import us.zoom.proguard.PersonalMeetingSdk.Recording
import us.zoom.proguard.RecordingControlState
import us.zoom.proguard.ZmChatMessage
import us.zoom.proguard.ZmShareInfo
import us.zoom.videomeetings.R

/**
 * Controller of the in-person meeting page over the native meeting core: the topic and its editing,
 * the live transcript, the recording (which needs the microphone) and its bars, the end of the
 * meeting, the share to a room's screen, and the floating window shown while the page is left.
 */
class ZmPersonalMeetingPageController(
    override val context: Context,
    private val sdk: PersonalMeetingSdk,
) : ZmAbsComposePageController() {

    /** What the floating window shows: title, time, waveform and its one button. */
    data class FloatingUiState(
        val title: String,
        val time: Long,
        val waveAmplitudes: List<Int>,
        val waveSpeed: Float,
        val button: ZmStatusBarItem,
        val accessibilityLabelRes: Int,
    )

    companion object {
        private const val TAG = "ZmPersonalMeetingPageController"
        const val REQUEST_RECORD_AUDIO = 1031
    }

    private val _menuExpanded = MutableStateFlow(false)
    private val _editTopicDialogVisible = MutableStateFlow(false)
    private val _endMeetingAsked = MutableStateFlow(false)
    private val _loading = MutableStateFlow(false)
    private val _elapsed = MutableStateFlow(sdk.elapsedSeconds())
    private val expanded = MutableStateFlow(false)
    private var hostActivityClass: Class<out FragmentActivity>? = null
    private var floatingView: ZmFloatingWaveView? = null

    val meetingTopic: StateFlow<String> = sdk.topic
    val menuExpanded: StateFlow<Boolean> = _menuExpanded.asStateFlow()
    val editTopicDialogVisible: StateFlow<Boolean> = _editTopicDialogVisible.asStateFlow()
    val loadingState: StateFlow<Boolean> = _loading.asStateFlow()
    val elapsedTime: StateFlow<Long> = _elapsed.asStateFlow()

    /** True while the end-meeting confirmation is asked for; each change runs the page's effect again. */
    val showEndMeetingDialog: StateFlow<Boolean> = _endMeetingAsked.asStateFlow()

    /** The topic that the edit dialog starts from, while it shows. */
    val editableTopic: String?
        get() = if (_editTopicDialogVisible.value) sdk.topic.value else null

    /** The transcript: each speaker's tag before their lines. */
    val messages: StateFlow<List<ZmChatMessage>> = sdk.transcript.map(::messagesOf)
        .stateIn(clearScope, SharingStarted.Eagerly, messagesOf(sdk.transcript.value))

    /** The recent audio levels that the bar's waveform draws. */
    val audioLevels: StateFlow<List<Int>> = sdk.audioLevels

    /** Whether recording runs, which opens the bar's waveform row. */
    val recordingActive: StateFlow<Boolean> = sdk.recording.map { it == Recording.RECORDING }
        .stateIn(clearScope, SharingStarted.Eagerly, sdk.recording.value == Recording.RECORDING)

    val statusItems: StateFlow<List<ZmStatusBarItem>> = combine(sdk.recording, sdk.sharing, ::statusOf)
        .stateIn(clearScope, SharingStarted.Eagerly, statusOf(sdk.recording.value, sdk.sharing.value))

    val statusBarVisible: StateFlow<Boolean> = statusItems.map { it.isNotEmpty() }
        .stateIn(clearScope, SharingStarted.Eagerly, statusItems.value.isNotEmpty())

    val bottomBarItem: StateFlow<BottomControlbarItem> = combine(sdk.recording, sdk.ended, expanded, ::bottomBarOf)
        .stateIn(clearScope, SharingStarted.Eagerly, bottomBarOf(sdk.recording.value, sdk.ended.value, false))

    private fun messagesOf(lines: List<PersonalMeetingSdk.TranscriptLine>): List<ZmChatMessage> {
        val out = mutableListOf<ZmChatMessage>()
        lines.forEachIndexed { i, line ->
            if (i == 0 || lines[i - 1].speaker != line.speaker) out += ZmChatMessage.Speaker(line.speaker)
            out += ZmChatMessage.Content(line.text, "")
        }
        return out
    }

    private fun statusOf(recording: Recording, sharing: Boolean): List<ZmStatusBarItem> = buildList {
        if (recording == Recording.RECORDING || recording == Recording.PAUSED) {
            add(ZmStatusBarItem(R.drawable.zm_ic_status_rec_stopped_vector, R.string.zm_record_status_recording) {})
            add(ZmStatusBarItem(R.drawable.zm_ic_status_aic_vector, R.string.zm_ai_companion_576027) {})
        }
        if (sharing) add(ZmStatusBarItem(R.drawable.zm_ic_toolbar_share_screen_off, R.string.zm_btn_share_screen_96775) {})
    }

    /** The record button: start (asking for the microphone first), pause or resume. */
    private fun recordButton(recording: Recording): ZmToolbarBtnItem = when (recording) {
        Recording.RECORDING -> ZmToolbarBtnItem(R.drawable.zm_ic_pause_vector, R.string.zm_record_btn_pause, true, R.string.zm_record_btn_pause) { sdk.pauseRecording() }
        Recording.PAUSED -> ZmToolbarBtnItem(R.drawable.zm_ic_btn_start_vector, R.string.zm_record_btn_resume, true, R.string.zm_record_btn_resume) { sdk.resumeRecording() }
        else -> ZmToolbarBtnItem(R.drawable.zm_ic_btn_start_vector, R.string.zm_record_btn_start_record, true, R.string.zm_record_btn_start_record) { startRecording() }
    }

    private fun bottomBarOf(recording: Recording, ended: Boolean, open: Boolean): BottomControlbarItem = when {
        ended -> BottomControlbarItem.EmptyItem
        open -> BottomControlbarItem.RecordingItem(
            RecordingControlState(
                paused = recording == Recording.PAUSED,
                recording = recording == Recording.RECORDING || recording == Recording.PAUSED,
                onResume = { sdk.resumeRecording(); expanded.value = false },
                onPause = { sdk.pauseRecording(); expanded.value = false },
                onStop = { sdk.stopRecording(); expanded.value = false },
                onStart = { startRecording(); expanded.value = false },
            ),
        )
        else -> BottomControlbarItem.DefaultBottomItem(
            true,
            recordButton(recording),
            ZmToolbarBtnItem(R.drawable.zm_ic_done_vector, R.string.zm_btn_end_meeting, true, R.string.zm_btn_end_meeting) {
                _endMeetingAsked.value = true
            },
        )
    }

    private var pendingActivity: FragmentActivity? = null

    /** Recording needs the microphone: without the permission it is asked for, and recording starts once granted. */
    private fun startRecording() {
        val activity = pendingActivity
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            sdk.startRecording()
        } else {
            activity?.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        clearScope.launch {
            while (true) {
                _elapsed.value = sdk.elapsedSeconds()
                delay(1000)
            }
        }
    }

    fun onPageAttached(activity: FragmentActivity) {
        pendingActivity = activity
        hostActivityClass = activity.javaClass
        floatingView?.release()
        floatingView = null
    }

    fun onPageDetached(activity: FragmentActivity) {
        if (pendingActivity === activity) pendingActivity = null
    }

    /** Returns whether the result was this controller's request (the microphone for recording). */
    fun handleRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        if (requestCode != REQUEST_RECORD_AUDIO) return false
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) sdk.startRecording()
        return true
    }

    fun handleActivityResult(activity: FragmentActivity, requestCode: Int, data: Intent?) {
        DebugLog.d(TAG, "handleActivityResult: requestCode=$requestCode from ${activity.javaClass.simpleName}")
    }

    fun openMoreMenu() {
        _menuExpanded.value = true
    }

    fun dismissMenu() {
        _menuExpanded.value = false
    }

    /** The menu's edit-title item: the menu closes and the topic dialog opens. */
    fun editMeetingTitle() {
        _menuExpanded.value = false
        _editTopicDialogVisible.value = true
    }

    fun dismissEditTopicDialog() {
        _editTopicDialogVisible.value = false
    }

    fun updateMeetingTopic(topic: String) {
        sdk.setTopic(topic)
    }

    /** The bottom bar was dragged: the recording's own controls open, or close again. */
    fun toggleRecordingControls() {
        expanded.value = !expanded.value
    }

    fun endMeeting() {
        _endMeetingAsked.value = false
        sdk.end()
    }

    fun cancelEndMeeting() {
        _endMeetingAsked.value = false
    }

    /** True once the meeting has ended, and the page closes. */
    fun meetingEnded(): Flow<Boolean> = sdk.ended

    /** The room screens' requests to show this meeting. */
    fun shareInfoFlow(): Flow<ZmShareInfo> = sdk.addToScreenRequests.map { ZmShareInfo(it.meetingId, it.leaveToken) }

    fun startShare(activity: FragmentActivity, meetingId: String?, leaveToken: String?) {
        _loading.value = true
        val started = sdk.startShare(meetingId, leaveToken)
        _loading.value = false
        DebugLog.d(TAG, "startShare from ${activity.javaClass.simpleName}: started=$started")
    }

    /**
     * Leaves the page: with endMeeting the meeting ends; else it goes on, shown in a floating
     * window where the app may draw over others.
     */
    fun exitPage(activity: FragmentActivity, endMeeting: Boolean) {
        if (endMeeting) {
            sdk.end()
        } else if (!sdk.ended.value && Settings.canDrawOverlays(context)) {
            floatingView = ZmFloatingWaveView(context, this).apply {
                initialize()
                showView()
            }
        }
        activity.finish()
    }

    private val floatingUiState: StateFlow<FloatingUiState> by lazy {
        combine(sdk.topic, _elapsed, sdk.audioLevels, sdk.recording, ::floatingStateOf)
            .stateIn(clearScope, SharingStarted.Eagerly, floatingStateOf(sdk.topic.value, _elapsed.value, sdk.audioLevels.value, sdk.recording.value))
    }

    /** The floating window's state. */
    fun floatingWindowState(): StateFlow<FloatingUiState> = floatingUiState

    private fun floatingStateOf(topic: String, time: Long, levels: List<Int>, recording: Recording): FloatingUiState {
        val button = recordButton(recording)
        return FloatingUiState(
            topic, time, levels, if (recording == Recording.RECORDING) 1f else 0f,
            ZmStatusBarItem(button.iconResId, button.contentDescriptionResId, button.onClick),
            R.string.zm_accessibility_text_f2f_meeting_pip_801548,
        )
    }

    /** Whether recording runs, for the floating window's record icon. */
    fun recordingState(): StateFlow<Boolean> = recordingActive

    /** A tap on the floating window: it closes and the meeting's page opens again. */
    fun onFloatingWindowTap() {
        floatingView?.release()
        floatingView = null
        hostActivityClass?.let { context.startActivity(Intent(context, it).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}
