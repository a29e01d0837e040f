/*
 * Meeting header that hosts a title, a clock, a participant count, recording and livestream
 * indicators, a grid paginator and a switch-camera button. attachMeeting stores the meeting,
 * registers self, participant and stage listeners and binds each child view. The listeners then
 * keep the switch-camera button and the paginator visibility current. The switch-camera listeners
 * read the stored meeting, so their events change nothing while it is null. onDetachedFromWindow
 * removes the three listeners, drops the meeting and clears the button's click handler.
 */
package com.mireto.realtimekit.ui.view.headers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import app.meeting.config.MeetingType
import app.participant.RealtimeKitMeeting
import app.participant2.MeetingListener
import app.host.ParticipantEventListener
import app.host.RoomParticipants
import app.stage.StageListener
import app.stage.StageStatus
import app.uikit.LayoutIds
import app.uikit.ViewIds

import tokens.DesignTokens

import utils.AttributeReader

import com.mireto.realtimekit.ui.view.RtkClockView
import com.mireto.realtimekit.ui.view.RtkGridPaginatorView
import com.mireto.realtimekit.ui.view.RtkLivestreamIndicator
import com.mireto.realtimekit.ui.view.RtkMeetingTitleView
import com.mireto.realtimekit.ui.view.RtkParticipantCountView
import com.mireto.realtimekit.ui.view.RtkRecordingIndicator

class RtkMeetingHeaderView : RtkHeaderView {
  private var meeting: RealtimeKitMeeting? = null
  private var livestreamIndicator: RtkLivestreamIndicator
  private var meetingTitleView: RtkMeetingTitleView
  private var clockView: RtkClockView
  private var switchCameraButton: ImageView
  private var recordingIndicator: RtkRecordingIndicator
  private var gridPaginatorView: RtkGridPaginatorView
  private var participantCountView: RtkParticipantCountView

  private val meetingListener =
    object : MeetingListener {
      // Turning self video on or off can change whether the switch-camera button should show.
      override fun onVideoUpdated(isEnabled: Boolean) {
        super.onVideoUpdated(isEnabled)
        meeting?.let { updateSwitchCameraVisibility(it) }
      }
    }

  private val participantsListener =
    object : ParticipantEventListener {
      override fun onParticipantsUpdated(roomParticipants: RoomParticipants) {
        super.onParticipantsUpdated(roomParticipants)
        updatePaginatorVisibility()
      }
    }

