/*
 * Shows a participant as a rounded card holding either a video view or an avatar, with a name tag
 * pinned to one of six positions. Construction inflates the layout and reads name tag position,
 * background colour and corner radius attributes, falling back to theme tokens for the last two.
 * bindParticipant registers a listener so mute changes rerun updateVideoView, which chooses
 * between avatar and video; setVideoView and attachVideoView keep a single video view at child
 * index 0, beneath the inflated avatar and name tag. onLayout narrows the name tag to 60% of the
 * width when the bounds change, and onDetachedFromWindow unregisters the listener and removes the
 * video view. setZOrderMediaOverlay affects only video views attached after it is called.
 */
package com.mireto.realtimekit.ui.view.participanttile

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import com.mireto.realtimekit.platform.VideoView
import com.mireto.realtimekit.ui.view.avatarview.RtkAvatarView
import com.mireto.realtimekit.ui.view.nametagview.RtkNameTagView
import tokens.CornerRadius
import tokens.DesignTokens
import app.host.ParticipantListener
import app.participant.Participant
import app.participant2.LocalParticipant
import app.uikit.DimenIds
import app.uikit.LayoutIds
import com.galridex.reader.R.styleable as RtkStyleables
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import utils.DimensionUtils
import utils.TypedValues

class RtkParticipantTileView : CardView {
    private var participant: Participant? = null
    private lateinit var avatarView: RtkAvatarView
    private lateinit var nameTagView: RtkNameTagView
    /**
     * The video view currently added as a child, or null; replaced by setVideoView and removed on
     * detach.
     */
    private var videoView: VideoView? = null
    /**
     * True when the bound participant is a LocalParticipant; with it updateVideoView takes the
     * preview instead of screenShareView.
     */
    private var selfParticipant = false
    /**
     * Read only in attachVideoView, so it applies to views attached after setZOrderMediaOverlay.
     */
    private var zOrderMediaOverlay = false
    /**
     * Values 0 to 5 are top start, top centre, top end, bottom start, bottom centre and bottom
     * end; 3 (bottom start) is the default.
     */
    private var nameTagPosition = 3
    /**
     * The muted flag is not read; any mute change re-evaluates video for the tile's currently
     * bound participant, not the one passed in.
     */
    private val participantListener = object : ParticipantListener {
        override fun onParticipantMuteChanged(participant: Participant, muted: Boolean) {
            super.onParticipantMuteChanged(participant, muted)
            this@RtkParticipantTileView.participant?.let { updateVideoView(it) }
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(context, attrs, defStyle)
    }

    /**
     * The view is detached and taken from any previous parent before being added, because Android
     * rejects adding a view that still has a parent. Index 0 places it beneath the inflated avatar
     * and name tag so they draw on top.
     */
    private fun attachVideoView(view: VideoView): VideoView {
        view.detachVideo()
        val old = view.parent
        if (old is ViewGroup) {
            old.removeView(view)
        }
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        if (zOrderMediaOverlay) {
            view.setZOrderMediaOverlay(true)
        }
        view.setLayoutParams(layoutParams)
        view.setVisibility(VISIBLE)
        addView(view, 0)
        view.requestLayout()
        view.invalidate()
        return view
    }

    private fun applyCardBackgroundColor(@ColorInt backgroundColor: Int) {
        setCardBackgroundColor(backgroundColor)
    }

    private fun applyCardBackgroundTokens(designTokens: DesignTokens) {
        setCardBackgroundColor(designTokens.colors.background.secondary)
    }

    private fun applyCornerRadius(cornerRadius: Float) {
        this.radius = cornerRadius
    }

    /**
     * Uses unit TWO, a different token size from the name tag's unit ONE.
     */
    private fun applyCornerRadiusTokens(designTokens: DesignTokens) {
        this.radius = designTokens.cornerRadius
            .toPx(CornerRadius.DimensionUnit.TWO, DimensionUtils.getDensity(this))
    }

    private fun hideAvatar() {
        avatarView.visibility = GONE
    }

    /**
     * The view stays a child and stays in videoView; it is only detached and hidden, so
     * setVideoView can later show the same instance again.
     */
    private fun hideVideo() {
        if (videoView != null) {
            videoView!!.detachVideo()
            videoView?.setVisibility(GONE)
        }
    }

    /**
     * Inflation must come before the lookups, and setNameTagPosition runs last, after the name tag
     * view is found.
     */
    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        inflate(context, LayoutIds.view_rtk_participant_tile, this)
        setElevation(0f)
        avatarView = findViewById(ViewIds.rtkavatarview_rtk_participant_tile)
        nameTagView = findViewById(ViewIds.rtknametagview_rtk_participant_tile)
        val a = context.obtainStyledAttributes(attrs, RtkStyleables.RtkParticipantTileView, defStyle, 0)
        try {
            nameTagPosition = a.getInt(RtkStyleables.RtkParticipantTileView_rtk_ptv_nameTagPosition, 3)
            if (hasBackgroundColorValue(a)) {
                applyCardBackgroundColor(a.getColor(RtkStyleables.RtkParticipantTileView_cardBackgroundColor, Color.WHITE))
            } else {
                applyCardBackgroundTokens(ThemeProvider.designTokens)
            }
            // The 6dp fallback passed to getDimension is not reached in practice, since this
            // branch runs only when hasCornerRadiusValue found a dimension.
            if (hasCornerRadiusValue(a)) {
                applyCornerRadius(
                    a.getDimension(
                        RtkStyleables.RtkParticipantTileView_cardCornerRadius,
                        DimensionUtils.dpToPx(6f, DimensionUtils.getDensity(this))
                    )
                )
            } else {
                applyCornerRadiusTokens(ThemeProvider.designTokens)
            }
            setNameTagPosition(nameTagPosition)
        } finally {
            a.recycle()
        }
    }

