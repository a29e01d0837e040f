/*
 * Chooses the call-to-action text, the hint line under it and the status chip for a live session
 * card. It works from a parsed session status, registration, access, payment and recording flags,
 * and the minutes left until the start. getButtonLabel returns only the button string, while
 * applyButtonState follows the same branches but writes text and visibility straight into the
 * views, including the notes button. getHurryMessage maps a label from getButtonLabel back to a
 * hint by comparing it with freshly localized strings. updateStatusChip styles a Chip and, inside
 * the one-day window, starts a SessionCountdownTimer and returns it; every other path returns
 * null.
 */
package com.galridex.reader.home.livesessions

import AppResources.ColorRes
import AppResources.DrawableRes
import AppResources.StringRes
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.galridex.applicationlevel.ApplicationLevel

/**
 * Holds no state, so each function depends only on its arguments and the views passed in, and
 * calls can come in any order.
 */
object SessionLabels {

    /**
     * Thresholds on minutesUntilStart are 10 and 1440 (one day) and match applyButtonState and
     * updateStatusChip. For example, SCHEDULED with 5 minutes left, no access and isPaid true
     * returns paid_registration_label formatted with price.
     */
    fun getButtonLabel(
        isRegistered: Boolean,
        mApp: ApplicationLevel,
        hasRecording: Boolean,
        isPaid: Boolean,
        hasAccess: Boolean,
        price: String?,
        sessionStatus: String?,
        minutesUntilStart: Long
    ): String {
        // This empty default is what comes back if no branch below assigns a label.
        var buttonName = ""
        // parse turns the raw, possibly null, status string into one of the enum cases handled
        // below.
        when (LiveSessionStatus.parse(sessionStatus)) {
            LiveSessionStatus.LIVE -> {
                // With access the user can enter at once. Without it, the label depends on
                // payment: a paid session shows the price-formatted label, and a free one offers a
                // free seat.
                buttonName = if (hasAccess) {
                    mApp.getSpString(StringRes.join_now,"join_now")
                } else {
                    if (isPaid) {
                        mApp.getFormattedLocalizedString(StringRes.paid_registration_label,"paid_registration_label",price)
                    } else {
                        mApp.getSpString(StringRes.claim_free_seat,"claim_free_seat")
                    }
                }
            }
            LiveSessionStatus.ENDED -> {
                // When a recording exists, only registered users get a recording action. Everyone
                // else gets the localized hide text, which is a real string and not an empty one.
                buttonName = if (hasRecording) {
                    if (isRegistered) {
                        if (hasAccess) {
                            mApp.getSpString(StringRes.watch_recording,"watch_recording")
                        } else {
                            if (isPaid) {
                                mApp.getFormattedLocalizedString(StringRes.paid_recording_label,"paid_recording_label",price)
                            } else {
                                mApp.getSpString(StringRes.access_free_recording,"access_free_recording")
                            }
                        }
                    }
                    else {
                        mApp.getSpString(StringRes.hide,"hide")
                    }
                } else {
                    // Without a recording, access holders are pointed to the community invite, and
                    // all others get the hide text.
                    if (hasAccess) {
                        mApp.getSpString(StringRes.claim_invite_to_community,"claim_invite_to_community")
                    } else {
                        mApp.getSpString(StringRes.hide,"hide")
                    }
                }
            }
            LiveSessionStatus.SCHEDULED -> {
                // There is no lower bound here, so negative counts also land in this band. For
                // example, -3 with access returns join_waiting_room.
                if (minutesUntilStart < 10) {
                    buttonName = if (hasAccess) {
                        mApp.getSpString(StringRes.join_waiting_room,"join_waiting_room")
                    } else {
                        if (isPaid) {
                            mApp.getFormattedLocalizedString(StringRes.paid_registration_label,"paid_registration_label",price)
                        } else {
                            mApp.getSpString(StringRes.claim_free_seat,"claim_free_seat")
                        }
                    }
                } else if (minutesUntilStart < 1440) {
                    // Covers 10 to 1439 minutes. The labels match the band below; the two bands
                    // differ only in the hint text that applyButtonState sets.
                    buttonName = if (hasAccess) {
                        mApp.getSpString(StringRes.claim_invite_to_community,"claim_invite_to_community")
                    } else {
                        if (isPaid) {
                            mApp.getFormattedLocalizedString(StringRes.paid_registration_label,"paid_registration_label",price)
                        } else {
                            mApp.getSpString(StringRes.claim_free_seat,"claim_free_seat")
                        }
                    }
                } else {
                    // Covers 1440 minutes and more.
                    buttonName = if (hasAccess) {
                        mApp.getSpString(StringRes.claim_invite_to_community,"claim_invite_to_community")
                    } else {
                        if (isPaid) {
                            mApp.getFormattedLocalizedString(StringRes.paid_registration_label,"paid_registration_label",price)
                        } else {
                            mApp.getSpString(StringRes.claim_free_seat,"claim_free_seat")
                        }
                    }
                }
            }
            // An expired session gets the hide text whatever the flags say.
            LiveSessionStatus.EXPIRED -> {
                buttonName = mApp.getSpString(StringRes.hide,"hide")
            }
        }

        return buttonName
    }

