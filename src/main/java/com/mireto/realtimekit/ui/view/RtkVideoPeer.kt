/*
 * Hosts one video tile. The video-peer layout is inflated into this container and wrapped in a
 * SelfVideoTileHolder, which bindParticipant delegates to; showName is false by default.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.participant.Participant
import app.meeting.ui.SelfVideoTileHolder
import app.uikit.LayoutIds

class RtkVideoPeer : LinearLayout {

    private var peerView: SelfVideoTileHolder

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : super(context, attrs) {
        val view = View.inflate(context, LayoutIds.view_video_peer, this)
        peerView = SelfVideoTileHolder(view)
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        val peerView = View.inflate(context, LayoutIds.view_video_peer, this)
        this@RtkVideoPeer.peerView = SelfVideoTileHolder(peerView)
    }

    fun bindParticipant(participant: Participant, showName: Boolean = false) {
        peerView.bind(participant, showName)
    }

    /**
     * Unbinds when any child is removed, not only the inflated tile, so removing any child view
     * ends the binding.
     */
    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        peerView.unbind()
    }
}
