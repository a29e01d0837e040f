/*
 * Control bar for webinar meetings that shows or hides the mic, camera and stage toggles and binds
 * them to a meeting. attachMeeting stores the meeting, registers a stage listener, sets each
 * toggle from the companion predicates and binds the leave button. Later stage status changes come
 * in through the listener and go through applyStageStatus. Every show path binds a button before
 * making it visible, and every hide path unbinds it before setting it GONE. detachMeeting, which
 * also runs when the view leaves the window, removes the listener and forgets the meeting.
 */
package com.mireto.realtimekit.ui.view.controlbars

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Space

import app.meeting.config.MeetingType
import app.participant.RealtimeKitMeeting
import app.stage.StageListener
import app.stage.StageStatus
import app.uikit.LayoutIds
import app.uikit.ViewIds

import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkCameraToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkLeaveButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkMicToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkMoreToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.webinarstagetogglebutton.RtkWebinarStageToggleButton

class RtkWebinarControlBarView : RtkControlBarView {

  /**
   * Set by attachMeeting and cleared by detachMeeting; while it is null, stage events are ignored.
   */
  private var meeting: RealtimeKitMeeting? = null

  /**
   * A single instance is both added and removed, so registration can be undone by reference and a
   * repeated add can be cancelled first.
   */
  private val meetingStatusListener =
    object : StageListener {
      override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
        super.onStatusChanged(oldStatus, newStatus)
        meeting?.let { applyStageStatus(newStatus, it) }
      }
    }

  private var micToggleButton: RtkMicToggleButton
  private var cameraToggleButton: RtkCameraToggleButton
  var moreToggleButton: RtkMoreToggleButton?
    private set
  private var leaveButton: RtkLeaveButton
  private var webinarStageToggleButton: RtkWebinarStageToggleButton
  /**
   * Each toggle has a spacer that is shown and hidden together with it, so a GONE button leaves no
   * leftover gap in the bar.
   */
  private var micSpace: Space
  private var cameraSpace: Space
  private var moreSpace: Space
  private var webinarStageSpace: Space

  constructor(context: Context) : this(context, null)

  /**
   * Inflates the webinar control bar layout into this view and looks up each child by id; the
   * three-argument constructor repeats the same steps.
   */
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    View.inflate(context, LayoutIds.view_rtk_webinar_controlbar, this)
    micToggleButton = findViewById(ViewIds.rtkmictoggle_rtk_webinar_controlbar)
    cameraToggleButton = findViewById(ViewIds.rtkcameratoggle_rtk_webinar_controlbar)
    moreToggleButton = findViewById(ViewIds.rtkmoretoggle_rtk_webinar_controlbar)
    leaveButton = findViewById(ViewIds.rtkleavebutton_rtk_webinar_controlbar)
    webinarStageToggleButton =
      findViewById(ViewIds.rtkwebinarstagetoggle_rtk_webinar_controlbar)
    micSpace = findViewById(ViewIds.space_mictoggle_right_webinar_controlbar)
    cameraSpace = findViewById(ViewIds.space_cameratoggle_right_webinar_controlbar)
    moreSpace = findViewById(ViewIds.space_moretoggle_right_webinar_controlbar)
    webinarStageSpace = findViewById(ViewIds.space_webinarstagetoggle_right_webinar_controlbar)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    View.inflate(context, LayoutIds.view_rtk_webinar_controlbar, this)
    micToggleButton = findViewById(ViewIds.rtkmictoggle_rtk_webinar_controlbar)
    cameraToggleButton = findViewById(ViewIds.rtkcameratoggle_rtk_webinar_controlbar)
    moreToggleButton = findViewById(ViewIds.rtkmoretoggle_rtk_webinar_controlbar)
    leaveButton = findViewById(ViewIds.rtkleavebutton_rtk_webinar_controlbar)
    webinarStageToggleButton =
      findViewById(ViewIds.rtkwebinarstagetoggle_rtk_webinar_controlbar)
    micSpace = findViewById(ViewIds.space_mictoggle_right_webinar_controlbar)
    cameraSpace = findViewById(ViewIds.space_cameratoggle_right_webinar_controlbar)
    moreSpace = findViewById(ViewIds.space_moretoggle_right_webinar_controlbar)
    webinarStageSpace = findViewById(ViewIds.space_webinarstagetoggle_right_webinar_controlbar)
  }

  /**
   * Binds the toggle to the meeting first, then makes the toggle and its spacer visible; the hide
   * counterparts below unbind first and then set both GONE.
   */
  private fun showMicToggle(meeting: RealtimeKitMeeting) {
    micToggleButton.bindMeeting(meeting)
    showMicViews()
  }

  private fun showCameraToggle(meeting: RealtimeKitMeeting) {
    cameraToggleButton.bindMeeting(meeting)
    showCameraViews()
  }

  private fun showStageToggle(meeting: RealtimeKitMeeting) {
    webinarStageToggleButton.bindMeeting(meeting)
    showStageViews()
  }

  private fun hideMicToggle() {
    micToggleButton.unbindMeeting()
    hideMicViews()
  }

  private fun hideCameraToggle() {
    cameraToggleButton.unbindMeeting()
    hideCameraViews()
  }

  private fun hideStageToggle() {
    webinarStageToggleButton.unbindMeeting()
    hideStageViews()
  }

  /**
   * Chooses show or hide from isMicToggleVisible; for example, in a webinar whose stage status is
   * OFF_STAGE the mic toggle is unbound and hidden.
   */
  private fun updateMicVisibility(meeting: RealtimeKitMeeting) {
    if (isMicToggleVisible(meeting)) {
      showMicToggle(meeting)
    } else {
      hideMicToggle()
    }
  }

  private fun updateCameraVisibility(meeting: RealtimeKitMeeting) {
    if (isCameraToggleVisible(meeting)) {
      showCameraToggle(meeting)
    } else {
      hideCameraToggle()
    }
  }

  private fun updateStageVisibility(meeting: RealtimeKitMeeting) {
    if (isStageToggleVisible(meeting)) {
      showStageToggle(meeting)
    } else {
      hideStageToggle()
    }
  }

  private fun hideMicViews() {
    micToggleButton.visibility = View.GONE
    micSpace.visibility = View.GONE
  }

  private fun showMicViews() {
    micToggleButton.visibility = View.VISIBLE
    micSpace.visibility = View.VISIBLE
  }

  private fun hideCameraViews() {
    cameraToggleButton.visibility = View.GONE
    cameraSpace.visibility = View.GONE
  }

  private fun showCameraViews() {
    cameraToggleButton.visibility = View.VISIBLE
    cameraSpace.visibility = View.VISIBLE
  }

  private fun hideStageViews() {
    webinarStageToggleButton.visibility = View.GONE
    webinarStageSpace.visibility = View.GONE
  }

  private fun showStageViews() {
    webinarStageToggleButton.visibility = View.VISIBLE
    webinarStageSpace.visibility = View.VISIBLE
  }

  private fun unregisterListener(meeting: RealtimeKitMeeting) {
    meeting.removeStageEventListener(meetingStatusListener)
  }

  private fun applyStageStatus(status: StageStatus, meeting: RealtimeKitMeeting) {
    when (status) {
      StageStatus.OFF_STAGE -> {
        hideMicToggle()
        hideCameraToggle()
        // The stage toggle stays while isStageToggleVisible still holds; for example, a webinar
        // user who can still request permission keeps it after leaving the stage.
        if (!isStageToggleVisible(meeting)) {
          hideStageToggle()
        }
      }

      // Pending request and accepted states leave every toggle as it is.
      StageStatus.REQUESTED_TO_JOIN_STAGE,
      StageStatus.ACCEPTED_TO_JOIN_STAGE -> Unit

      StageStatus.ON_STAGE -> {
        updateMicVisibility(meeting)
        updateCameraVisibility(meeting)
        // Skips showStageToggle when the toggle is already visible, so bindMeeting is not called
        // on it again.
        if (webinarStageToggleButton.visibility != View.VISIBLE) {
          showStageToggle(meeting)
        }
      }
    }
  }

  /**
   * After registering the listener, sets the three toggles from the meeting's current state and
   * binds the leave button, which is bound whatever the meeting type.
   */
  fun attachMeeting(meeting: RealtimeKitMeeting) {
    // Removing from this meeting first keeps a repeated attach of the same meeting from
    // registering the listener twice; any previously attached meeting is released as well.
    this.meeting?.let { unregisterListener(it) }
    unregisterListener(meeting)
    this.meeting = meeting
    this.meeting?.addStageEventListener(meetingStatusListener)

    updateMicVisibility(meeting)
    updateCameraVisibility(meeting)
    updateStageVisibility(meeting)
    leaveButton.bindMeeting(meeting)
  }

  /**
   * Does nothing when no meeting is attached. Otherwise it removes the listener and clears the
   * reference, but leaves the buttons bound and their visibility unchanged.
   */
  fun detachMeeting() {
    this.meeting?.let {
      unregisterListener(it)
      this.meeting = null
    }
  }

  /**
   * Called after the view has been removed from the view hierarchy
   *
   */
  override fun onDetachedFromWindow() {
    // Runs before the superclass handling, so the stage listener is gone once the view is off
    // screen; reattaching needs another attachMeeting call.
    detachMeeting()
    super.onDetachedFromWindow()
  }

  fun resetStageToggle() {
    webinarStageToggleButton.reset()
  }

  companion object {
    /**
     * In a webinar the camera toggle follows stage status alone, and only ON_STAGE gives true; in
     * any other meeting type it follows canUseCamera(). The mic predicate below uses the same rule
     * with canUseMic().
     */
    private fun isCameraToggleVisible(meeting: RealtimeKitMeeting): Boolean =
      if (meeting.participantService.meetingType == MeetingType.WEBINAR) {
        meeting.stageService.status == StageStatus.ON_STAGE
      } else {
        meeting.selfService.permissions.media.canUseCamera()
      }

    private fun isMicToggleVisible(meeting: RealtimeKitMeeting): Boolean =
      if (meeting.participantService.meetingType == MeetingType.WEBINAR) {
        meeting.stageService.status == StageStatus.ON_STAGE
      } else {
        meeting.selfService.permissions.media.canUseMic()
      }

    /**
     * Always false outside webinars. Inside one, any of three things is enough: an allowed
     * permission, a possible permission request, or being on stage. For example, an off-stage
     * attendee whose canRequestPermission() is true still sees the toggle.
     */
    private fun isStageToggleVisible(meeting: RealtimeKitMeeting): Boolean =
      if (meeting.participantService.meetingType != MeetingType.WEBINAR) {
        false
      } else {
        meeting.selfService.isAnyPermissionAllowed ||
          meeting.selfService.canRequestPermission() ||
          meeting.stageService.status == StageStatus.ON_STAGE
      }
  }
}
