package com.galridex.reader.widget

import android.content.Context
import android.util.AttributeSet
import app.participant.RealtimeKitMeeting
import app.stage.StageListener
import app.stage.StageStatus
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkControlBarButton

/**
 * The webinar viewer's raise-hand button. Raising the hand asks the host for the stage, a second
 * tap lowers it again; once the host accepts, a tap hands over to the join-stage action, and on
 * stage the button leaves it.
 */
open class RaiseHandButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RtkControlBarButton(context, attrs, defStyleAttr) {

    private var meeting: RealtimeKitMeeting? = null
    private var joinStageClickListener: (() -> Unit)? = null

    private val stageListener = object : StageListener {
        override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
            updateLabel(newStatus)
        }
    }

    init {
        setOnClickListener { onRaiseHandClick() }
    }

    fun bindMeeting(meeting: RealtimeKitMeeting) {
        this.meeting?.removeStageEventListener(stageListener)
        this.meeting = meeting
        meeting.addStageEventListener(stageListener)
        updateLabel(meeting.stageService.stageStatus)
    }

    /** Drops the meeting: a hidden toggle no longer follows the stage. */
    fun unbindMeeting() {
        meeting?.removeStageEventListener(stageListener)
        meeting = null
    }

    /** Labels the button for the meeting's stage status as it stands now. */
    fun reset() {
        meeting?.let { updateLabel(it.stageService.stageStatus) }
    }

    fun setJoinStageClickListener(listener: () -> Unit) {
        joinStageClickListener = listener
    }

    private fun onRaiseHandClick() {
        val stage = meeting?.stageService ?: return
        when (stage.stageStatus) {
            StageStatus.OFF_STAGE -> stage.requestAccess()
            StageStatus.REQUESTED_TO_JOIN_STAGE -> stage.cancelRequestAccess()
            StageStatus.ACCEPTED_TO_JOIN_STAGE -> joinStageClickListener?.invoke()
            StageStatus.ON_STAGE -> stage.leave()
        }
    }

    private fun updateLabel(status: StageStatus) {
        setText(
            when (status) {
                StageStatus.OFF_STAGE -> "Raise hand"
                StageStatus.REQUESTED_TO_JOIN_STAGE -> "Lower hand"
                StageStatus.ACCEPTED_TO_JOIN_STAGE -> "Join stage"
                StageStatus.ON_STAGE -> "Leave stage"
            }
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        meeting?.let { bindMeeting(it) }
    }

    override fun onDetachedFromWindow() {
        meeting?.removeStageEventListener(stageListener)
        super.onDetachedFromWindow()
    }
}
