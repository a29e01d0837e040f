/*
 * Data-binding adapters that render a poll from plain state strings and answer lists. Visibility
 * and messages come from comparing a state string with PollState or PollType values. Colors and
 * backgrounds come from whether an option's text appears in the correct or the selected answer
 * list. In every coloring adapter a correct answer outranks a selected one, which outranks the
 * rest. A null or empty correct list leaves that adapter's colors untouched. Several adapters
 * share attribute names such as "pollState" and "correctAnswer", so one layout value can drive
 * several view types.
 */
@file:JvmName("PollUiKt")

package com.galridex.reader.utility

import AppResources.ColorRes
import AppResources.DrawableRes
import AppResources.StringRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.google.android.material.progressindicator.LinearProgressIndicator

/**
 * Puts ", " after every item but the last. For example, ["A","B","C"] gives "A, B, C", one item
 * gives just that item, and null or empty gives "".
 */
private fun joinOptions(options: List<String>?): String {
    if (options != null) {
        val stringBuilder = StringBuilder()
        val size = options.count()
        for (i in 1..size) {
            // The loop is 1-based, so options[i - 1] is the current item and i == count() marks
            // the last one.
            if (options.count() > 1 && i != options.count()) {
                stringBuilder.append("${options[i - 1]}, ")
            } else {
                stringBuilder.append(options[i - 1])
            }
        }
        return stringBuilder.toString()
    }
    return ""
}


/**
 * The group shows only for POLL_RECEIVED. Any other string, including an empty one, sets GONE, so
 * the group takes no layout space.
 */
@BindingAdapter("pollState")
fun setPollGroupVisibility(group: Group, pollState: String) {
    if (pollState == PollState.POLL_RECEIVED.value) {
        group.visibility = View.VISIBLE
    } else {
        group.visibility = View.GONE
    }
}

/**
 * Mute wins, then close, then state. Muted always hides the layout and closed shows it. With
 * neither flag, it shows only for NO_POLL; for example, state CORRECT with both flags false gives
 * GONE.
 */
@BindingAdapter(value = ["mutePoll", "closePoll", "showPollResult"])
fun setPollLayoutVisibility(constraintLayout: ConstraintLayout, mutePoll: Boolean, closePoll: Boolean, showPollResult: String) {
    if (showPollResult == PollState.NO_POLL.value && !closePoll && !mutePoll) {
        constraintLayout.visibility = View.VISIBLE
    } else {
        if (mutePoll) {
            constraintLayout.visibility = View.GONE
        } else {
            if (closePoll) {
                constraintLayout.visibility = View.VISIBLE
            } else {
                constraintLayout.visibility = View.GONE
            }
        }
    }
}

/**
 * Visible only when the poll is received and still active; failing either hides it.
 */
@BindingAdapter(value = ["pollState", "isActivePoll"])
fun setPollTextVisibility(textView: TextView, pollState: String, isActivePoll: Boolean) {
    if (pollState == PollState.POLL_RECEIVED.value && isActivePoll) {
        textView.visibility = View.VISIBLE
    } else {
        textView.visibility = View.GONE
    }
}

/**
 * The text always becomes the "options" value plus a percent sign, for example 40 gives "40%".
 * Only the color depends on the answers: green if the option is correct, red if picked but wrong,
 * and grey otherwise.
 */
@BindingAdapter(value = ["correctAnswer", "selectedAnswer", "options", "optionText"])
fun setOptionTextColor(
    textView: TextView,
    correctAnswer: List<String>?,
    selectedAnswer: List<String>?,
    options: Int?,
    option: String
) {
    // With no correct answers known, the color stays as it was and only the percentage below is
    // written.
    if (correctAnswer.isNullOrEmpty()) {
    } else {
        if (correctAnswer.contains(option)) {
            textView.setTextColor(ContextCompat.getColor(textView.context, ColorRes.poll_text_green))
        } else {
            // selectedAnswer is asserted non-null once correct answers exist, so binding must pass
            // at least an empty list here.
            if (selectedAnswer!!.contains(option)) {
                textView.setTextColor(ContextCompat.getColor(textView.context, ColorRes.poll_text_red))
            } else {
                textView.setTextColor(ContextCompat.getColor(textView.context, ColorRes.poll_text_grey))
            }
        }
    }
    textView.text = "$options%"
}

/**
 * toInt truncates toward zero, so 66.7 shows as 66.
 */
