/*
 * Shows a confirmation dialog for joining the stage after the local participant has been accepted.
 * onCreate finds the views, wires the cancel button and applies the optional tokens. bindMeeting
 * then links the tile and toggles to the meeting, registers the stage listener and wires the
 * confirm button. The listener closes the dialog when an accepted status drops back, and detaching
 * from the window unregisters it and forgets the meeting.
 */
package ui.meeting

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import app.participant.RealtimeKitMeeting
import app.stage.StageListener
import app.stage.StageStatus
import AppResources.IdRes
import AppResources.LayoutRes
import tokens.DesignTokens
import com.mireto.realtimekit.ui.view.button.RtkButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkCameraToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkMicToggleButton
import com.mireto.realtimekit.ui.view.participanttile.RtkParticipantTileView
import com.galridex.reader.utility.LoaderUtility
import com.galridex.reader.utility.DeviceType

class JoinStageDialog(
  context: Context,
  private val designTokens: DesignTokens?,
) : AppCompatDialog(context) {
  private var participantTileView: RtkParticipantTileView? = null
  private var cameraToggle: RtkCameraToggleButton? = null
  private var micToggle: RtkMicToggleButton? = null
  private var confirmButton: RtkButton? = null
  private var cancelButton: RtkButton? = null

  private var meeting: RealtimeKitMeeting? = null

  /**
   * Only events that do not close the dialog update lastStatus. Example: with lastStatus null, a
   * change from REQUESTED to ACCEPTED stores ACCEPTED. A following change from ACCEPTED to
   * OFF_STAGE then matches and dismisses, leaving lastStatus unchanged.
   */
  private val stageListener =
    object : StageListener {
      // Holds the last status that did not close the dialog. It starts null, so the first event
      // is judged by its oldStatus.
      private var lastStatus: StageStatus? = null

      override fun onStatusChanged(
        oldStatus: StageStatus,
        newStatus: StageStatus,
      ) {
        super.onStatusChanged(oldStatus, newStatus)
        // An accepted invite that falls back to off-stage or requested closes the dialog
        if ((lastStatus ?: oldStatus) == StageStatus.ACCEPTED_TO_JOIN_STAGE &&
          (newStatus == StageStatus.OFF_STAGE || newStatus == StageStatus.REQUESTED_TO_JOIN_STAGE)
        ) {
          dismiss()
        } else {
          lastStatus = newStatus
        }
      }
    }

  private fun applyTheme(tokens: DesignTokens) {
    participantTileView?.applyDesignTokens(tokens)
    cameraToggle?.applyDesignTokens(tokens)
    micToggle?.applyDesignTokens(tokens)
    confirmButton?.applyDesignTokens(tokens)
    cancelButton?.applyDesignTokens(tokens)
  }

  /**
   * Withdraws the request only while the status is accepted. Any exception is swallowed, so
   * cancel(), which also notifies any cancel listener, runs in every case.
   */
  private fun cancelRequest() {
    val boundMeeting: RealtimeKitMeeting? = meeting
    if (boundMeeting != null && boundMeeting.stageService.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE) {
      try {
        boundMeeting.stageService.cancelRequestAccess()
      } catch (_: Exception) {
      }
    }
    cancel()
  }

  /**
   * Calls join() only when a meeting is bound and its status is accepted. dismiss() runs in every
   * case, including when nothing was joined.
   */
  private fun joinStage() {
    val boundMeeting: RealtimeKitMeeting? = meeting
    if (boundMeeting != null) {
      if (boundMeeting.stageService.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE) {
        // The label is put back to "Join" as soon as join() returns or throws, right before
        // dismiss().
        confirmButton?.text = "Joining stage\u2026"
        try {
          boundMeeting.stageService.join()
        } catch (_: Exception) {
        }
        confirmButton?.text = "Join"
      }
    }
    dismiss()
  }

  /**
   * Must run after onCreate. The view fields are null before then, so every call on them here is
   * silently skipped, including the one that wires the confirm button, which is left without a
   * handler.
   */
  fun bindMeeting(meeting: RealtimeKitMeeting) {
    this.meeting = meeting
    participantTileView?.bindParticipant(meeting.selfService)
    micToggle?.bindMeeting(meeting)
    cameraToggle?.bindMeeting(meeting)
    this.meeting?.addStageEventListener(stageListener)
    confirmButton?.setOnClickListener { joinStage() }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(LayoutRes.dialog_join_stage_confirmation)
    participantTileView =
      findViewById(IdRes.participanttileview_join_stage_confirmation)
    cameraToggle = findViewById(IdRes.cameratoggle_join_stage_confirmation)
    micToggle = findViewById(IdRes.mictoggle_join_stage_confirmation)
    confirmButton = findViewById(IdRes.button_join_stage_confirmation_confirm)
    cancelButton = findViewById(IdRes.button_join_stage_confirmation_cancel)
    cancelButton?.setOnClickListener { cancelRequest() }
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    designTokens?.let { applyTheme(it) }
  }

  /**
   * Unregistering here stops the listener from calling dismiss() on a detached dialog. Clearing
   * meeting makes later confirm or cancel clicks skip the stage calls.
   */
  override fun onDetachedFromWindow() {
    meeting?.removeStageEventListener(stageListener)
    meeting = null
    super.onDetachedFromWindow()
  }

  override fun onStart() {
    super.onStart()
    // The dim is 0.9 on a phone and 0.6 on a tablet.
    if (DeviceType.getScreenType(context) == DeviceType.PHONE) {
      LoaderUtility.setDimAmount(this, 0.9f)
    } else {
      LoaderUtility.setDimAmount(this, 0.6f)
    }
  }
}
