/*
 * Hosts a meeting screen: the activity inflates one layout, looks up its loader, error, fragment
 * and waiting-room views, then drives them from a MeetingRoomViewModel. Each MeetingState that
 * viewModel.state emits is routed through handleViewState to one show method. That method toggles
 * view visibility and, for setup, group call or webinar, puts a fragment into fragmentContainer.
 * Other streams from the view model show chat messages, the reconnecting progress bar and the
 * stage-join dialog. Back presses and terminal states release or leave the shared
 * viewModel.meeting before finishing.
 */
package com.mireto.realtimekit.ui.screens

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.mireto.realtimekit.ui.screens.MeetingRoomViewModel.MeetingState
import com.mireto.realtimekit.ui.view.RtkErrorView
import com.mireto.realtimekit.ui.view.RtkLoaderView
import app.meeting.ui.JoinWebinarStageDialog
import app.meeting.ui.LeaveCallDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.setup.SetupFragment
import app.uikit.ChatRegistry
import uikit.R
import app.uikit.ThemeProvider
import utils.AttributeReader.hide
import utils.AttributeReader.show
import utils.Dimens
import webinar.WebinarFragment

internal class RtkMeetingActivity : AppCompatActivity() {

    private lateinit var loaderView: RtkLoaderView
    private lateinit var errorView: RtkErrorView
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var waitListContainer: View
    private lateinit var waitingContainer: View
    private lateinit var rejectedContainer: View
    private lateinit var exitButton: View
    private lateinit var meetingRoomProgressBar: ProgressBar
    private lateinit var viewModel: MeetingRoomViewModel