    /**
     * Matches by string equality against localized strings fetched again, so it only recognizes
     * labels built from the same resources and locale. Paid, free-seat, recording and hide labels
     * all fall through to the empty result. For example, the join_now text maps to
     * hurry_webinar_is_in_progress.
     */
    fun getHurryMessage(mApp: ApplicationLevel, label: String): String {
        var hurryMessage = ""
        if (label == mApp.getSpString(StringRes.join_now,"join_now")) {
            hurryMessage = mApp.getSpString(StringRes.hurry_webinar_is_in_progress,"hurry_webinar_is_in_progress")
        } else if (label == mApp.getSpString(StringRes.join_waiting_room,"join_waiting_room")) {
            hurryMessage = mApp.getSpString(StringRes.your_webinar_is_starting_soon,"your_webinar_is_starting_soon")
        } else if (label == mApp.getSpString(StringRes.claim_invite_to_community,"claim_invite_to_community")) {
            hurryMessage = mApp.getSpString(StringRes.join_exclusive_discussions_with_members_label,"join_exclusive_discussions_with_members_label")
        }
        return hurryMessage
    }

    /**
     * Sets registerButton and hurryUpLabel to GONE in several branches but never back to VISIBLE.
     * Branches that only assign text leave whatever visibility these views already had.
     * downloadNotesButton is touched only in the ENDED case.
     */
    fun applyButtonState(
        isRegistered: Boolean,
        mApp: ApplicationLevel,
        registerButton: MaterialButton,
        downloadNotesButton: MaterialButton,
        hurryUpLabel: AppCompatTextView,
        hasRecording: Boolean,
        notesUrl: String?,
        isPaid: Boolean,
        hasAccess: Boolean,
        price: String,
        sessionStatus: String,
        minutesUntilStart: Long
    ) {
        when (LiveSessionStatus.parse(sessionStatus)) {
            LiveSessionStatus.LIVE -> {
                if (hasAccess) {
                    registerButton.text = mApp.getSpString(StringRes.join_now,"join_now")
                    // When the user can join right away, no hint line is shown.
                    hurryUpLabel.visibility = View.GONE
                } else {
                    if (isPaid) {
                        registerButton.text = mApp.getFormattedLocalizedString(StringRes.paid_registration_label,"paid_registration_label",price)
                    } else {
                        registerButton.text = mApp.getSpString(StringRes.claim_free_seat,"claim_free_seat")
                    }
                    // The hint text is set here, but the label's visibility is left as it was.
                    hurryUpLabel.text = mApp.getSpString(StringRes.hurry_webinar_is_in_progress,"hurry_webinar_is_in_progress")
                }
            }
            LiveSessionStatus.ENDED -> {
                if (hasRecording) {
                    if (isRegistered) {
                        if (hasAccess) {
                            registerButton.text = mApp.getSpString(StringRes.watch_recording,"watch_recording")
                        } else {
                            if (isPaid) {
                                registerButton.text = mApp.getFormattedLocalizedString(StringRes.paid_recording_label,"paid_recording_label",price)
                            } else {
                                registerButton.text = mApp.getSpString(StringRes.access_free_recording,"access_free_recording")
                            }
                        }
                    } else {
                        // An unregistered user on a recorded session loses both the button and the
                        // hint. The hint text is still assigned further down.
                        registerButton.visibility = View.GONE
                        hurryUpLabel.visibility = View.GONE
                    }

                    // The notes button is shown exactly when notesUrl is neither null nor empty.
                    if (notesUrl.isNullOrEmpty()) {
                        downloadNotesButton.visibility = View.GONE
                    } else {
                        downloadNotesButton.visibility = View.VISIBLE
                    }
                    // Runs for registered and unregistered users alike, including when
                    // hurryUpLabel was just hidden.
                    hurryUpLabel.text = mApp.getSpString(StringRes.learn_at_your_own_pace,"learn_at_your_own_pace")
                } else {
                    if (hasAccess) {
                        // With access but no recording, available notes replace the register
                        // button with a recolored notes button. Otherwise the register button
                        // shows the community invite.
                        if (notesUrl.isNullOrEmpty()) {
                            downloadNotesButton.visibility = View.GONE
                            registerButton.text = mApp.getSpString(StringRes.claim_invite_to_community,"claim_invite_to_community")
                        } else {
                            downloadNotesButton.visibility = View.VISIBLE
                            // Colors are resolved through ContextCompat, with mApp as the Context.
                            downloadNotesButton.setBackgroundColor(ContextCompat.getColor(mApp,ColorRes.colorPrimary40))
                            downloadNotesButton.setTextColor(ContextCompat.getColor(mApp,ColorRes.white))
                            registerButton.visibility = View.GONE
                        }
                        hurryUpLabel.text = mApp.getSpString(StringRes.start_learning_with_the_members,"start_learning_with_the_members")
                    } else {
                        registerButton.visibility = View.GONE
                        hurryUpLabel.visibility = View.GONE
                    }
                }
            }
            LiveSessionStatus.SCHEDULED -> {
                // Negative counts fall into this band too, as they do in getButtonLabel.
                if (minutesUntilStart < 10) {
                    if (hasAccess) {
                        registerButton.text = mApp.getSpString(StringRes.join_waiting_room,"join_waiting_room")
                        hurryUpLabel.visibility = View.GONE
                    } else {
                        if (isPaid) {
                            registerButton.text = mApp.getFormattedLocalizedString(StringRes.paid_registration_label,"paid_registration_label",price)
                        } else {
                            registerButton.text = mApp.getSpString(StringRes.claim_free_seat,"claim_free_seat")
                        }
                        // Users without access get a starting-soon nudge, while access holders
                        // just see the waiting-room button.
                        hurryUpLabel.text = mApp.getSpString(StringRes.hurry_starting_soon,"hurry_starting_soon")
                    }
                } else if (minutesUntilStart < 1440) {
                    if (hasAccess) {
                        registerButton.text = mApp.getSpString(StringRes.claim_invite_to_community,"claim_invite_to_community")
                        hurryUpLabel.text = mApp.getSpString(StringRes.start_learning_with_the_members,"start_learning_with_the_members")
                    } else {
                        if (isPaid) {
                            registerButton.text = mApp.getFormattedLocalizedString(StringRes.paid_registration_label,"paid_registration_label",price)
                        } else {
                            registerButton.text = mApp.getSpString(StringRes.claim_free_seat,"claim_free_seat")
                        }
                        // Within a day of the start, users without access see the last-chance
                        // hint.
                        hurryUpLabel.text = mApp.getSpString(StringRes.its_your_last_chance,"its_your_last_chance")
                    }
                } else {

                    // Beyond a day, access holders get the community hint, and the hint for
                    // everyone else depends on whether the session is paid or free.
                    if (hasAccess) {
                        registerButton.text = mApp.getSpString(StringRes.claim_invite_to_community,"claim_invite_to_community")
                        hurryUpLabel.text = mApp.getSpString(StringRes.start_learning_with_the_members,"start_learning_with_the_members")
                    } else {
                        if (isPaid) {
                            registerButton.text = mApp.getFormattedLocalizedString(StringRes.paid_registration_label,"paid_registration_label",price)
                            hurryUpLabel.text = mApp.getSpString(StringRes.limited_seats_only,"limited_seats_only")
                        } else {
                            registerButton.text = mApp.getSpString(StringRes.claim_free_seat,"claim_free_seat")
                            hurryUpLabel.text = mApp.getSpString(StringRes.before_its_too_late,"before_its_too_late")
                        }
                    }
                }
            }
            LiveSessionStatus.EXPIRED -> {
                // Hides the button and hint. The notes button keeps its previous state.
                registerButton.visibility = View.GONE
                hurryUpLabel.visibility = View.GONE
            }
        }
    }

