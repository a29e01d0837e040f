/*
 * Renders an in-person meeting screen in Jetpack Compose from state that a controller exposes as
 * StateFlows: the message transcript, the top bar topic and status, one of several bottom bar
 * variants, the loading and edit-topic dialogs, and an overflow menu. Each piece of UI reads its
 * flow with collectAsState, so the screen recomposes whenever the controller emits. User actions
 * go straight back to controller methods. The page tells the controller when it is attached and
 * detached, and starts coroutine routines in the activity's lifecycleScope. Permission and
 * activity results pass through the controller before any base handling.
 */
package us.zoom.meeting.inperson.page

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.meeting.inperson.controller.ZmPersonalMeetingPageController
import us.zoom.meeting.inperson.data.ZmTitleBarItem
import us.zoom.meeting.inperson.ui.ZmComposeableAlertDialog
import us.zoom.meeting.inperson.ui.DefaultBottomBar
import us.zoom.meeting.inperson.ui.ZmMiniBottomBar
import us.zoom.meeting.inperson.ui.RecordingControlBar
import us.zoom.meeting.inperson.ui.TopBar
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.prism.compose.theme.LocalZMPrismColors as ZmPrismThemeColors
import us.zoom.prism.compose.widgets.menu.ZMMenu
import us.zoom.prism.compose.widgets.textfield.TextFieldState
import us.zoom.proguard.BottomControlbarItem
import us.zoom.proguard.PageHost as ZmComposePageHost
import us.zoom.proguard.DebugLog as ZmLogger
import us.zoom.proguard.ZmChatMessage as ZmMessage

/**
 * The same controller, host and parent are passed to ZmAbsComposePage, so the base page and this
 * page share one controller instance.
 */