@BindingAdapter(value = ["pollProgress"])
fun setPollProgress(linearProgressIndicator: LinearProgressIndicator, pollProgress: Double) {
    linearProgressIndicator.progress = pollProgress.toInt()
}

/**
 * A selected option gets the grey rounded background with black text, and an unselected one the
 * unselected background with white text.
 */
@BindingAdapter(value = ["isViewSelected"])
fun setOptionStyle(textView: TextView, isViewSelected: Boolean) {
    if (isViewSelected) {
        textView.background = ContextCompat.getDrawable(textView.context, DrawableRes.bg_rounded_corner_grey)
        textView.setTextColor(ContextCompat.getColor(textView.context, ColorRes.black))
    } else {
        textView.background = ContextCompat.getDrawable(textView.context, DrawableRes.bg_unselected_poll_option)
        textView.setTextColor(ContextCompat.getColor(textView.context, ColorRes.white))
    }
}

/**
 * The option row background uses the same green, red and grey ranking. An option that is neither
 * correct nor picked falls back to the unselected background.
 */
@BindingAdapter(value = ["correctAnswer", "selectedAnswer", "optionText"])
fun setOptionBackground(constraintLayout: ConstraintLayout, correctAnswer: List<String>?, selectedAnswer: List<String>?, optionText: String?) {
    if (correctAnswer.isNullOrEmpty()) {
    } else {
        if (correctAnswer.contains(optionText)) {

            constraintLayout.background = ContextCompat.getDrawable(constraintLayout.context, DrawableRes.bg_green_poll_option)
        } else {
            if (selectedAnswer!!.contains(optionText)) {
                constraintLayout.background = ContextCompat.getDrawable(constraintLayout.context, DrawableRes.bg_red_poll_option)
            } else {
                constraintLayout.background = ContextCompat.getDrawable(constraintLayout.context, DrawableRes.bg_unselected_poll_option)
            }
        }
    }
}

/**
 * Same color ranking as setOptionTextColor, but the text content is never changed.
 */
@BindingAdapter(value = ["correctAnswer", "selectedAnswer", "optionText"])
fun setAnswerTextColor(textView: TextView, correctAnswer: List<String>?, selectedAnswer: List<String>?, optionText: String?) {
    if (correctAnswer.isNullOrEmpty()) {
    } else {
        if (correctAnswer.contains(optionText)) {
            textView.setTextColor(ContextCompat.getColor(textView.context, ColorRes.poll_text_green))
        } else {
            if (selectedAnswer!!.contains(optionText)) {
                textView.setTextColor(ContextCompat.getColor(textView.context, ColorRes.poll_text_red))
            } else {
                textView.setTextColor(ContextCompat.getColor(textView.context, ColorRes.poll_text_grey))
            }
        }
    }
}

/**
 * A non-zero number gives a label such as "Poll 3", and zero falls back to the generic polls
 * string.
 */
@BindingAdapter("pollTitle")
fun setPollTitle(textView: TextView, pollTitle: Int) {
    if (pollTitle != 0) {
        textView.text = ("Poll $pollTitle")
    } else {
        textView.text = textView.resources.getString(StringRes.polls)
    }
}

/**
 * An empty string or NO_POLL hides the view. CORRECT, INCORRECT and TIME_UP each show their own
 * message. Any other string leaves both the text and the visibility as they were.
 */