    /**
     * Only the value true counts for isRecordingReady; null or false shows webinar_conducted.
     * SCHEDULED is checked in this order: negative hides the chip, under 10 shows begin-soon,
     * under 1440 starts the countdown, and anything larger hides the chip.
     */
    fun updateStatusChip(
        isRecordingReady: Boolean?,
        mApp: ApplicationLevel,
        chip: Chip,
        hasRecording: Boolean,
        sessionStatus: String,
        minutesUntilStart: Long
    ): CountDownTimer? {
        // Stays null unless the countdown branch runs; the returned timer keeps writing to the
        // chip until it finishes or is cancelled.
        var timer = null as CountDownTimer?
        when (LiveSessionStatus.parse(sessionStatus)) {
            LiveSessionStatus.LIVE -> {
                chip.text = mApp.getSpString(StringRes.live_now_label,"live_now_label")
                chip.setTextColor(mApp.getColor(ColorRes.white))
                chip.setChipBackgroundColorResource(ColorRes.red_live_now)
                chip.setChipStrokeColorResource(ColorRes.red_live_now)
                chip.setChipIconResource(DrawableRes.ic_signal_stream)
                chip.visibility = View.VISIBLE
            }
            LiveSessionStatus.EXPIRED -> {
                chip.text = mApp.getSpString(StringRes.webinar_lapsed,"webinar_lapsed")
                chip.setTextColor(mApp.getColor(ColorRes.textColorPrimary))
                chip.setChipBackgroundColorResource(ColorRes.white)
                chip.setChipStrokeColorResource(ColorRes.white)
                chip.setChipIconResource(DrawableRes.ic_lapsed_session)
                chip.visibility = View.VISIBLE
            }
            LiveSessionStatus.ENDED -> {
                // Both flags must hold. A recording that exists but is not yet ready still shows
                // the conducted state.
                if (hasRecording && isRecordingReady == true) {
                    chip.text = mApp.getSpString(StringRes.recording_available,"recording_available")
                    chip.setTextColor(mApp.getColor(ColorRes.textColorPrimary))
                    chip.setChipBackgroundColorResource(ColorRes.white)
                    chip.setChipStrokeColorResource(ColorRes.white)
                    chip.setChipIconResource(DrawableRes.ic_video_recording)
                    chip.visibility = View.VISIBLE
                } else {
                    chip.text = mApp.getSpString(StringRes.webinar_conducted,"webinar_conducted")
                    chip.setTextColor(mApp.getColor(ColorRes.textColorPrimary))
                    chip.setChipBackgroundColorResource(ColorRes.white)
                    chip.setChipStrokeColorResource(ColorRes.white)
                    chip.setChipIconResource(DrawableRes.ic_check_green)
                    chip.visibility = View.VISIBLE
                }
            }
            LiveSessionStatus.SCHEDULED -> {
                // Unlike the button logic, a negative count hides the chip rather than treating it
                // as starting soon.
                if (minutesUntilStart < 0) {
                    chip.text = ""
                    chip.visibility = View.GONE
                } else if (minutesUntilStart < 10) {
                    chip.text = mApp.getSpString(StringRes.webinar_will_begin_soon,"webinar_will_begin_soon")
                    chip.setTextColor(mApp.getColor(ColorRes.white))
                    chip.setChipBackgroundColorResource(ColorRes.colorCheckGreen)
                    chip.setChipStrokeColorResource(ColorRes.colorCheckGreen)
                    chip.setChipIconResource(DrawableRes.ic_signal_stream)
                    chip.visibility = View.VISIBLE
                } else if (minutesUntilStart < 1440) {
                    // Within a day of the start: show a live countdown on the chip
                    timer = SessionCountdownTimer(chip, mApp, minutesUntilStart * 60 * 1000).start()
                    // The chip text is set by the timer's ticks, not here. With minutesUntilStart
                    // 90, the timer runs 5,400,000 ms, and a first tick at around 5,399,990 ms
                    // shows 01:29:59.
                    chip.setTextColor(mApp.getColor(ColorRes.white))
                    chip.setChipBackgroundColorResource(ColorRes.colorCheckGreen)
                    chip.setChipStrokeColorResource(ColorRes.colorCheckGreen)
                    chip.setChipIconResource(DrawableRes.ic_signal_stream)
                    chip.visibility = View.VISIBLE
                } else {
                    // A start more than a day away shows no chip.
                    chip.text = ""
                    chip.visibility = View.GONE
                }
            }
            else -> {
                // Catches any status not matched above, clearing the text so no stale label
                // remains.
                chip.text = ""
                chip.visibility = View.GONE
            }
        }

        return timer
    }


