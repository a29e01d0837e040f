/*
 * Shows a confirmation dialog for joining a webinar stage, with a self-preview tile and mic and
 * camera toggles. onCreate inflates the layout, finds the views, applies theme tokens and installs
 * the dialog's own cancel and dismiss holders. bindMeeting has to come after onCreate, because
 * every view call is null-safe and is skipped while the views are missing. Confirming joins the
 * stage and then dismisses. Cancelling turns off self audio and leaves the stage. A stage status
 * change to OFF_STAGE dismisses the dialog. Listeners that callers set are kept in the holders and
 * forwarded, and detaching from the window unregisters the stage listener.
 */
package app.meeting.ui

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatTextView
import tokens.DesignTokens
import app.host.RoomHostSession
import app.participant.Participant
import app.participant.RealtimeKitMeeting
import app.stage.StageListener
import app.stage.StageStatus
import app.uikit.LayoutIds
import com.galridex.reader.R.string as ResourceStrings
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import utils.AttributeReader
import com.mireto.realtimekit.ui.view.button.RtkButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkCameraToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkMicToggleButton
import com.mireto.realtimekit.ui.view.participanttile.RtkParticipantTileView

internal class JoinWebinarStageDialog(
  context: Context,
  theme: Int = 0,
) : AppCompatDialog(context, theme) {

  companion object {
    /**
     * Both visibility checks use the same rule: the toggles appear only while the stage status is
     * ACCEPTED_TO_JOIN_STAGE.
     */
    private fun canShowMic(meeting: RealtimeKitMeeting): Boolean =
      meeting.stageService.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE

    private fun canShowCamera(meeting: RealtimeKitMeeting): Boolean =
      meeting.stageService.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
  }

  private var meeting: RealtimeKitMeeting? = null
  private var rootLayout: ViewGroup? = null
  private var titleView: AppCompatTextView? = null
  private var previewTile: RtkParticipantTileView? = null
  private var micToggle: RtkMicToggleButton? = null
  private var cameraToggle: RtkCameraToggleButton? = null
  private var messageView: AppCompatTextView? = null
  private var confirmButton: RtkButton? = null
  private var cancelButton: RtkButton? = null
  private val cancelListener = CancelListenerHolder()
  private val dismissListener = DismissListenerHolder()
  /**
   * Only onStatusChanged adds behaviour; every other override just calls the interface default.
   */
  private val meetingListener = object : StageListener {

    override fun onStageEnabled() {
      super.onStageEnabled()
    }

    override fun onStageDisabled() {
      super.onStageDisabled()
    }

    override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
      super.onStatusChanged(oldStatus, newStatus)
      when (newStatus) {
        // Dismissing here runs dismissListener as well, which detaches the meeting from the cancel
        // holder.
        StageStatus.OFF_STAGE -> dismiss()
        else -> Unit
      }
    }

    override fun onAccessRequested(requests: List<RoomHostSession?>) {
      super.onAccessRequested(requests)
    }

    override fun onParticipantJoined(participant: RoomHostSession) {
      super.onParticipantJoined(participant)
    }

    override fun onParticipantStatusChanged(
      participant: RoomHostSession,
      oldStatus: StageStatus,
      newStatus: StageStatus
    ) {
      super.onParticipantStatusChanged(participant, oldStatus, newStatus)
    }

    override fun onAccessRequestsUpdated() {
      super.onAccessRequestsUpdated()
    }
  }

  /**
   * The toggle visibility is decided once, here; later status changes other than OFF_STAGE do not
   * re-run updateMicToggle or updateCameraToggle.
   */
  fun bindMeeting(meeting: RealtimeKitMeeting) {
    this.meeting = meeting
    previewTile?.bindParticipant(meeting.selfService)
    this.meeting?.addStageEventListener(meetingListener)
    updateMicToggle(meeting)
    updateCameraToggle(meeting)

    confirmButton?.setOnClickListener { confirmJoin(meeting) }
    cancelListener.setMeeting(meeting)
    // Linking the two holders lets a dismiss clear the cancel holder's meeting, so a later cancel
    // cannot leave the stage.
    dismissListener.setCancelListener(cancelListener)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Android requires window features to be requested before setContentView adds content.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(LayoutIds.dialog_rtk_join_webinar_stage_confirmation)
    rootLayout =
      findViewById(ViewIds.constraintlayout_join_webinar_stage_confirmation_root)
    titleView =
      findViewById(ViewIds.textview_join_webinar_stage_confirmation_title)
    previewTile =
      findViewById(ViewIds.rtkparticipanttileview_join_webinar_stage_confirmation_preview)
    micToggle = findViewById(ViewIds.rtkmictoggle_join_webinar_stage_confirmation)
    cameraToggle = findViewById(ViewIds.rtkcameratoggle_join_webinar_stage_confirmation)
    messageView =
      findViewById(ViewIds.textview_join_webinar_stage_confirmation_message)
    confirmButton = findViewById(ViewIds.rtkbutton_join_webinar_stage_confirmation_confirm)
    cancelButton = findViewById(ViewIds.rtkbutton_join_webinar_stage_confirmation_cancel)
    // cancel() runs the cancel listener before dismissing, so the cancel button leaves the stage
    // just as a back press does.
    cancelButton?.setOnClickListener { cancelJoin() }
    applyDesignTokens(ThemeProvider.designTokens)
    // The super setters are used because the overrides below would store the holder as its own
    // user listener, and it would then call itself on cancel.
    super.setOnCancelListener(cancelListener)
    super.setOnDismissListener(dismissListener)
  }

  override fun onDetachedFromWindow() {
    // Only the dialog's reference is dropped here; the cancel holder keeps its meeting until a
    // cancel or a dismiss.
    meeting?.removeStageEventListener(meetingListener)
    meeting = null
    super.onDetachedFromWindow()
  }

  override fun onStart() {
    super.onStart()
    val orientation = AttributeReader.screenOrientation(context)
    // In portrait the dialog fills the width and wraps its height; any other orientation makes it
    // fill the whole screen.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    } else {
      window?.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
    }
  }

  // Callers' listeners are kept by the dialog's own listeners, which forward to them.
  override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
    cancelListener.setUserCancelListener(listener)
  }

  override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
    dismissListener.setUserDismissListener(listener)
  }

  /**
   * This can be called again to re-theme the dialog; before onCreate it changes nothing, because
   * the views are still null.
   */
  fun applyDesignTokens(designTokens: DesignTokens) {
    previewTile?.applyDesignTokens(designTokens)
    micToggle?.applyDesignTokens(designTokens)
    cameraToggle?.applyDesignTokens(designTokens)
    confirmButton?.applyDesignTokens(designTokens)
    cancelButton?.applyDesignTokens(designTokens)
    applyTextColors(designTokens)
    applyBackground(designTokens)
  }

  private fun applyTextColors(designTokens: DesignTokens) {
    titleView?.setTextColor(
      designTokens.colors.text.primary
    )
    messageView?.setTextColor(
      designTokens.colors.text.primary
    )
  }

  private fun applyBackground(designTokens: DesignTokens) {
    // Each call builds a new GradientDrawable filled with the surface colour.
    rootLayout?.background =
      GradientDrawable().apply { setColor(designTokens.colors.background.surface) }
  }

  /**
   * When the status is not accepted, the toggle is hidden but never bound to the meeting.
   */
  private fun updateMicToggle(meeting: RealtimeKitMeeting) {
    if (canShowMic(meeting)) {
      micToggle?.bindMeeting(meeting)
      micToggle?.visibility = View.VISIBLE
      micToggle?.isEnabled = true
    } else {
      micToggle?.visibility = View.GONE
    }
  }

  private fun updateCameraToggle(meeting: RealtimeKitMeeting) {
    if (canShowCamera(meeting)) {
      cameraToggle?.bindMeeting(meeting)
      cameraToggle?.visibility = View.VISIBLE
      cameraToggle?.isEnabled = true
    } else {
      cameraToggle?.visibility = View.GONE
    }
  }

  private fun cancelJoin() {
    cancel()
  }

  private fun confirmJoin(meeting: RealtimeKitMeeting) {
    // Outside the accepted state, the dialog only closes. The label is restored either way, and if
    // the join throws the dialog stays open.
    if (meeting.stageService.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE) {
      // The progress label stays while join() runs on the caller's thread, here the click handler.
      confirmButton?.setText(ResourceStrings.rtkjoinwebinarstageconfirmation_confirm_button_progress_label)
      try {
        meeting.stageService.join()
      } catch (_: Exception) {
        confirmButton?.setText(ResourceStrings.rtkjoinwebinarstageconfirmation_confirm_button_label)
        return
      }
      confirmButton?.setText(ResourceStrings.rtkjoinwebinarstageconfirmation_confirm_button_label)
    }
    dismiss()
  }

  /**
   * Runs when the dialog is cancelled: it turns off self audio if it is on, leaves the stage, then
   * calls the caller's listener.
   */
  class CancelListenerHolder : DialogInterface.OnCancelListener {
    private var userCancelListener: DialogInterface.OnCancelListener? = null
    private var meeting: RealtimeKitMeeting? = null
    fun setMeeting(meeting: RealtimeKitMeeting) {
      this.meeting = meeting
    }

    fun clearMeeting() {
      meeting = null
    }

    fun setUserCancelListener(listener: DialogInterface.OnCancelListener?) {
      userCancelListener = listener
    }

    override fun onCancel(dialog: DialogInterface) {
      meeting?.selfService?.let { self ->
        if (self.isAudioEnabled()) {
          // The completion callbacks are empty, so the result of disabling is not awaited or
          // checked.
          self.disableAudio { }
        }
        if (self.isScreenShareEnabled()) {
          self.disableVideo { }
        }
      }
      meeting?.stageService?.leave()
      userCancelListener?.onCancel(dialog)
      // Clearing the meeting makes a repeated cancel skip the media and stage calls and only
      // forward to the caller's listener.
      meeting = null
    }
  }

  /**
   * Forwards the dismiss to the caller's listener first, then detaches from the cancel holder; a
   * new bindMeeting links them again.
   */
  class DismissListenerHolder : DialogInterface.OnDismissListener {
    private var userDismissListener: DialogInterface.OnDismissListener? = null
    private var cancelListener: CancelListenerHolder? = null

    fun setCancelListener(activatedOnCancelListener: CancelListenerHolder) {
      cancelListener = activatedOnCancelListener
    }

    fun setUserDismissListener(listener: DialogInterface.OnDismissListener?) {
      userDismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
      userDismissListener?.onDismiss(dialog)
      cancelListener?.clearMeeting()
      cancelListener = null
    }
  }
}
