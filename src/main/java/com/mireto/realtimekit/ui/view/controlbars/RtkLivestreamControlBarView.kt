/*
 * Builds the livestream control bar from an inflated layout and shows or hides its media controls
 * by the meeting's stage status. The init block looks up each button and its trailing spacer by
 * id. attachMeeting then binds the buttons, registers a stage listener and applies the current
 * status. Each later status change runs the same visibility update through the listener, and
 * detaching from the window unregisters it. The update reads meeting, so it can only run once
 * attachMeeting has set it.
 */
package com.mireto.realtimekit.ui.view.controlbars

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Space
import app.participant.RealtimeKitMeeting
import app.stage.StageListener
import app.stage.StageStatus
import app.uikit.LayoutIds
import app.uikit.ViewIds
import utils.AttributeReader
import com.mireto.realtimekit.ui.view.RtkJoinLivestreamButton
import com.mireto.realtimekit.ui.view.RtkLivestreamToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkCameraToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkLeaveButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkMicToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkMoreToggleButton

class RtkLivestreamControlBarView : RtkControlBarView {
    /**
     * Set only by attachMeeting, and read by the stage update and by the detach check.
     */
    private lateinit var meeting: RealtimeKitMeeting
    private lateinit var micToggle: RtkMicToggleButton
    private lateinit var cameraToggle: RtkCameraToggleButton
    /**
     * Nullable, so a layout without this id leaves it null and getMoreToggleButton returns null.
     */
    private var moreToggle: RtkMoreToggleButton? = null
    private lateinit var leaveButton: RtkLeaveButton
    private lateinit var livestreamToggle: RtkLivestreamToggleButton
    private lateinit var joinButton: RtkJoinLivestreamButton
    private lateinit var micSpacer: Space
    private lateinit var cameraSpacer: Space
    private lateinit var moreSpacer: Space
    private lateinit var livestreamSpacer: Space
    private lateinit var joinSpacer: Space

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Runs after the base constructor has read the attributes, so the children are added to a
        // bar that already has its background.
        View.inflate(getContext(), LayoutIds.view_rtk_livestream_controlbar, this)
        micToggle = findViewById(ViewIds.rtkmictoggle_rtk_livestream_controlbar)
        cameraToggle = findViewById(ViewIds.rtkcameratoggle_rtk_livestream_controlbar)
        moreToggle = findViewById(ViewIds.rtkmoretoggle_rtk_livestream_controlbar)
        leaveButton = findViewById(ViewIds.rtkleavebutton_rtk_livestream_controlbar)
        livestreamToggle = findViewById(ViewIds.rtklivestreamtoggle_rtk_livestream_controlbar)
        joinButton = findViewById(ViewIds.rtkjoinstage_rtk_livestream_controlbar)
        micSpacer = findViewById(ViewIds.space_mictoggle_right_livestream_controlbar)
        cameraSpacer = findViewById(ViewIds.space_cameratoggle_right_livestream_controlbar)
        moreSpacer = findViewById(ViewIds.space_moretoggle_right_livestream_controlbar)
        livestreamSpacer = findViewById(ViewIds.space_livestreamtoggle_right_livestream_controlbar)
        joinSpacer = findViewById(ViewIds.space_joinstage_right_livestream_controlbar)
    }

    fun getMoreToggleButton(): RtkMoreToggleButton? {
        return moreToggle
    }

    private fun updateStageControls() {
        val statusOfStage = meeting.stageService.stageStatus
        // Used as a statement, so any status not named below changes nothing.
        when (statusOfStage) {
            // Off stage or waiting for approval: the mic, camera and livestream controls and their
            // spacers are hidden, while the join button keeps whatever visibility it already has.
            StageStatus.OFF_STAGE, StageStatus.REQUESTED_TO_JOIN_STAGE -> {
                with(AttributeReader) {
                    hide(micSpacer)
                    hide(micToggle)
                    hide(cameraSpacer)
                    hide(cameraToggle)
                    hide(livestreamSpacer)
                    hide(livestreamToggle)
                }
            }

            // On stage or accepted: every control listed here is shown, including the join button
            // and its spacer. The more toggle and its spacer are never changed here.
            StageStatus.ON_STAGE, StageStatus.ACCEPTED_TO_JOIN_STAGE -> {
                with(AttributeReader) {
                    show(micSpacer)
                    show(micToggle)
                    show(cameraSpacer)
                    show(cameraToggle)
                    show(livestreamSpacer)
                    show(livestreamToggle)
                    show(joinButton)
                    show(joinSpacer)
                }
            }
        }
    }

    private val stageListener = object : StageListener {
        override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
            // Calls the interface's default handler before refreshing the controls.
            super.onStatusChanged(oldStatus, newStatus)
            updateStageControls()
        }
    }

    /**
     * Binds the buttons to the meeting and shows the controls for its current stage status; the
     * stage listener applies later changes.
     */
    fun attachMeeting(meeting: RealtimeKitMeeting) {
        // Assigned before the listener is registered, because the listener's update reads this
        // field and would throw on an unset lateinit.
        this.meeting = meeting
        meeting.addStageEventListener(stageListener)
        micToggle.bindMeeting(meeting)
        cameraToggle.bindMeeting(meeting)
        leaveButton.bindMeeting(meeting)
        joinButton.bindMeeting(meeting)
        livestreamToggle.bindMeeting(meeting)
        updateStageControls()
    }

    override fun onDetachedFromWindow() {
        // Guarded because the view can be detached without attachMeeting ever having run. After
        // detach, the listener is only registered again by another attachMeeting call.
        if (::meeting.isInitialized) meeting.removeStageEventListener(stageListener)
        super.onDetachedFromWindow()
    }
}