    /**
     * The local named margin is really the tag's width budget, 60% of the tile. The margin on the
     * side away from the tag's gravity grows to reserve it: width 500 gives 300; at position 3
     * with leftMargin 16, rightMargin becomes 500 - 300 - 16 = 184. Centred positions 1 and 4
     * split the remaining 200 as 100 each, replacing their zero side margins.
     */
    private fun layoutNameTag(width: Int, endTagPosition: Int) {
        val margin = (width * 0.6).toInt()
        val params = nameTagView.getLayoutParams() as FrameLayout.LayoutParams
        when (endTagPosition) {
            0 -> params.rightMargin = width - margin - params.leftMargin
            1 -> {
                params.leftMargin = (width - margin) / 2
                params.rightMargin = (width - margin) / 2
            }
            2 -> params.leftMargin = width - margin - params.rightMargin
            3 -> params.rightMargin = width - margin - params.leftMargin
            4 -> {
                params.leftMargin = (width - margin) / 2
                params.rightMargin = (width - margin) / 2
            }
            5 -> params.leftMargin = width - margin - params.rightMargin
        }
        nameTagView.setLayoutParams(params)
    }

    private fun showAvatar() {
        avatarView.visibility = VISIBLE
    }

    /**
     * Same instance still a child: shown and rendered again. Different instance: old one detached,
     * removed by index and the new one attached. Old one no longer a child: detached, removed by
     * reference, new one attached. None yet: new one attached.
     */
    private fun setVideoView(view: VideoView) {
        if (videoView != null) {
            val oldIndex = indexOfChild(videoView)
            if (oldIndex != -1) {
                if (videoView == view) {
                    videoView!!.setVisibility(VISIBLE)
                    videoView!!.renderVideo()
                } else {
                    videoView!!.detachVideo()
                    removeViewAt(oldIndex)
                    videoView = attachVideoView(view)
                }
            } else {
                videoView!!.detachVideo()
                removeView(videoView)
                videoView = attachVideoView(view)
            }
        } else {
            videoView = attachVideoView(view)
        }
    }

    private fun updateVideoView(participant: Participant) {
        // A remote peer reports its camera through isScreenShareEnabled, the local participant
        // through isVideoEnabled.
        val videoOn = if (participant is LocalParticipant) participant.isVideoEnabled() else participant.isScreenShareEnabled()
        if (videoOn) {
            // On its own tile the local participant uses its preview rather than screenShareView.
            // Video is shown only while the camera is on, and the avatar is shown otherwise.
            val videoView: VideoView? = if (selfParticipant && participant is LocalParticipant) {
                participant.getVideoPreView()
            } else {
                participant.screenShareView
            }
            // The camera can be on before a view is available, so the avatar stays visible until
            // one exists.
            if (videoView == null) {
                showAvatar()
            } else {
                hideAvatar()
                setVideoView(videoView)
            }
        } else {
            hideVideo()
            showAvatar()
        }
    }

