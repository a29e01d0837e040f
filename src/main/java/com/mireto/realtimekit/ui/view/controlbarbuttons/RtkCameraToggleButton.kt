/*
 * Keeps a control bar button in step with the local camera of one bound RealtimeKitMeeting and
 * turns the camera on or off when tapped. bindMeeting computes the starting state from the meeting
 * type, stage status and permissions, then stores the meeting, registers a self event listener and
 * installs the click listener; unbindMeeting undoes these and runs on detach. Every visual change
 * goes through applyState, which records the last applied state in cameraState. A tap moves the
 * button to TOGGLING and calls disableVideo or enableVideo; an error puts back the earlier state,
 * while onVideoUpdated reports ON or OFF from the meeting.
 */
package com.mireto.realtimekit.ui.view.controlbarbuttons

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import state.CameraState
import app.meeting.config.MeetingType
import app.participant2.MeetingListener
import media.error.VideoError
import app.participant.RealtimeKitMeeting
import app.stage.StageStatus
import app.uikit.DrawableIds
import com.galridex.reader.R.string as ResourceStrings

/**
 * Control bar button that toggles the camera of a bound [RealtimeKitMeeting].
 */
class RtkCameraToggleButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RtkControlBarButton(context, attrs, defStyleAttr) {

    /**
     * Set only when bindMeeting finds the camera allowed; null means unbound, which turns clicks
     * and video updates into no-ops.
     */
    private var meeting: RealtimeKitMeeting? = null
    /**
     * Last state passed to applyState, TOGGLING included; the click listener reads it to know what
     * to restore after a failed toggle.
     */
    private var cameraState: CameraState = CameraState.NOT_ALLOWED

    private val meetingListener = object : MeetingListener {
        override fun onVideoUpdated(isEnabled: Boolean) {
            super.onVideoUpdated(isEnabled)
            // The null check drops updates that arrive after unbindMeeting. Only the enabled flag
            // is mapped, to ON or OFF, so permissions are not checked again here.
            meeting?.let { applyState(toCameraState(isEnabled)) }
        }
    }

    /**
     * A single instance, so the setOnClickListener override can recognise it by type.
     */
    private val clickListener = ToggleClickListener()


    // ---- State Machine ----

