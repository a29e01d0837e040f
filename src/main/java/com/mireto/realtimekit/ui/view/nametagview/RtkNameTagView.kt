/*
 * Builds a horizontal name label with a 20dp audio indicator placed before or after the text.
 * Construction inflates the layout and reads styled attributes for indicator position, background,
 * text colour and maximum name length, falling back to theme design tokens when background or text
 * colour is not given. activate stores a participant and a screen-share flag, and updateName
 * rebuilds the label from them on activate, refresh and setMaxLength. onDetachedFromWindow clears
 * the stored participant, so later refresh calls only update the indicator icon.
 */
package com.mireto.realtimekit.ui.view.nametagview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.mireto.realtimekit.ui.view.RtkParticipantAudioIndicator
import tokens.CornerRadius
import tokens.DesignTokens
import app.participant.Participant
import app.participant2.LocalParticipant
import app.uikit.LayoutIds
import com.galridex.reader.R.string as ResourceStrings
import com.galridex.reader.R.styleable as RtkStyleables
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import utils.AttributeReader
import utils.DimensionUtils
import util.NameTruncator

class RtkNameTagView : LinearLayout {

    /**
     * Created in addAudioIndicator rather than found in the inflated layout, so every method that
     * touches it relies on initAttributes having already run.
     */
    private lateinit var audioIndicator: RtkParticipantAudioIndicator
    private lateinit var nameTextView: AppCompatTextView
    /**
     * Kept so refresh and setMaxLength can rebuild the label; null before activate and after the
     * view is detached.
     */
    private var participant: Participant? = null
    private var audioVisualizerPosition: Int = 0
    /**
     * Character budget passed to NameTruncator; 20 unless the rtk_ntv_maxLength attribute or
     * setMaxLength changes it.
     */
    private var maxLength: Int = 20
    private var screenShare: Boolean = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initAttributes(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr, 0)
    }

    /**
     * Position 0 inserts at child index 0, ahead of the inflated name text, with its margin on the
     * end side; position 1 appends after the text with the margin on the start side. Sizes are
     * converted from dp by density, e.g. at density 2 the square is 40px and the margin 8px.
     */
    private fun addAudioIndicator(audioVisualizerPosition: Int) {
        audioIndicator = RtkParticipantAudioIndicator(context)
        val size = DimensionUtils.dpToPx(20f, DimensionUtils.getDensity(this)).toInt()
        val lp = LinearLayout.LayoutParams(size, size)
        val margin = DimensionUtils.dpToPx(4f, DimensionUtils.getDensity(this)).toInt()
        when(audioVisualizerPosition){
            0 ->  {
                lp.setMargins(0, 0, margin, 0)
                addView(audioIndicator, 0, lp)
            }
            1 -> {
                lp.setMargins(margin, 0, 0, 0)
                addView(audioIndicator, lp)
            }
        }
    }

    /**
     * Fills with the primary background token and rounds corners by the token radius for unit ONE
     * at this view's density.
     */
    private fun applyBackground(designTokens: DesignTokens) {
        val background = GradientDrawable()
        background.setColor(designTokens.colors.background.primary)
        background.cornerRadius = designTokens.cornerRadius.toPx(
            CornerRadius.DimensionUnit.ONE,
            DimensionUtils.getDensity(this)
        )
        setBackground(background)
    }

    private fun setNameTextColor(@ColorInt colorInt: Int) {
        nameTextView.setTextColor(colorInt)
    }

    private fun applyTextColor(designTokens: DesignTokens) {
        nameTextView.setTextColor(designTokens.colors.text.primary)
    }

    private fun initAttributes(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) {
        // Inflating first puts the name text in place, so findViewById can find it and index 0 in
        // addAudioIndicator lands before it.
        inflate(context, LayoutIds.view_rtk_nametag, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        nameTextView = findViewById(ViewIds.textview_rtk_nametag_name)
        val a: TypedArray = context.obtainStyledAttributes(
            attrs,
            RtkStyleables.RtkNameTagView,
            defStyleAttr,
            defStyleRes
        )
        try {
            audioVisualizerPosition = a.getInt(
                RtkStyleables.RtkNameTagView_rtk_ntv_audioVisualizerPosition,
                0
            )
            // Theme tokens are used only when the XML gives no android:background; an explicit
            // background is left as it stands.
            if (!AttributeReader.hasValue(a, RtkStyleables.RtkNameTagView_android_background)) {
                val designTokens = ThemeProvider.designTokens
                applyBackground(designTokens)
            }
            // An explicit android:textColor is read with white as the fallback; otherwise the
            // primary text token is used.
            if (!AttributeReader.hasValue(a, RtkStyleables.RtkNameTagView_android_textColor)) {
                val designTokens: DesignTokens = ThemeProvider.designTokens
                applyTextColor(designTokens)
            } else {
                setNameTextColor(
                    a.getColor(
                        RtkStyleables.RtkNameTagView_android_textColor,
                        Color.WHITE
                    )
                )
            }
            maxLength = a.getInt(RtkStyleables.RtkNameTagView_rtk_ntv_maxLength, 20)
            addAudioIndicator(audioVisualizerPosition)
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle()
        }
    }

    private fun setAudioIndicatorVisible(visible: Boolean) {
        if (visible) {
            audioIndicator.visibility = VISIBLE
        } else {
            audioIndicator.visibility = GONE
        }
    }

    /**
     * The screen-share case is checked first, so it wins even for a local participant. Its name
     * gets maxLength - 9 characters, e.g. 11 when maxLength is 20, while the self and plain cases
     * get the full maxLength.
     */
    private fun updateName(participant: Participant, screenShare: Boolean) {

        val nameTitle =
            when {
                screenShare -> context.getString(
                    ResourceStrings.rtknametagview_screenshare_participant_name,
                    NameTruncator.truncate(
                        participant.name,
                        maxLength - 9
                    )
                )
                participant is LocalParticipant -> context.getString(
                    ResourceStrings.rtknametagview_self_participant_name,
                    NameTruncator.truncate(participant.name, maxLength)
                )
                else -> NameTruncator.truncate(participant.name, maxLength)
            }

        nameTextView.text = nameTitle

        // GONE rather than INVISIBLE, so a screen-share label does not keep the indicator's space.
        if(screenShare) {
            setAudioIndicatorVisible(false)
        } else {
            setAudioIndicatorVisible(true)
        }
    }

    /**
     * The indicator is bound only for camera tags; a screen-share activation leaves it as it was.
     * refresh then rebuilds the name a second time and updates the indicator icon.
     */
    fun activate(participant: Participant, screenShare: Boolean = false) {
        if(screenShare) println("ScreenShare: NameTag.activate for ScreenShare => ${participant.isJoined}")
        this.participant = participant
        this.screenShare = screenShare

        if(!screenShare){
            audioIndicator.bindParticipant(participant)
        }

        updateName(participant, this.screenShare)
        refresh()
    }

    fun applyDesignTokens(designTokens: DesignTokens) {
        applyBackground(designTokens)
        applyTextColor(designTokens)
    }

    /**
     * Works before activate or after detach: the name rebuild is skipped without a participant,
     * but the indicator icon is still updated.
     */
    fun refresh() {
        if (participant != null) {
            updateName(participant!!, screenShare)
        }
        audioIndicator.updateIcon()
    }

    /**
     * Only the stored participant is dropped; the indicator's binding is not touched here.
     */
    public override fun onDetachedFromWindow() {
        participant = null
        super.onDetachedFromWindow()
    }

    /**
     * Values of zero or less are ignored; a positive value becomes maxLength and the label is
     * rebuilt at once if a participant is stored.
     */
    fun setMaxLength(maximumWidth: Int) {
        if (maximumWidth > 0) {
            maxLength = maximumWidth
            if (participant != null) {
                updateName(participant!!, screenShare)
            }
        }
    }

    companion object
}
