/*
 * Builds the meeting control bar from an inflated layout. Each updateControls call decides which
 * media toggles are visible and which buttons are bound to the meeting. Visibility follows the
 * participant's media permissions and stage status. No listener is registered, so the bar only
 * changes when the caller calls updateControls again.
 */
package com.mireto.realtimekit.ui.view.controlbars

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Space
import app.participant.RealtimeKitMeeting
import app.stage.StageStatus
import app.uikit.LayoutIds
import app.uikit.ViewIds
import utils.AttributeReader
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkCameraToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkLeaveButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkMicToggleButton
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkMoreToggleButton

class RtkMeetingControlBarView : RtkControlBarView {
    private lateinit var micToggle: RtkMicToggleButton
    private lateinit var micSpacer: Space
    private lateinit var cameraToggle: RtkCameraToggleButton
    private lateinit var cameraSpacer: Space
    /**
     * Nullable: a missing id leaves it null, which getMoreToggleButton returns and updateControls
     * skips.
     */
    private var moreToggle: RtkMoreToggleButton? = null
    private lateinit var moreSpacer: Space
    private lateinit var leaveButton: RtkLeaveButton

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        View.inflate(getContext(), LayoutIds.view_rtk_meeting_controlbar, this)
        micToggle = findViewById(ViewIds.rtkmictoggle_rtk_meeting_controlbar)
        micSpacer = findViewById(ViewIds.micSpacer)
        cameraToggle = findViewById(ViewIds.rtkcameratoggle_rtk_meeting_controlbar)
        cameraSpacer = findViewById(ViewIds.cameraSpacer)
        moreToggle = findViewById(ViewIds.rtkmoretoggle_rtk_meeting_controlbar)
        moreSpacer = findViewById(ViewIds.moreSpacer)
        leaveButton = findViewById(ViewIds.rtkleavebutton_rtk_meeting_controlbar)
    }

    fun getMoreToggleButton(): RtkMoreToggleButton? {
        return moreToggle
    }

    fun updateControls(meeting: RealtimeKitMeeting) {
        // Control Bar Updates
        if (!meeting.selfService.permissions.media.canProduceAudio && meeting.stageService.stageStatus != StageStatus.ON_STAGE) {
            with(AttributeReader) {
                hide(micSpacer)
                hide(micToggle)
            }
        } else {
            with(AttributeReader) {
                show(micSpacer)
                show(micToggle)
            }
            // Bound only on the shown branch, so a hidden toggle gets no binding from this call.
            micToggle.bindMeeting(meeting)
        }

        // Same rule as the mic, using the video permission.
        if (!meeting.selfService.permissions.media.canProduceVideo && meeting.stageService.stageStatus != StageStatus.ON_STAGE) {
            with(AttributeReader) {
                hide(cameraSpacer)
                hide(cameraToggle)
            }
        } else {
            with(AttributeReader) {
                show(cameraSpacer)
                show(cameraToggle)
            }
            cameraToggle.bindMeeting(meeting)
        }
        // The more and leave buttons are bound on every call, whatever the permissions.
        moreToggle?.bindMeeting(meeting)
        leaveButton.bindMeeting(meeting)
    }
}
