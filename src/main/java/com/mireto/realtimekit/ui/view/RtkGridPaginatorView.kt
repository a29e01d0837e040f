/*
 * Shows page controls for a participant grid and lets the user move a meeting's stage limit up or
 * down. The constructors inflate the layout and look up the buttons, the label and the container.
 * bind then attaches a participants listener, styles the container and wires the next and previous
 * clicks. Every render goes through updateControls, which runs once from bind and again on each
 * participants update. Clicks change the limit on the meeting's room service and leave redrawing
 * to the next update, and the listener is removed on detach.
 */
package com.mireto.realtimekit.ui.view

import tokens.CornerRadius
import tokens.DesignTokens
import utils.AttributeReader
import utils.DimensionUtils
import app.host.ParticipantEventListener
import app.host.RoomParticipants
import app.participant.RealtimeKitMeeting
import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

class RtkGridPaginatorView : ConstraintLayout {

    /**
     * Holds the prev, auto and next buttons and the label; bind gives it a rounded background, and
     * updateControls hides it when neither direction is possible.
     */
    private lateinit var paginatorContainer: ConstraintLayout
    private lateinit var prevButton: ImageView
    private lateinit var autoButton: ImageView
    private lateinit var nextButton: ImageView
    private lateinit var pagesLabel: RtkLabel
    /**
     * Set by bind and read only by onDetachedFromWindow; because it is lateinit, it has no value
     * until bind runs.
     */
    private lateinit var meeting: RealtimeKitMeeting

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        inflate(getContext(), LayoutIds.grid_paginator, this)
        nextButton = findViewById(ViewIds.ivNext)
        prevButton = findViewById(ViewIds.ivPrev)
        autoButton= findViewById(ViewIds.ivAuto)
        pagesLabel = findViewById(ViewIds.tvPages)
        paginatorContainer = findViewById(ViewIds.llPaginatorContainer)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(getContext(), LayoutIds.grid_paginator, this)
        nextButton = findViewById(ViewIds.ivNext)
        prevButton = findViewById(ViewIds.ivPrev)
        autoButton= findViewById(ViewIds.ivAuto)

        pagesLabel = findViewById(ViewIds.tvPages)
        paginatorContainer = findViewById(ViewIds.llPaginatorContainer)
    }

    /**
     * Picks between the auto button and the page label by whether stageLimit is zero, then enables
     * each arrow from its own flag.
     */
    private fun updateControls(p: RoomParticipants) {
        if (p.stageLimit == 0) {
            AttributeReader.show(autoButton)
            AttributeReader.hide(pagesLabel)
        } else {
            AttributeReader.show(pagesLabel)
            AttributeReader.hide(autoButton)
            // With stageLimit 2 and activeCount 5 the label reads 2/4, because one is taken off
            // the count; the 16 is in sp and replaces the label's theme size.
            pagesLabel.setText("${p.stageLimit}/${p.activeCount-1}")
            pagesLabel.setTextSize(16F)
        }

        prevButton.setEnabled(p.isWaitlistEnabled)
        nextButton.setEnabled(p.isStageEnabled)
        // With both flags false the whole container is hidden, so no row of disabled controls
        // stays on screen.
        if(!p.isStageEnabled && !p.isWaitlistEnabled) {
            AttributeReader.hide(paginatorContainer)
        } else  {
            AttributeReader.show(paginatorContainer)
        }
    }

    /**
     * Adds the listener and renders the current state right away, so the controls are correct
     * before the first participants event. onDetachedFromWindow removes the listener only if
     * meeting has been set.
     */
    fun bind(rtkAndroidClient: RealtimeKitMeeting, uiTokens: DesignTokens = ThemeProvider.designTokens) {
        meeting = rtkAndroidClient
        rtkAndroidClient.addParticipantsEventListener(eventListener)
        // A rectangle in the theme's surface color, with corners from the one-unit radius
        // converted to pixels at this view's density.
        val backgroundDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(uiTokens.colors.background.surface)
            setCornerRadius(
                uiTokens.cornerRadius.toPx(
                    CornerRadius.DimensionUnit.ONE,
                    DimensionUtils.getDensity(this@RtkGridPaginatorView)
                )
            )
        }

        paginatorContainer.background = backgroundDrawable

        nextButton.setOnClickListener {
            onNextClick(rtkAndroidClient, it)
        }
        prevButton.setOnClickListener {
            onPrevClick(rtkAndroidClient, it)
        }

        updateControls(rtkAndroidClient.meetingRoomService)
    }

    /**
     * Created once per view, so the same object is added in bind and removed on detach; each
     * update goes straight to updateControls.
     */
    private val eventListener = object : ParticipantEventListener {
        override fun onParticipantsUpdated(participants: RoomParticipants) {
            super.onParticipantsUpdated(participants)
            updateControls(participants)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Reading the lateinit meeting before bind would throw, and a view that was never bound
        // has nothing to remove.
        if (::meeting.isInitialized) {
            meeting.removeParticipantsEventListener(eventListener)
        }
    }

    companion object {

        /**
         * Checks isStageEnabled on the service at click time rather than the drawn state, and
         * raises the limit by one; nothing is redrawn here, so the view waits for the next
         * participants update.
         */
        private fun onNextClick(meeting: RealtimeKitMeeting, it: View) {
            if (meeting.meetingRoomService.isStageEnabled) {
               meeting.meetingRoomService.setStageLimit(meeting.meetingRoomService.stageLimit + 1)
            }
        }

        /**
         * Mirrors onNextClick, lowering the limit by one only while isWaitlistEnabled is true.
         */
        private fun onPrevClick(meeting: RealtimeKitMeeting, it: View) {
            if (meeting.meetingRoomService.isWaitlistEnabled) {
                meeting.meetingRoomService.setStageLimit(meeting.meetingRoomService.stageLimit - 1)
            }
        }
    }
}