class ZmPersonalMeetingPage(
    private val controller: ZmPersonalMeetingPageController,
    private val host: ZmComposePageHost,
    private val parentPage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, parentPage) {
    /**
     * These helpers take the page or the state holder as an explicit argument instead of reading
     * instance fields.
     */
    companion object {
        private const val LOG_TAG = "ZmPersonalMeetingPage"

        /** Runs an action that a collector hands the page. */
        internal fun invokeOnAddToScreen(page: ZmPersonalMeetingPage, action: () -> Unit) {
            ZmLogger.d(LOG_TAG, "invokeOnAddToScreen: page=$page")
            // The action runs at once on the calling thread, after the log line and before this
            // function returns.
            action()
        }

        internal fun readTopicStatic(name: MutableState<String>): String = name.value

        /**
         * Any composable that reads this MutableState recomposes after this write.
         */
        internal fun setTopicStatic(name: MutableState<String>, value: String) {
            name.value = value
        }
    }

    internal fun onBack() {
        // With no attached activity the back action does nothing, because exitPage needs the
        // activity.
        host.attachedActivity?.let { activity ->
            controller.exitPage(activity, false)
        }
    }

    internal fun onMore() {
        // The menu's open state comes back to the UI through controller.menuExpanded, which
        // MainPage collects.
        controller.openMoreMenu()
    }

    /**
     * Passed to ZMMenu in MainPage together with the expanded flag, so closing the menu also goes
     * through the controller.
     */
    private fun onSecondaryAction() {
        controller.dismissMenu()
    }

    fun getController(): ZmPersonalMeetingPageController {
        return controller
    }

    fun getHost(): ZmComposePageHost = host

    /** A tap on the transcript closes the menu. */
    internal fun onContentClicked() {
        controller.dismissMenu()
    }

    /**
     * Routes a drag on the default bottom bar to the controller's recording-controls toggle.
     */
    internal fun onDefaultBottomBarDrag() {
        toggleRecordingControls()
    }

    override fun onAddToScreen() {
        // The base attach logic runs first, before any routine here starts.
        super.onAddToScreen()
        // Defers the controller's attach notification until the page is started. The activity is
        // looked up again at that point, so it is skipped if the activity has gone.
        runWhenStarted {
            host.attachedActivity?.let {
                getController().onPageAttached(it)
            }
        }
        host.attachedActivity?.let { activity ->
            activity.lifecycleScope.launch {
                // repeatOnLifecycle restarts the share routine each time the activity reaches
                // CREATED and cancels it when the activity falls below that state. The activity is
                // read again inside the coroutine, so a null host activity means the routine never
                // starts.
                host.attachedActivity?.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    OnAddToScreenShareRoutine(this@ZmPersonalMeetingPage, activity)()
                }
            }
        }
        host.attachedActivity?.let { activity ->
            activity.lifecycleScope.launch {
                // Unlike the share routine, the flag routine runs once. It stops only when the
                // activity's lifecycleScope is cancelled.
                OnAddToScreenFlagRoutine(this@ZmPersonalMeetingPage)()
            }
        }
    }

    override fun onRemoveFromScreen() {
        super.onRemoveFromScreen()
        // Mirrors onPageAttached. Without an attached activity the controller gets no detach call.
        host.attachedActivity?.let {
            controller.onPageDetached(it)
        }
    }

    @Composable
    override fun MainPage() {
        super.MainPage()
        // Collecting the message flow here makes the whole MainPage recompose on every new message
        // list. The size is logged on each pass.
        val messages = controller.messages.collectAsState()
        val messagesSize = messages.value.size
        ZmLogger.d(
            LOG_TAG,
            "MainPage: controller = $controller, messages.size = $messagesSize"
        )
        // Remembered at this level so the scroll position and scope survive recomposition and are
        // handed down to the scaffold content.
        val listState = rememberLazyListState()
        val coroutineScope = rememberCoroutineScope()
        ZMPrismTheme(ZMPrismThemeFlavor.DefaultFlavor) {
            renderLoadingUI()
            renderEditTopicDialog()
            CustomerScaffold(messages.value, listState, coroutineScope)
            val showEndMeetingDialog = controller.showEndMeetingDialog.collectAsState()
            // The effect is keyed on the dialog flag, so each change cancels the running effect
            // and launches a new one with the latest value.
            LaunchedEffect(showEndMeetingDialog.value) {
                MainPageEndMeetingEffect(this@ZmPersonalMeetingPage, showEndMeetingDialog)()
            }
            val menuExpanded = controller.menuExpanded.collectAsState()
            // The fixed 48dp-high box with 50dp vertical and 16dp horizontal padding anchors the
            // menu near the top-end corner, below the bar area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .wrapContentSize(Alignment.TopEnd)
                    .padding(horizontal = 16.dp, vertical = 50.dp)
            ) {
                ZMMenu(
                    Modifier.wrapContentSize(Alignment.TopEnd),
                    menuExpanded.value,
                    { onSecondaryAction() },
                ) {
                    MainPageMenuContent(this@ZmPersonalMeetingPage)(this)
                }
            }
        }
    }

    @Composable
    private fun CustomerScaffold(
        messages: List<ZmMessage>,
        listState: LazyListState,
        coroutineScope: CoroutineScope,
    ) {
        // The background is drawn on this box, and the Scaffold container is transparent so that
        // colour shows through.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ZmPrismThemeColors.current.background)
        ) {
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                topBar = { topBar() },
                bottomBar = { renderBottomBtns() },
                containerColor = Color.Transparent,
            ) { paddingValues ->
                CustomerScaffoldContent(messages, listState, coroutineScope, this@ZmPersonalMeetingPage)(paddingValues)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The controller returns true when it consumed the result. Only unconsumed results reach
        // the base page.
        if (!controller.handleRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results arrive at the controller only while an activity is attached. resultCode is not
        // passed on.
        host.attachedActivity?.let { activity ->
            controller.handleActivityResult(activity, requestCode, data)
        }
    }

    @Composable
    private fun renderLoadingUI() {
        val isLoading = controller.loadingState.collectAsState()
        // The dialog appears only while loading is true and an activity is attached. Its empty
        // onDismissRequest means back presses and outside taps leave it open.
        if (host.attachedActivity != null && isLoading.value) {
            Dialog(onDismissRequest = {}) {
                CircularProgressIndicator()
            }
        }
    }

    @Composable
    private fun renderBottomBtns() {
        // EmptyItem and any other subtype render nothing, so the Scaffold's bottom slot stays
        // empty.
        when (val bottomBar = controller.bottomBarItem.collectAsState().value) {
            is BottomControlbarItem.DefaultBottomItem -> {
                showDefaultBottomUI(bottomBar)
            }

            is BottomControlbarItem.MiniItem -> {
                showMiniBottomUI(bottomBar)
            }

            is BottomControlbarItem.RecordingItem -> {
                showRecordingBottomUI(bottomBar)
            }

            is BottomControlbarItem.EmptyItem -> {
            }

            else -> {
            }
        }
    }

    @Composable
    private fun topBar() {
        val status = controller.statusItems.collectAsState()
        ZmLogger.d(LOG_TAG, "topBar: statusItem ${status.value}")
        val showStatus = controller.statusBarVisible.collectAsState()
        val topic = controller.meetingTopic.collectAsState()
        ZmLogger.d(LOG_TAG, "TopBar: topic = ${topic.value}")
        // The status items go to TopBar only while statusBarVisible is true. Otherwise TopBar
        // receives null.
        TopBar(
            Modifier,
            ZmTitleBarItem(
                topic.value,
                TopBarBackClick(this),
                TopBarMoreClick(this),
            ),
            if (showStatus.value)
                status.value
            else null,
        )
    }

    @Composable
    private fun renderEditTopicDialog() {
        val isEditTopicShowing = controller.editTopicDialogVisible.collectAsState()
        // When the dialog is hidden, or the editable topic is null or empty, nothing below is
        // composed.
        if (!isEditTopicShowing.value) {
            return
        }
        val editableTopic = controller.editableTopic
        if (editableTopic.isNullOrEmpty()) {
            return
        }
        // The remembered state keeps the user's edits across recompositions. Because of the early
        // returns, it leaves composition whenever the dialog is hidden, so the next showing starts
        // again from editableTopic.
        val currentTopic = remember { mutableStateOf(editableTopic) }
        val keyboardController = LocalSoftwareKeyboardController.current
        // The field style follows the text: clearing "Weekly sync" to "" switches it to Focused,
        // and typing any character switches it back to Hovered.
        val state =
            if (currentTopic.value.isEmpty()) {
                TextFieldState.Focused
            } else {
                TextFieldState.Hovered
            }
        ZmComposeableAlertDialog(
            { Text(stringResource(us.zoom.videomeetings.R.string.zm_view_change_meeting_topic_title)) },
            { ShowEditMeetingTopicDlgContent(keyboardController, currentTopic)() },
            {
                TextButton(
                    onClick = ShowEditMeetingTopicDlgConfirm(this),
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = ZmPrismThemeColors.current.actionText
                    ),
                ) {
                    Text(stringResource(us.zoom.videomeetings.R.string.zm_btn_cancel))
                }
            },
            {
                TextButton(
                    onClick = ShowEditMeetingTopicDlgDone(this, currentTopic),
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = ZmPrismThemeColors.current.actionText
                    ),
                ) {
                    Text(stringResource(us.zoom.videomeetings.R.string.zm_btn_done))
                }
            },
            ShowEditMeetingTopicDlgDismiss,
        )
    }

    @Composable
    private fun showRecordingBottomUI(bottomBar: BottomControlbarItem.RecordingItem) {
        // Shows the item's recordingData in the control bar with 8dp of vertical padding.
        RecordingControlBar(
            Modifier.padding(vertical = 8.dp),
            bottomBar.recordingData,
        )
    }

    @Composable
    private fun showMiniBottomUI(bottomBar: BottomControlbarItem.MiniItem) {
        // These three flows are collected inside this bar rather than in MainPage, so their
        // emissions recompose this bar's scope instead of the whole page.
        val elapsedTime = controller.elapsedTime.collectAsState()
        val audioLevels = controller.audioLevels.collectAsState()
        val recordingActive = controller.recordingActive.collectAsState()
        ZmMiniBottomBar(
            bottomBar,
            elapsedTime.value,
            audioLevels.value,
            recordingActive.value,
        )
    }

    @Composable
    private fun showDefaultBottomUI(bottomBar: BottomControlbarItem.DefaultBottomItem) {
        // Reads the same three flows as the mini bar. A drag on this bar reaches
        // toggleRecordingControls through DefaultBottomUIDragClick.
        val elapsedTime = controller.elapsedTime.collectAsState()
        val audioLevels = controller.audioLevels.collectAsState()
        val recordingActive = controller.recordingActive.collectAsState()
        DefaultBottomBar(
            bottomBar,
            elapsedTime.value,
            recordingActive.value,
            audioLevels.value,
            recordingActive.value,
            DefaultBottomUIDragClick(this),
        )
    }

    private fun toggleRecordingControls() {
        ZmLogger.e(LOG_TAG, "onMore: ")
        // Delegates the toggle to the controller. The bottom bar shown next depends on what
        // controller.bottomBarItem emits afterwards.
        controller.toggleRecordingControls()
    }
}
