/*
 * Shows and toggles the local participant's microphone as a control bar button. bindMeeting checks
 * whether toggling is allowed, then registers a self event listener and the click listener. A
 * click shows TOGGLING and asks the meeting to enable or disable audio; an error restores the
 * earlier state, while onAudioUpdated applies the final ON or OFF. applyState is the one place
 * that turns a state into icon, label, enabled flag and processing indicator, and it records
 * micState.
 */
package com.mireto.realtimekit.ui.view.controlbarbuttons

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat.getDrawable
import app.meeting.config.MeetingType
import app.meeting4.PermissionState
import app.participant.RealtimeKitMeeting
import media.error.AudioError
import app.participant2.MeetingListener
import app.stage.StageStatus
import state.CameraState
import app.uikit.DrawableIds
import com.galridex.reader.R.string as ResourceStrings

class RtkMicToggleButton : RtkControlBarButton {

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    /**
     * Set only when bindMeeting finds toggling allowed; while it is null, clicks and audio events
     * do nothing.
     */
    private var meeting: RealtimeKitMeeting? = null
    /**
     * Holds the last state passed to applyState, TOGGLING included; onClick saves it as the state
     * to restore if the request fails.
     */
    private var micState: CameraState = CameraState.NOT_ALLOWED

    override fun getDefaultIconResId(): Int = DrawableIds.ic_mic_on_24

    override fun getDefaultLabelResId(): Int = ResourceStrings.rtkmictogglebutton_on_state_label

    private val meetingListener = object : MeetingListener {
        override fun onAudioUpdated(isEnabled: Boolean) {
            super.onAudioUpdated(isEnabled)
            // Events that arrive after unbindMeeting has cleared meeting are ignored, so a late
            // callback cannot change an unbound button.
            meeting?.let { _ ->
                applyState(toMicState(isEnabled))
            }
        }
    }

    private val clickListener = MicClickListener()

    public override fun onDetachedFromWindow() {
        // Removes the listener from the meeting, so a view that is attached again needs another
        // bindMeeting call.
        unbindMeeting()
        super.onDetachedFromWindow()
    }

    fun bindMeeting(meeting: RealtimeKitMeeting) {
        // Releases any meeting bound earlier, so rebinding never leaves the old meeting notifying
        // this view.
        unbindMeeting()
        // Removes the listener from this meeting before it is added below, which covers a meeting
        // that is bound a second time.
        detachListener(meeting)
        val newState = computeMicState(meeting)
        // A meeting that cannot toggle is neither stored nor given listeners; the button only
        // shows the disabled mic-off look, and unbindMeeting has already cleared the click
        // listener.
        if (newState == CameraState.NOT_ALLOWED) {
            applyState(newState)
            return
        }
        this.meeting = meeting
        meeting.addSelfEventListener(meetingListener)
        setOnClickListener(clickListener)

        applyState(newState)
    }

    private fun computeMicState(meeting: RealtimeKitMeeting): CameraState {
        return when {
            // Permission is checked first, so a participant whose audio is on but who lacks
            // permission still gets NOT_ALLOWED.
            !meeting.canToggle() -> CameraState.NOT_ALLOWED
            meeting.selfService.isAudioEnabled() -> CameraState.ON
            else -> CameraState.OFF
        }
    }

    inner class MicClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            meeting?.let { meeting ->
                val currentState = micState
                applyState(CameraState.TOGGLING)
                // The live audio flag, not micState, picks the direction: enabled audio is
                // disabled, and disabled audio is enabled.
                if (meeting.selfService.isAudioEnabled()) {
                    meeting.selfService.disableAudio { result ->
                        completeUpdate(currentState, result)
                    }
                } else {
                    meeting.selfService.enableAudio { result ->
                        completeFallbackUpdate(currentState, result)
                    }
                }
            }
        }

        // Restores the state from before the toggle when the request reports an error.
        private fun completeUpdate(
            fallbackState: CameraState,
            result: AudioError?
        ) {
            // A null result leaves TOGGLING in place until onAudioUpdated applies the new
            // state.
            result?.let { error ->
                onAudioUpdate(error, fallbackState)
            }
        }


        /**
         * Counterpart of completeUpdate for the enable path: an error restores the saved state,
         * and a null result waits for onAudioUpdated.
         */
        private fun completeFallbackUpdate(
            fallbackState: CameraState,
            result: AudioError?
        ) {
            result?.let { error ->
                onVideoUpdate(error, fallbackState)
            }
        }
    }

    private fun onAudioUpdate(error: AudioError, fallbackState: CameraState) {
        applyState(fallbackState)
    }

    private fun onVideoUpdate(error: AudioError, fallbackState: CameraState) {
        applyState(fallbackState)
    }

    private fun toMicState(isEnabled: Boolean): CameraState {
        return if (isEnabled) CameraState.ON else CameraState.OFF
    }

    private fun detachListener(meeting: RealtimeKitMeeting) {
        meeting.removeSelfEventListener(meetingListener)
    }

    fun unbindMeeting() {
        // Calls the superclass directly, bypassing the filtering override below.
        super.setOnClickListener(null)
        // When nothing is bound, only the click listener is cleared.
        meeting?.let {
            detachListener(it)
            meeting = null
        }
    }

    // In webinars, participants with stage access or accepted onto the stage skip the preset audio check.
    private fun RealtimeKitMeeting.canToggle(): Boolean {
        // Example: in a webinar, a participant with stage access allowed but canProduceAudio false
        // can still toggle if microphone permission is granted; outside webinars both checks are
        // required.
        return when (participantService.meetingType) {
            MeetingType.WEBINAR -> {
                if (selfService.permissions.miscellaneous.stageAccessPermission == PermissionState.ALLOWED ||
                    stageService.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
                ) {
                    return selfService.hasMicrophonePermission()
                }
                return selfService.permissions.media.canProduceAudio &&
                        selfService.hasMicrophonePermission()
            }

            else -> {
                selfService.permissions.media.canProduceAudio &&
                        selfService.hasMicrophonePermission()
            }
        }
    }

    private fun applyState(newState: CameraState) {
        when (newState) {
            CameraState.NOT_ALLOWED -> {
                setProcessingState(false)
                // This state disables the button; ON and OFF enable it again.
                isEnabled = false
                setIconDrawable(getDrawable(context, DrawableIds.ic_mic_off_24))
                setLabelResource(ResourceStrings.rtkmictogglebutton_off_state_label)
            }

            CameraState.ON -> {
                setProcessingState(false)
                isEnabled = true
                setIconDrawable(getDrawable(context, DrawableIds.ic_mic_on_24))
                setLabelResource(ResourceStrings.rtkmictogglebutton_on_state_label)
            }

            CameraState.OFF -> {
                setProcessingState(false)
                isEnabled = true
                setIconDrawable(getDrawable(context, DrawableIds.ic_mic_off_24))
                setLabelResource(ResourceStrings.rtkmictogglebutton_off_state_label)
            }

            // Only the processing indicator changes, so the previous icon, label and enabled flag
            // stay in place.
            CameraState.TOGGLING -> {
                setProcessingState(true)
            }
        }
        // Recorded for every state, so after a click micState stays TOGGLING until an error result
        // or an audio event arrives.
        this.micState = newState
    }

    private fun setLabelResource(resId: Int) {
        labelTextView.setText(resId)
    }

    // Only the internal click listener, or null, is accepted.
    override fun setOnClickListener(listener: View.OnClickListener?) {
        // Any other listener is dropped without an error, so outside code cannot replace the
        // toggle behavior.
        if (listener is MicClickListener || listener == null) {
            super.setOnClickListener(listener)
        }
    }
}
