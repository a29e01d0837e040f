/*
 * Shows how long a meeting has run as a single-line label that refreshes once a second. startClock
 * records the meeting's start time, draws it right away and starts a repeating timer whose ticks
 * redraw from the stored startTime. Detaching cancels the timer and drops the meeting. Design
 * tokens supply the background and text color unless the style attributes set them.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.participant.RealtimeKitMeeting
import tokens.CornerRadius
import tokens.DesignTokens
import com.galridex.reader.R.styleable as RtkStyleables
import app.uikit.ThemeProvider
import utils.AttributeReader
import utils.ElapsedTimeFormatter
import utils.DimensionUtils

/**
 * Displays elapsed meeting time.
 *
 * When style attributes do not set a background or text color, defaults are applied from
 * [ThemeProvider.getDesignTokens].
 */
class RtkClockView : AppCompatTextView {

    private val ticker = TickTimer()

    private var startTime: Long? = null
    private var meeting: RealtimeKitMeeting? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(context, attrs, defStyleAttr)
    }

    fun startClock(meeting: RealtimeKitMeeting) {
        this.meeting = meeting
        // startTime is nullable; a null value makes showElapsed print 00:00.
        startTime = ElapsedTimeFormatter.parseStartTime(meeting.participantService.timestamp)
        showElapsed(startTime)
        // Draws once before the timer starts, so the label is right before the first tick.
        ticker.start()
    }

    override fun onDetachedFromWindow() {
        meeting = null
        // Cancelling stops ticks from updating a detached view; startClock must be called again to
        // resume.
        ticker.cancel()
        super.onDetachedFromWindow()
    }

    /** Rewrites default fill and label color using the given UI tokens. */
    fun applyDesignTokens(designTokens: DesignTokens) {
        applyBackground(designTokens)
        applyTextColor(designTokens)
    }

    private fun applyBackground(designTokens: DesignTokens) {
        val fill = GradientDrawable().apply {
            setColor(designTokens.colors.background.surface)
            // The radius is the token in unit ONE, converted to pixels with this view's screen
            // density.
            cornerRadius = designTokens.cornerRadius.toPx(
                CornerRadius.DimensionUnit.ONE,
                DimensionUtils.getDensity(this@RtkClockView)
            )
        }
        background = fill
    }

    private fun applyTextColor(designTokens: DesignTokens) {
        setTextColor(designTokens.colors.text.secondary)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        isSingleLine = true

        val a = context.obtainStyledAttributes(
            attrs,
            RtkStyleables.RtkClockView,
            defStyleAttr,
            0,
        )
        try {
            // Token defaults apply only to attributes the style left unset, so an explicit
            // android:background or android:textColor wins.
            if (!AttributeReader.hasValue(a, RtkStyleables.RtkClockView_android_background)) {
                applyBackground(ThemeProvider.designTokens)
            }
            if (!AttributeReader.hasValue(a, RtkStyleables.RtkClockView_android_textColor)) {
                applyTextColor(ThemeProvider.designTokens)
            }
        } finally {
            a.recycle()
        }
    }

    private fun showElapsed(startTime: Long?) {
        if (startTime == null) {
            text = "00:00"
            return
        }
        val elapsed = elapsedSince(startTime)
        // A start time in the future is shown as 00:00 rather than as a negative duration. For
        // example, a startTime 5,000 ms ahead of now gives an elapsed value of -5,000.
        if (elapsed < 0L) {
            text = "00:00"
            return
        }
        text = ElapsedTimeFormatter.format(elapsed)
    }

    private fun elapsedSince(startTime: Long): Long =
        System.currentTimeMillis() - startTime

    /**
     * Counts down from Long.MAX_VALUE in 1,000 ms steps. Only onTick matters here, and it redraws
     * from the current startTime.
     */
    private inner class TickTimer : CountDownTimer(Long.MAX_VALUE, 1_000) {
        override fun onFinish() {}

        override fun onTick(millisUntilFinished: Long) {
            showElapsed(startTime)
        }
    }

    companion object
}