    /**
     * Vertical margin goes on the edge the tag is aligned to; the horizontal margin is applied
     * only for start and end positions. Values outside 0 to 5 leave the params unchanged.
     */
    private fun setNameTagPosition(endTagPosition: Int) {
        val params = nameTagView.getLayoutParams() as FrameLayout.LayoutParams
        val margin:Int = resources.getDimensionPixelSize(DimenIds.rtk_nametag_vertical_margin_in_participanttile)
        val horizontalMargin:Int = resources.getDimensionPixelSize(DimenIds.rtk_nametag_horizontal_margin_in_participanttile)
        when (endTagPosition) {
            0 -> {
                params.setMargins(horizontalMargin, margin, 0, 0)
                params.gravity = Gravity.START or Gravity.TOP
            }

            1 -> {
                params.setMargins(0, margin, 0, 0)
                params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            }

            2 -> {
                params.setMargins(0, margin, horizontalMargin, 0)
                params.gravity = Gravity.END or Gravity.TOP
            }

            3 -> {
                params.setMargins(horizontalMargin, 0, 0, margin)
                params.gravity = Gravity.START or Gravity.BOTTOM
            }

            4 -> {
                params.setMargins(0, 0, 0, margin)
                params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            }

            5 -> {
                params.setMargins(0, 0, horizontalMargin, margin)
                params.gravity = Gravity.END or Gravity.BOTTOM
            }
        }
        nameTagView.setLayoutParams(params)
    }

    fun bindParticipant(participant: Participant) {
        // Removing the listener from the previously bound participant before adding it keeps the
        // same listener from being registered twice when a participant is bound again.
        this.participant?.removeUpdateListener(participantListener)
        // Set before updateVideoView, which reads it to choose between preview and
        // screenShareView.
        this.selfParticipant = participant is LocalParticipant
        this.participant = participant
        participant.addUpdateListener(participantListener)
        avatarView.setParticipant(participant)
        // Called with the default screenShare false, so the tag binds its audio indicator to this
        // participant.
        nameTagView.activate(participant)
        updateVideoView(participant)
    }

    fun applyDesignTokens(designTokens: DesignTokens) {
        avatarView.applyDesignTokens(designTokens)
        nameTagView.applyDesignTokens(designTokens)
        applyCornerRadiusTokens(designTokens)
        applyCardBackgroundTokens(designTokens)
    }

    /**
     * Refreshes only text and initials; video is re-evaluated by refreshVideo or by the mute
     * listener.
     */
    fun reset() {
        nameTagView.refresh()
        avatarView.refreshNameInitials()
    }

    fun refreshVideo() {
        val boundParticipant: Participant? = participant
        if (boundParticipant != null) {
            updateVideoView(boundParticipant)
        }
    }

    /**
     * The video view is detached and removed, so a later bindParticipant attaches a view afresh
     * through attachVideoView.
     */
    public override fun onDetachedFromWindow() {
        if (participant != null) {
            participant!!.removeUpdateListener(participantListener)
            participant = null
        }
        if (videoView != null) {
            videoView!!.detachVideo()
            removeView(videoView)
            videoView = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * The tag width is recomputed only when the bounds change, using the position read at
     * construction.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            layoutNameTag(getWidth(), nameTagPosition)
        }
    }

    fun setZOrderMediaOverlay() {
        zOrderMediaOverlay = true
    }

    companion object {
        /**
         * getValue returns false when the attribute is absent; a present value counts only if
         * TypedValues.isColor accepts it.
         */
        private fun hasBackgroundColorValue(a: TypedArray): Boolean {
            val tv: TypedValue = TypedValue()
            if (!a.getValue(RtkStyleables.RtkParticipantTileView_cardBackgroundColor, tv)) {
                return false
            }
            return TypedValues.isColor(tv)
        }

        /**
         * Same check as for colour, but TypedValues.isDimension decides whether a present corner
         * radius value is used.
         */
        private fun hasCornerRadiusValue(a: TypedArray): Boolean {
            val tv: TypedValue = TypedValue()
            if (!a.getValue(RtkStyleables.RtkParticipantTileView_cardCornerRadius, tv)) {
                return false
            }
            return TypedValues.isDimension(tv)
        }
    }
}