  private val statusListener =
    object : StageListener {
      override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
        super.onStatusChanged(oldStatus, newStatus)
        meeting?.let { updateSwitchCameraVisibility(it) }
      }
    }

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    View.inflate(context, LayoutIds.view_rtk_meeting_header, this)
    livestreamIndicator = findViewById(ViewIds.rtklivestreamindicator_rtk_header)
    meetingTitleView = findViewById(ViewIds.rtkmeetingtitletextview_rtk_header)
    clockView = findViewById(ViewIds.rtkclockview_rtk_header)
    switchCameraButton = findViewById(ViewIds.imageview_rtk_header_switch_camera)
    recordingIndicator = findViewById(ViewIds.rtkrecordingindicator_rtk_header)
    gridPaginatorView = findViewById(ViewIds.rtkgridpaginatorview_rtk_header)
    participantCountView = findViewById(ViewIds.rtkparticipantcountview_rtk_header)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    View.inflate(context, LayoutIds.view_rtk_meeting_header, this)
    livestreamIndicator = findViewById(ViewIds.rtklivestreamindicator_rtk_header)
    meetingTitleView = findViewById(ViewIds.rtkmeetingtitletextview_rtk_header)
    clockView = findViewById(ViewIds.rtkclockview_rtk_header)
    switchCameraButton = findViewById(ViewIds.imageview_rtk_header_switch_camera)
    recordingIndicator = findViewById(ViewIds.rtkrecordingindicator_rtk_header)
    gridPaginatorView = findViewById(ViewIds.rtkgridpaginatorview_rtk_header)
    participantCountView = findViewById(ViewIds.rtkparticipantcountview_rtk_header)
  }

  private fun setupSwitchCamera(meeting: RealtimeKitMeeting) {
    // Setting the listener on each attach replaces any earlier one rather than stacking a second
    // one.
    switchCameraButton.setOnClickListener { this.switchCamera() }
    updateSwitchCameraVisibility(meeting)
  }

  /**
   * Picks the first listed device whose type differs from the selected one. For example, with type
   * X selected and the list [X, Y], the Y device is chosen. When no device differs, return@let
   * leaves the selection unchanged.
   */
  private fun switchCamera() {
    meeting?.let { meeting ->
      val currentDevice = meeting.selfService.getSelectedVideoDevice()
      val devices = meeting.selfService.getVideoDevices()
      meeting.selfService.setVideoDevice(
        devices.firstOrNull {
          it.type != currentDevice?.type
        } ?: return@let
      )
    }
  }

  /**
   * With no meeting, both comparisons see null and the paginator shows. Examples: a webinar hides
   * it; a non-webinar with activeCount 1 hides it; a non-webinar with activeCount 4 shows it.
   */
  private fun updatePaginatorVisibility() {
    val shouldShowPaginator =
      meeting?.participantService?.meetingType != MeetingType.WEBINAR &&
        meeting?.meetingRoomService?.activeCount != 1
    when (shouldShowPaginator) {
      true -> AttributeReader.show(gridPaginatorView)
      false -> AttributeReader.hide(gridPaginatorView)
    }
  }

  private fun updateSwitchCameraVisibility(meeting: RealtimeKitMeeting) {
    // Shown only when the user is on stage and video is enabled at the same time.
    if (meeting.selfService.stageStatus == StageStatus.ON_STAGE && meeting.selfService.isVideoEnabled()) {
      switchCameraButton.visibility = View.VISIBLE
      return
    }
    // Only a VISIBLE button is set to GONE; an INVISIBLE one keeps its state.
    if (switchCameraButton.visibility == View.VISIBLE) {
      switchCameraButton.visibility = View.GONE
    }
  }

  /**
   * Themes the background through the base class, then the title, recording indicator, participant
   * count and clock; the other children are not given the tokens here.
   */
  override fun applyDesignTokens(designTokens: DesignTokens) {
    super.applyDesignTokens(designTokens)
    meetingTitleView.applyDesignTokens(designTokens)
    recordingIndicator.applyTokens(designTokens)
    participantCountView.applyDesignTokens(designTokens)
    clockView.applyDesignTokens(designTokens)
  }

  /**
   * Listeners are added right after the meeting is stored, and then each child is bound.
   * updatePaginatorVisibility runs last, so the paginator reflects the meeting's current state
   * without waiting for a participants update.
   */
  fun attachMeeting(meeting: RealtimeKitMeeting) {
    this.meeting = meeting
    this.meeting?.addSelfEventListener(meetingListener)
    this.meeting?.addParticipantsEventListener(participantsListener)
    this.meeting?.addStageEventListener(statusListener)
    setupSwitchCamera(meeting)
    meetingTitleView.bindMeeting(meeting)
    participantCountView.bindMeeting(meeting)
    recordingIndicator.setMeeting(meeting)
    clockView.startClock(meeting)
    gridPaginatorView.bind(meeting)
    livestreamIndicator.bindMeeting(meeting)
    updatePaginatorVisibility()
  }

  /**
   * Listeners are removed while the meeting reference is still set; only then is it cleared, along
   * with the button's click handler.
   */
  override fun onDetachedFromWindow() {
    this.meeting?.removeSelfEventListener(meetingListener)
    this.meeting?.removeParticipantsEventListener(participantsListener)
    this.meeting?.removeStageEventListener(statusListener)
    this.meeting = null
    switchCameraButton.setOnClickListener(null)
    super.onDetachedFromWindow()
  }
}