    private fun applyState(state: CameraState) {
        // TOGGLING only swaps the icon for the progress bar and keeps the previous icon and label.
        // NOT_ALLOWED disables the button; ON and OFF enable it again.
        when (state) {
            CameraState.NOT_ALLOWED -> {
                setProcessingState(false)
                isEnabled = false
                setIconDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_camera_off_24))
                setLabelResource(ResourceStrings.rtkcameratogglebutton_off_state_label)
            }
            CameraState.ON -> {
                setProcessingState(false)
                isEnabled = true
                setIconDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_camera_on_24))
                setLabelResource(ResourceStrings.rtkcameratogglebutton_on_state_label)
            }
            CameraState.OFF -> {
                setProcessingState(false)
                isEnabled = true
                setIconDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_camera_off_24))
                setLabelResource(ResourceStrings.rtkcameratogglebutton_off_state_label)
            }
            CameraState.TOGGLING -> {
                setProcessingState(true)
            }
        }
        cameraState = state
    }

    private fun setLabelResource(@StringRes labelRes: Int) {
        labelTextView.setText(labelRes)
    }

    private fun toCameraState(isEnabled: Boolean): CameraState {
        return if (isEnabled) CameraState.ON else CameraState.OFF
    }

    private fun computeState(meeting: RealtimeKitMeeting): CameraState {
        // Permission is tested first, so a meeting where the camera is not allowed gives
        // NOT_ALLOWED even while video is enabled.
        return if (!isCameraAllowed(meeting)) {
            CameraState.NOT_ALLOWED
        } else if (meeting.selfService.isVideoEnabled()) {
            CameraState.ON
        } else {
            CameraState.OFF
        }
    }

    // ---- Camera Toggle Logic ----

    private fun onCameraStateChanged(error: VideoError, state: CameraState) {
        // Called from the disableVideo error callback with the state captured before the tap,
        // which also ends the TOGGLING spinner.
        applyState(state)
    }

    /**
     * Counterpart for enableVideo failures, with the same restore of the state from before the
     * tap.
     */
    private fun onCameraToggled(error: VideoError, state: CameraState) {
        applyState(state)
    }

    private fun registerListener(meeting: RealtimeKitMeeting) {
        meeting.addSelfEventListener(meetingListener)
    }

    private fun isCameraAllowed(meeting: RealtimeKitMeeting): Boolean {
        // In a webinar, a participant whose video is off and who is not accepted to the stage
        // needs both meeting video permission and device camera permission; with video on or stage
        // accepted, device permission is enough. Example: video off, stage ACCEPTED_TO_JOIN_STAGE,
        // isVideoAllowed false and camera permission granted gives true. Every other meeting type
        // needs both.
        return when (meeting.participantService.meetingType) {
            MeetingType.WEBINAR -> {
                if (!meeting.selfService.isVideoEnabled() &&
                    meeting.stageService.stageStatus != StageStatus.ACCEPTED_TO_JOIN_STAGE)
                    meeting.selfService.permissions.media.isVideoAllowed() &&
                        meeting.selfService.hasCameraPermission()
                else
                    meeting.selfService.hasCameraPermission()
            }
            else -> {
                meeting.selfService.permissions.media.isVideoAllowed() &&
                    meeting.selfService.hasCameraPermission()
            }
        }
    }

    // ---- Default Icon / Label ----

    override fun getDefaultIconResId(): Int = DrawableIds.ic_camera_on_24

    /**
     * These overrides run from the base constructor before this class's fields are initialised, so
     * they return constants and read no field.
     */
    override fun getDefaultLabelResId(): Int = ResourceStrings.rtkcameratogglebutton_on_state_label

    // ---- Lifecycle ----

    override fun onDetachedFromWindow() {
        // Unbinding before super removes the meeting listener, so a detached view gets no more
        // video updates.
        unbindMeeting()
        super.onDetachedFromWindow()
    }

    fun bindMeeting(meeting: RealtimeKitMeeting) {
        // Clears any earlier binding first, so rebinding to another meeting never leaves the old
        // listener registered.
        unbindMeeting()
        val state = computeState(meeting)
        // A NOT_ALLOWED button stays disabled and unbound: no meeting is stored, no listener is
        // registered and no click listener is set, until bindMeeting is called again.
        if (state == CameraState.NOT_ALLOWED) {
            applyState(state)
            return
        }
        this.meeting = meeting
        registerListener(meeting)
        setOnClickListener(clickListener)
        applyState(state)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // Only ToggleClickListener or null get through; any other listener set from outside is
        // ignored, so taps always go through the toggle logic.
        if (!(listener is ToggleClickListener) && listener != null) {
            return
        }
        super.setOnClickListener(listener)
    }

    fun unbindMeeting() {
        // Calls the base implementation directly, and runs even when meeting is already null.
        super.setOnClickListener(null)
        meeting?.let {
            it.removeSelfEventListener(meetingListener)
            meeting = null
        }
    }

    // ---- Inner Classes ----

    inner class ToggleClickListener : OnClickListener {
        override fun onClick(v: View) {
            // An unbound button ignores the tap.
            val meeting = this@RtkCameraToggleButton.meeting ?: return
            // Captured before TOGGLING overwrites cameraState, so the error callbacks can restore
            // ON or OFF.
            val stateBeforeToggle = cameraState
            applyState(CameraState.TOGGLING)
            // On failure the state from before the toggle is restored.
            if (meeting.selfService.isVideoEnabled()) {
                meeting.selfService.disableVideo { error ->
                    if (error != null) {
                        this@RtkCameraToggleButton.onCameraStateChanged(error, stateBeforeToggle)
                    }
                }
            } else {
                meeting.selfService.enableVideo { error ->
                    if (error != null) {
                        this@RtkCameraToggleButton.onCameraToggled(error, stateBeforeToggle)
                    }
                }
            }
        }
    }
}