@BindingAdapter("pollState")
fun setPollResultText(textView: TextView, pollState: String) {
    if (pollState.isEmpty()) {
        textView.visibility = View.GONE
    } else {
        if (pollState == PollState.NO_POLL.value) {
            textView.visibility = View.GONE
        } else {
            if (pollState == PollState.CORRECT.value) {
                textView.text = textView.context.resources.getString(StringRes.well_done)
                textView.visibility = View.VISIBLE
            } else {
                if (pollState == PollState.INCORRECT.value) {
                    textView.text = textView.context.resources.getString(StringRes.wrong_answer)
                    textView.visibility = View.VISIBLE
                } else {
                    if (pollState == PollState.TIME_UP.value) {
                        textView.text = textView.context.resources.getString(StringRes.time_up)
                        textView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}

/**
 * Null or empty hides the icon. Each known state only sets the same empty-poll background and does
 * not change visibility.
 */
@BindingAdapter("pollState")
fun setPollIcon(imageView: ImageView, pollState: String?) {
    if (pollState.isNullOrEmpty()) {
        imageView.visibility = View.GONE
    } else {
        if (pollState == PollState.NO_POLL.value) {
            imageView.background = ContextCompat.getDrawable(imageView.context, DrawableRes.ic_poll_empty)
        } else {
            if (pollState == PollState.CORRECT.value) {
                imageView.background = ContextCompat.getDrawable(imageView.context, DrawableRes.ic_poll_empty)
            } else {
                if (pollState == PollState.INCORRECT.value) {
                    imageView.background = ContextCompat.getDrawable(imageView.context, DrawableRes.ic_poll_empty)
                } else {
                    if (pollState == PollState.TIME_UP.value) {
                        imageView.background = ContextCompat.getDrawable(imageView.context, DrawableRes.ic_poll_empty)
                    }
                }
            }
        }
    }
}

/**
 * NO_POLL shows the inactive-poll message. The three result states format the correct answers
 * through joinOptions, so ["B","D"] gives "B, D". An unknown state keeps the old text.
 */
@BindingAdapter(value = ["pollState", "correctAnswer"])
fun setPollAnswerText(textView: TextView, pollState: String?, correctAnswer: List<String>?) {
    if (pollState.isNullOrEmpty()) {
        textView.visibility = View.GONE
    } else {
        if (pollState == PollState.NO_POLL.value) {
            textView.text = textView.context.resources.getString(StringRes.poll_not_active)
        } else {
            if (pollState == PollState.CORRECT.value) {
                textView.text = textView.context.resources.getString(StringRes.correct_poll_answer, joinOptions(correctAnswer))
            } else {
                if (pollState == PollState.INCORRECT.value) {
                    textView.text = textView.context.resources.getString(StringRes.correct_poll_answer, joinOptions(correctAnswer))
                } else {
                    if (pollState == PollState.TIME_UP.value) {
                        textView.text = textView.context.resources.getString(StringRes.correct_poll_answer, joinOptions(correctAnswer))
                    }
                }
            }
        }
        // Placed after the branches, so any non-empty state, known or not, ends up visible.
        textView.visibility = View.VISIBLE
    }
}

/**
 * The indicator color follows the correct, selected and other ranking. The track is made
 * transparent in every branch, so only the filled part shows.
 */
@BindingAdapter(value = ["correctAnswer", "selectedAnswer", "optionText"])
fun setProgressColors(progressIndicator: LinearProgressIndicator, correctAnswer: List<String>?, selectedAnswer: List<String>?, optionText: String?) {
    if (correctAnswer.isNullOrEmpty()) {
    } else {
        if (correctAnswer.contains(optionText)) {
            progressIndicator.setIndicatorColor(ContextCompat.getColor(progressIndicator.context, ColorRes.indicator_green_color))
            progressIndicator.trackColor = ContextCompat.getColor(progressIndicator.context, ColorRes.transparent)
        } else {
            if (selectedAnswer!!.contains(optionText)) {
                progressIndicator.setIndicatorColor(ContextCompat.getColor(progressIndicator.context, ColorRes.indicator_red_color))
                progressIndicator.trackColor = ContextCompat.getColor(progressIndicator.context, ColorRes.transparent)
            } else {
                progressIndicator.setIndicatorColor(ContextCompat.getColor(progressIndicator.context, ColorRes.indicator_grey_color))
                progressIndicator.trackColor = ContextCompat.getColor(progressIndicator.context, ColorRes.transparent)
            }
        }
    }
}

/**
 * Binary-choice polls hide the hint, while single- and multiple-correct polls show a matching
 * string. Null, empty or unknown types change nothing.
 */
@BindingAdapter("pollType")
fun setQuestionTypeText(textView: TextView, pollType: String?) {
    if (pollType.isNullOrEmpty()) {
    } else {
        if (pollType == PollType.BINARY_CHOICE.value) {
            textView.visibility = View.GONE
        } else {
            if (pollType == PollType.SINGLE_CORRECT.value) {
                textView.visibility = View.VISIBLE
                textView.text = textView.context.resources.getString(StringRes.single_correct_answers)
            } else {
                if (pollType == PollType.MULTIPLE_CORRECT.value) {
                    textView.visibility = View.VISIBLE
                    textView.text = textView.context.resources.getString(StringRes.multiple_correct_answers)
                }
            }
        }
    }
}