    /**
     * Enabled from construction, so it intercepts every back press. In GroupCall, Webinar,
     * Livestream and AudioRoom the user confirms through LeaveCallDialog. Every other state,
     * including a null value before the first emission, releases the meeting and finishes whether
     * the release succeeds or fails.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            when (viewModel.state.value) {
                MeetingState.GroupCall,
                MeetingState.Webinar,
                MeetingState.Livestream,
                MeetingState.AudioRoom -> {
                    LeaveCallDialog(this@RtkMeetingActivity, viewModel.meeting).show()
                }

                MeetingState.Setup -> {
                    viewModel.meeting.release(
                        onSuccess = {
                            finish()
                        },
                        onFailure = {
                            finish()
                        }
                    )
                }

                else -> {
                    viewModel.meeting.release(
                        onSuccess = {
                            finish()
                        },
                        onFailure = {
                            finish()
                        }
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_room)
        // Pads the root view by the system bar insets so content stays clear of the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootview_meeting)) { view, insets ->
            applySystemBarPadding(view, insets)
        }
        // Registered with this activity as lifecycle owner, so the callback is only active while
        // the activity is at least started.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        loaderView = findViewById(R.id.clLoader)
        errorView = findViewById(R.id.clError)
        fragmentContainer = findViewById(R.id.fragmentContainer)
        waitListContainer = findViewById(R.id.clWaitListContainer)
        waitingContainer = findViewById(R.id.clWaitingContainer)
        rejectedContainer = findViewById(R.id.clRejectedContainer)
        exitButton = findViewById(R.id.btnExit)
        meetingRoomProgressBar = findViewById(R.id.progressbar_meeting_room)
        // Tints the reconnect spinner with the theme's brand colour.
        meetingRoomProgressBar.indeterminateTintList =
            ColorStateList.valueOf(ThemeProvider.designTokens.colors.brand)
        viewModel = ViewModelProvider(this)[MeetingRoomViewModel::class.java]
        // Observed with this activity as owner, so state changes reach handleViewState only while
        // the activity is started, and the latest value is delivered again after recreation.
        viewModel.state.observe(this) { state: MeetingState ->
            handleViewState(state)
        }
        // The collector runs in lifecycleScope, so it is cancelled when the activity is destroyed;
        // each message is shown anchored to fragmentContainer.
        lifecycleScope.launch {
            viewModel.chatEvents.collectLatest { message ->
                Dimens.showMessage(this@RtkMeetingActivity, fragmentContainer, message)
            }
        }
        viewModel.reconnectingLive.observe(this) { visible ->
            setProgressVisible(visible)
        }
        // Only a true value opens the dialog; a false value does nothing and does not close a
        // dialog that is already open.
        viewModel.showStagePrompt.observe(this) { showDialog ->
            showConfirmDialog(showDialog)
        }
        // Started last, once every observer and the chat collector are in place.
        viewModel.start()
    }

    /**
     * Returns the incoming insets unchanged through also, after applying them as padding.
     */
    private fun applySystemBarPadding(view: View, insets: WindowInsetsCompat) = insets.also {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            systemBars.left,
            systemBars.top,
            systemBars.right,
            systemBars.bottom
        )
    }

    /**
     * Maps each MeetingState to one screen. Removed and Ended release the meeting before
     * finishing, Left finishes without a release, and None and Livestream leave the screen as it
     * is.
     */
    private fun handleViewState(state: MeetingState) {
        when (state) {
            is MeetingState.ErrorState -> {
                showError(state.errorMessage)
            }

            MeetingState.GroupCall,
            MeetingState.AudioRoom -> {
                showGroupCall()
            }

            MeetingState.Loading -> {
                showLoader()
            }

            MeetingState.Setup -> {
                showMeeting()
            }

            MeetingState.WaitingRoom -> {
                showWaiting()
            }

            MeetingState.WaitingRoomEntryRejected -> {
                showRejected()
            }

            MeetingState.Removed,
            MeetingState.Ended -> {
                viewModel.meeting.release(
                    onSuccess = {
                        finish()
                    },
                    onFailure = {
                        finish()
                    }
                )
            }

            MeetingState.Left -> {
                finish()
            }

            MeetingState.Webinar -> {
                showWebinar()
            }

            MeetingState.None,
            MeetingState.Livestream -> {
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    private fun setProgressVisible(status: Boolean) {
        meetingRoomProgressBar.visibility = if (status) View.VISIBLE else View.GONE
    }

    /**
     * Each true emission builds a new dialog; the meeting is bound right after show().
     */
    private fun showConfirmDialog(showDialog: Boolean) {
        if (showDialog) {
            val joinWebinarStageDialog = JoinWebinarStageDialog(this)
            joinWebinarStageDialog.show()
            joinWebinarStageDialog.bindMeeting(viewModel.meeting)
        }
    }

    /**
     * Hides call content and loader, then hands finish to the error view as its callback, so that
     * callback closes the activity.
     */
    private fun showError(message: String) {
        hide(fragmentContainer)
        hide(loaderView)
        show(errorView)
        errorView.showError(message) {
            finish()
        }
    }

    /**
     * Clears the content, error and waiting panels before the loader is shown, so only the loader
     * remains visible among them.
     */
    private fun showLoader() {
        hide(fragmentContainer)
        hide(errorView)
        hide(waitListContainer)
        hide(waitingContainer)
        show(loaderView)
    }

    /**
     * replace removes whatever fragment the container holds, such as the setup fragment, before
     * adding the new one under its tag. The commit is asynchronous, so the fragment appears once
     * the transaction runs.
     */
    private fun showGroupCall() {
        hide(loaderView)
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragmentContainer,
                WebinarFragment(),
                "RtkGroupCallFragment",
            )
            .commit()
        hide(waitListContainer)
        show(fragmentContainer)
    }

    /**
     * Uses add, so the setup fragment is placed on top of any fragment already in the container; a
     * later replace from showGroupCall or showWebinar removes it.
     */
    private fun showMeeting() {
        hide(loaderView)
        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.fragmentContainer,
                SetupFragment(),
                "RtkMeetingActivity",
            )
            .commit()
        show(fragmentContainer)
    }

    /**
     * The rejected panel sits inside waitListContainer beside the waiting panel, so only the inner
     * containers swap. Exit starts leaveRoom with empty callbacks and finishes at once without
     * waiting for the result.
     */
    private fun showRejected() {
        hide(loaderView)
        hide(errorView)
        hide(fragmentContainer)
        show(waitListContainer)
        hide(waitingContainer)
        show(rejectedContainer)
        exitButton.setOnClickListener {
            viewModel.meeting.leaveRoom(onSuccess = {}, onFailure = {})
            finish()
        }
    }

    /**
     * Shows waitListContainer with its waiting panel and hides the rejected one, the reverse of
     * showRejected.
     */
    private fun showWaiting() {
        hide(loaderView)
        hide(errorView)
        hide(fragmentContainer)
        show(waitListContainer)
        show(waitingContainer)
        hide(rejectedContainer)
    }

    /**
     * Same steps as showGroupCall, with a different fragment tag, so switching between these
     * states replaces one fragment with the other.
     */
    private fun showWebinar() {
        hide(loaderView)
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragmentContainer,
                WebinarFragment(),
                "RtkWebinarFragment",
            )
            .commit()
        hide(waitListContainer)
        show(fragmentContainer)
    }

    override fun onDestroy() {
        super.onDestroy()
        val items = ChatRegistry.uiKitManager.items
        if (items.size > 0) {
            throw NullPointerException()
        }
    }

    override fun onPause() {
        super.onPause()
        val items = ChatRegistry.uiKitManager.items
        if (items.size > 0) {
            throw NullPointerException()
        }
    }

    override fun onResume() {
        super.onResume()

        val items = ChatRegistry.uiKitManager.items
        if (items.size > 0) {
            throw NullPointerException()
        }
    }
}
