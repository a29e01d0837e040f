/*
 * Drives a control bar button from the meeting's stage status. bindMeeting stores the meeting,
 * registers a stage listener and installs the single StageClickListener. The label is recomputed
 * from the service's current status at bind and on every status change. Clicks read that same
 * status to decide whether to join, cancel the request or leave. onDetachedFromWindow unhooks both
 * listeners.
 */
package com.mireto.realtimekit.ui.view

import app.participant.RealtimeKitMeeting
import app.stage.StageListener
import app.stage.StageStatus
import app.uikit.DrawableIds
import com.galridex.reader.R.string as ResourceStrings
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkControlBarButton
import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Join Livestream Button.
 * Joins the stage, cancels a pending request to join, or leaves the stage,
 * depending on the current stage status, and labels itself accordingly.
 */
internal class RtkJoinLivestreamButton : RtkControlBarButton {

    /**
     * Ignores the status arguments and rereads stageStatus from the service through updateLabel.
     */
    private val meetingListener = object : StageListener {
        override fun onStatusChanged(
            oldStatus: StageStatus,
            newStatus: StageStatus
        ) {
            super.onStatusChanged(oldStatus, newStatus)
            updateLabel()
        }
    }

    /**
     * Does nothing until a meeting is bound; the accepted and on-stage states share the Leave
     * Stage label.
     */
    private fun updateLabel() {
        val meeting = meeting
        if (meeting != null) {
            when (meeting.stageService.stageStatus) {
                StageStatus.OFF_STAGE -> {
                    labelTextView.text = "Join Stage"
                }

                StageStatus.REQUESTED_TO_JOIN_STAGE -> {
                    labelTextView.text = "Cancel request"
                }

                StageStatus.ACCEPTED_TO_JOIN_STAGE -> {
                    labelTextView.text = "Leave Stage"
                }

                StageStatus.ON_STAGE -> {
                    labelTextView.text = "Leave Stage"
                }
            }
        }
    }

    /**
     * There is one instance per button, and it is the only non-null listener that
     * setOnClickListener lets through.
     */
    private val stageClickListener = StageClickListener()

    private var meeting: RealtimeKitMeeting? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getDefaultIconResId(): Int = DrawableIds.ic_joinstage
    override fun getDefaultLabelResId(): Int = ResourceStrings.rtklivestreambutton_on_state_label

    /**
     * Holds the meeting, hears its stage status changes and takes clicks from now on.
     */
    fun bindMeeting(meeting: RealtimeKitMeeting) {
        // Removes the listener from any previously bound meeting, so after a rebind only the new
        // meeting notifies this button.
        this.meeting?.removeStageEventListener(meetingListener)
        this.meeting = meeting
        meeting.addStageEventListener(meetingListener)
        setOnClickListener(stageClickListener)
        updateLabel()
    }

    /**
     * Clears the click listener and the stage listener before the platform detach runs.
     */
    override fun onDetachedFromWindow() {
        // Calls the parent directly, skipping this class's filtering override.
        super.setOnClickListener(null)
        meeting?.removeStageEventListener(meetingListener)
        super.onDetachedFromWindow()
    }

    /**
     * Lets through only StageClickListener or null; any other listener a caller sets is dropped
     * without notice, so outside code cannot replace the stage action.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        if (listener !is StageClickListener && listener != null) return
        super.setOnClickListener(listener)
    }

    inner class StageClickListener: View.OnClickListener {
        /**
         * Reads the status at click time, so a tap acts on the service's current state rather than
         * on the last label drawn.
         */
        override fun onClick(v: View) {
            val meeting = this@RtkJoinLivestreamButton.meeting
            if (meeting != null) {
                when (meeting.stageService.stageStatus) {
                    StageStatus.OFF_STAGE -> {
                        // The elvis return only leaves onClick, and nothing follows the when
                        // anyway.
                        this@RtkJoinLivestreamButton.meeting?.stageService?.join()
                            ?: run {
                                return
                            }
                    }

                    StageStatus.REQUESTED_TO_JOIN_STAGE -> {
                        this@RtkJoinLivestreamButton.meeting?.stageService?.cancelRequestAccess()
                            ?: run {
                                return
                            }
                    }

                    StageStatus.ACCEPTED_TO_JOIN_STAGE -> {
                        // No action needed when already accepted but not yet on stage
                    }

                    StageStatus.ON_STAGE -> {
                        this@RtkJoinLivestreamButton.meeting?.stageService?.leave()
                            ?: run {
                                return
                            }
                    }
                }
            }
        }
    }
}