    /**
     * Ticks every 1000 ms for the given duration and writes an HH:MM:SS countdown into the chip.
     * Hours are taken modulo 24, so the display is only correct below one day; updateStatusChip
     * only starts it for under 1440 minutes.
     */
    class SessionCountdownTimer(private val chip: Chip, private val mApp: ApplicationLevel, time: Long) :
            CountDownTimer(time, 1000) {

        override fun onTick(millis: Long) {
            // Splits the remaining milliseconds into clock parts. For example, 3,725,000 ms gives
            // 3725 s, so seconds 5, minutes 62 % 60 = 2, hours 1, shown as 01:02:05.
            val seconds = (millis / 1000).toInt() % 60
            val minutes = (millis / (1000 * 60) % 60).toInt()
            val hours = (millis / (1000 * 60 * 60) % 24).toInt()
            // Appending "" only turns each Int into its plain decimal text; padding is added
            // below.
            var secondsStr = seconds.toString() + ""
            var minutesStr = minutes.toString() + ""
            var hoursStr = hours.toString() + ""

            if (seconds < 10) {
                secondsStr = "0" + seconds + ""
            }

            if (minutes < 10) {
                minutesStr = "0" + minutes + ""
            }

            // Zero hours gives "00", the same result the single-digit padding would produce.
            if (hours == 0) {
                hoursStr = "00"
            }else if (hours < 10) {
                hoursStr = "0" + hours + ""
            }

            // The joined time is passed to the starting_in_time format string as its argument.
            val totalCountdownTime = "$hoursStr:$minutesStr:$secondsStr"

            chip.text = mApp.getFormattedLocalizedString(StringRes.starting_in_time,"starting_in_time",totalCountdownTime)
        }

        /**
         * At zero, the text falls back to the same begin-soon message the under-10 band uses. The
         * chip's colors and icon stay as updateStatusChip set them.
         */
        override fun onFinish() {
            chip.text = mApp.getSpString(StringRes.webinar_will_begin_soon,"webinar_will_begin_soon")
        }
    }
}
