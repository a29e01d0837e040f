/*
 * Drives one poll screen from the shared LivePollViewModel, reacting to four LiveData streams
 * observed for the view's lifetime. When a poll detail arrives with time left, the fragment builds
 * the answer options and starts a countdown. Taps on options push answers into the view model and
 * toggle the submit button. Status changes swap in a result card, and the poll-ended signal
 * replaces the options with per-option percentages. The option list, the last tapped position and
 * the single countdown timer are fragment state shared by these paths, and they are rebuilt or
 * cancelled as new data arrives.
 */
package com.galridex.reader.fragments

import AppResources.ColorRes
import AppResources.DrawableRes
import AppResources.LayoutRes
import AppResources.StringRes
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.adapters.AnswerAttemptStatAdapter2
import app.adapters.PollAnswerAdapter2
import app.adapters.PollAnswerClickListener
import app.catalog.LivePollViewModel
import app.databinding.AbstractScreenBinding
import app.store.BaseSessionFragment
import com.galridex.reader.models.AnswerAttemptStat
import com.galridex.reader.models.PollAnswerOption
import com.galridex.reader.models.PollDetail
import com.galridex.reader.utility.PollState
import com.galridex.reader.utility.PollType

/**
 * Shows one live poll from the activity-scoped LivePollViewModel: answer options and a countdown while
 * the poll runs, then a result card or per-option percentages.
 */
class PollFragment : BaseSessionFragment() {
    /**
     * Inflated in onCreateView; every view access goes through it, so nothing here may run before
     * that call or after the view is destroyed.
     */
    private lateinit var binding: AbstractScreenBinding
    private lateinit var viewModel: LivePollViewModel
    /**
     * Feeds recyclerView2, the selectable answer options; statsAdapter feeds recyclerView1, the
     * result percentages.
     */
    private lateinit var optionAdapter: PollAnswerAdapter2
    private lateinit var statsAdapter: AnswerAttemptStatAdapter2
    /**
     * The same list instance is handed to submitList and then mutated in place, which is why every
     * rebuild is followed by notifyDataSetChanged; onOptionClicked indexes it by adapter position.
     */
    private lateinit var optionList: MutableList<PollAnswerOption>
    /**
     * Cleared and refilled on each call to populateAnswerStats, so it only ever holds one poll's
     * rows.
     */
    private lateinit var answerStatList: MutableList<AnswerAttemptStat>
    /**
     * Adapter position of the last tapped option, or -1 when none; single-choice polls use it to
     * deselect the previous option, and populateOptions resets it when it clears a non-empty list.
     */
    private var selectedPosition = -1
    /**
     * At most one timer runs at a time: it is cancelled before being replaced, when a result
     * status arrives and when the view is destroyed.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, LayoutRes.fragment_llhls_poll, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this fragment shares the poll state with anything else in the
        // same activity that asks for LivePollViewModel.
        viewModel = ViewModelProvider(requireActivity())[LivePollViewModel::class.java]
        // Gives the layout's binding expressions direct access to the same view model instance.
        binding.viewModel = viewModel
        optionList = ArrayList()
        answerStatList = ArrayList()
        // Adapters and lists must exist before the observers are registered, because the observer
        // callbacks submit lists to them.
        initAdapter()
        observeViewModel()
    }

    override fun onDestroyView() {
        // Stops onTick from writing to valueText through a binding whose view is gone; the field
        // is cleared so the next view starts without a timer.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }

    private fun initAdapter() {
        optionAdapter = PollAnswerAdapter2(PollAnswerClickListener { option, position ->
            onOptionClicked(
                option, position
            )
        })
        binding.recyclerView2.adapter = optionAdapter
        statsAdapter = AnswerAttemptStatAdapter2(viewModel)
        binding.recyclerView1.adapter = statsAdapter
        // Submit starts disabled and is only enabled once the view model reports at least one
        // selected answer.
        setSubmitEnabled(false)
    }

    /**
     * Integer division truncates, so 1 attempt out of 3 gives 33 and three such options sum to 99;
     * a zero total returns 0 instead of dividing by zero.
     */
    private fun calculatePercent(attempts: Int, total: Int): Int {
        return if (total == 0) 0 else attempts * 100 / total
    }

    /**
     * Joins with ", " between items and none after the last, so ["A", "C"] gives "A, C" and ["B"]
     * gives "B"; null gives an empty string.
     */
    private fun joinCorrectAnswers(correctAnswers: List<String>?): String {
        if (correctAnswers == null) {
            return ""
        }
        val stringBuilder = StringBuilder()
        val size = correctAnswers.size
        // For an empty list the range 1..0 is empty and the result is an empty string.
        for (i in 1..size) {
            if (correctAnswers.size > 1 && i != correctAnswers.size) {
                stringBuilder.append(correctAnswers[i - 1] + ", ")
            } else {
                stringBuilder.append(correctAnswers[i - 1])
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Flips the option's flag, which must be non-null here, and mirrors the change in the view
     * model's answer set before any single-choice cleanup runs.
     */
    private fun onOptionClicked(item: PollAnswerOption, position: Int) {
        item.selected = !item.selected!!
        if (item.selected!!) {
            viewModel.addAnswer(item.option)
        } else {
            viewModel.removeAnswer(item.option)
        }
        // pollDetail must be non-null here; options only exist after startTimerFromDetail has
        // received a detail.
        val type = viewModel.pollDetail.value!!.type
        // single-choice types keep only one option selected
        if (type == PollType.SINGLE_CORRECT.value || type == PollType.BINARY_CHOICE.value) {
            // In single-choice polls, tapping a different option clears the earlier one: tapping A
            // at 0 then B at 1 deselects and removes A, leaving only B with selectedPosition 1.
            if (selectedPosition != -1 && selectedPosition != position) {
                optionList[selectedPosition].selected = false
                viewModel.removeAnswer(optionList[selectedPosition].option)
                optionAdapter.notifyItemChanged(selectedPosition)
            }
        }
        // Recorded for every poll type, though only the single-choice branch above reads it.
        selectedPosition = position
        optionAdapter.notifyItemChanged(position)

        // enable button if min one option selected
        val answers = viewModel.selectedAnswers
        // The button state follows the view model's answer set rather than the local list, so it
        // is enabled only while that set is non-null and non-empty.
        setSubmitEnabled(!(answers == null || answers.isEmpty()))
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner ties each subscription to the view, so callbacks stop
        // after onDestroyView and a recreated view registers fresh ones.
        viewModel.pollStatus.observe(viewLifecycleOwner) { status -> this.applyPollStatus(status) }
        viewModel.pollDetail.observe(viewLifecycleOwner) { detail -> this.startTimerFromDetail(detail) }
        viewModel.pollEnded.observe(viewLifecycleOwner) { show: Boolean -> this.showPollStats(show) }
        viewModel.pollTimeUpdated.observe(viewLifecycleOwner) {restart ->
            this.restartTimer(restart)
        }
    }

    /**
     * Null or empty hides the result card. NO_POLL shows the empty-state card and hides options,
     * hint and stats. CORRECT, INCORRECT and TIME_UP either hide the card and mark the poll ended
     * for polls outside the leaderboard, or show an icon, a coloured subtitle and the correct
     * answers. Any of the four hides options and hint and cancels the timer. POLL_RECEIVED hides
     * the card and shows the options group, and other values change nothing.
     */
    private fun applyPollStatus(status: String?) {
        if (status == null || status.isEmpty()) {
            binding.constraintLayout.visibility = View.GONE
            return
        }
        if (status == PollState.NO_POLL.value) {
            binding.imageView.background = AppCompatResources.getDrawable(requireContext(), DrawableRes.ic_poll_empty)
            binding.subtitleText.visibility = View.GONE
            binding.titleText.text = resources.getString(StringRes.poll_not_active)
            binding.constraintLayout.visibility = View.VISIBLE
            binding.group3.visibility = View.GONE
            binding.messageText.visibility = View.GONE
            binding.group1.visibility = View.GONE
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
            }
        } else if (status == PollState.CORRECT.value) {
            // Both pollDetail and pollStats are dereferenced with !! in this branch and the
            // INCORRECT one, so they must be set before these statuses arrive.
            if(!viewModel.pollDetail.value!!.includeInLeaderBoard){
                binding.constraintLayout.visibility = View.GONE
                viewModel.markPollEnded()
            }else {
                binding.imageView.background = AppCompatResources.getDrawable(requireContext(), DrawableRes.ic_poll_success)
                binding.subtitleText.text = resources.getString(StringRes.well_done)
                binding.subtitleText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.poll_text_green))
                binding.subtitleText.visibility = View.VISIBLE
                binding.titleText.text = resources.getString(
                    StringRes.correct_poll_answer,
                    joinCorrectAnswers(viewModel.pollStats.value!!.correctAnswers)
                )
                binding.constraintLayout.visibility = View.VISIBLE
            }
            binding.group3.visibility = View.GONE
            binding.messageText.visibility = View.GONE
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
            }
        } else if (status == PollState.INCORRECT.value) {
            if(!viewModel.pollDetail.value!!.includeInLeaderBoard){
                binding.constraintLayout.visibility = View.GONE
                viewModel.markPollEnded()
            }else {
                binding.imageView.background = AppCompatResources.getDrawable(requireContext(), DrawableRes.ic_poll_error)
                binding.subtitleText.text = resources.getString(StringRes.wrong_answer)
                binding.subtitleText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.poll_text_red))
                binding.subtitleText.visibility = View.VISIBLE
                binding.titleText.text = resources.getString(
                    StringRes.correct_poll_answer,
                    joinCorrectAnswers(viewModel.pollStats.value!!.correctAnswers)
                )
                binding.constraintLayout.visibility = View.VISIBLE
            }
            binding.group3.visibility = View.GONE
            binding.messageText.visibility = View.GONE
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
            }
        } else if (status == PollState.TIME_UP.value) {
            if(!viewModel.pollDetail.value!!.includeInLeaderBoard){
                binding.constraintLayout.visibility = View.GONE
                viewModel.markPollEnded()
            }else {
                binding.imageView.background = AppCompatResources.getDrawable(requireContext(), DrawableRes.ic_poll_timeup)
                binding.subtitleText.text = resources.getString(StringRes.time_up)
                binding.subtitleText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.poll_text_purple)
                )
                binding.subtitleText.visibility = View.VISIBLE
                // Unlike the correct and incorrect branches, time-up tolerates missing stats or an
                // empty answer list; the title then keeps whatever text it already had.
                if (viewModel.pollStats.value != null) {
                    val correctAnswers = viewModel.pollStats.value!!.correctAnswers
                    if (correctAnswers != null && correctAnswers.isNotEmpty()) {
                        binding.titleText.text = resources.getString(
                            StringRes.correct_poll_answer,
                            joinCorrectAnswers(correctAnswers)
                        )
                    }
                }
                binding.constraintLayout.visibility = View.VISIBLE
            }
            binding.group3.visibility = View.GONE
            binding.messageText.visibility = View.GONE
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
            }
        } else if (status == PollState.POLL_RECEIVED.value) {
            binding.constraintLayout.visibility = View.GONE
            binding.group3.visibility = View.VISIBLE
        }
    }

    /**
     * Remaining time is the poll's end epoch minus the current clock in milliseconds; an end
     * 90,000 ms ahead starts a 1:30 countdown. Inactive or already expired polls leave the current
     * options and timer untouched.
     */
    private fun startTimerFromDetail(detail: PollDetail?) {
        if (detail == null) return
        val remaining = detail.endEpoch - System.currentTimeMillis()
        if (remaining > 0 && detail.active) {
            populateOptions(detail.pollOptions, detail.type)
            startCountDown(remaining)
        }
    }

    /**
     * A false event is ignored. A true one with a detail present swaps the options list and result
     * card for the stats group, and populateAnswerStats then requires pollStats to be non-null.
     */
    private fun showPollStats(showEvent: Boolean) {
        if (showEvent) {
            if (viewModel.pollDetail.value != null) {
                val data = viewModel.pollDetail.value!!
                populateAnswerStats(data.pollOptions, data.type)
                binding.recyclerView2.visibility = View.GONE
                binding.constraintLayout.visibility = View.GONE
                binding.group1.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Recomputes the remaining time from the current end epoch and restarts the countdown without
     * rebuilding the options, so existing selections are kept.
     */
    private fun restartTimer(restart: Boolean) {
        if (restart) {
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
            }
            val remaining = viewModel.pollDetail.value!!.endEpoch - System.currentTimeMillis()
            startCountDown(remaining)
        }
    }

    /**
     * Binary polls never show the hint, and single or multiple polls show their matching text.
     * Polls outside the leaderboard hide the hint whatever the type, and an unknown type leaves
     * its visibility as it was.
     */
    private fun updateAnswerTypeLabel(type: String?) {
        if (type == null || type.isEmpty()) return
        val isBinaryType = type == PollType.BINARY_CHOICE.value
        if (isBinaryType) {
            binding.messageText.visibility = View.GONE
        } else if (type == PollType.SINGLE_CORRECT.value) {
            binding.messageText.visibility = View.VISIBLE
            binding.messageText.text = resources.getString(StringRes.single_correct_answers)
        } else if (type == PollType.MULTIPLE_CORRECT.value) {
            binding.messageText.visibility = View.VISIBLE
            binding.messageText.text = resources.getString(StringRes.multiple_correct_answers)
        }
        if (!viewModel.pollDetail.value!!.includeInLeaderBoard) {
            binding.messageText.visibility = View.GONE
        }
    }

    /**
     * The tint is swapped together with the enabled flag so the button's look matches whether it
     * accepts taps.
     */
    private fun setSubmitEnabled(isEnabled: Boolean) {
        binding.secondaryButton.isEnabled = isEnabled
        if (isEnabled) {
            binding.secondaryButton.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), ColorRes.colorPrimary)
        } else {
            binding.secondaryButton.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), ColorRes.colorDisabled)
        }
    }

    /**
     * numberOfOptions is the poll's option count and decides how many letter rows appear. When no
     * attempts are recorded, binary polls get True and False at 0 and letter polls get rows at 0;
     * the zero maps passed for letter polls make no difference, because lookups of missing letters
     * already default to 0.
     */
    private fun populateAnswerStats(numberOfOptions: Int, type: String) {
        if (answerStatList.isNotEmpty()) {
            answerStatList.clear()
        }
        val stats = viewModel.pollStats.value!!.answerAttempts
        val totalAttempts = viewModel.pollStats.value!!.totalAttempts
        if (stats == null || stats.isEmpty()) {
            if (type == PollType.BINARY_CHOICE.value) {
                answerStatList.add(AnswerAttemptStat("True", calculatePercent(0, totalAttempts)))
                answerStatList.add(AnswerAttemptStat("False", calculatePercent(0, totalAttempts)))
            } else if (type == PollType.SINGLE_CORRECT.value) {
                addAnswerStats(
                    numberOfOptions, totalAttempts, mapOf(
                        "A" to 0,
                        "B" to 0,
                        "C" to 0,
                        "D" to 0
                    )
                )
            } else if (type == PollType.MULTIPLE_CORRECT.value) {
                addAnswerStats(
                    numberOfOptions, totalAttempts, mapOf(
                        "A" to 0,
                        "B" to 0,
                        "C" to 0,
                        "D" to 0,
                        "E" to 0
                    )
                )
            }
        } else if (type == PollType.BINARY_CHOICE.value) {
            // True and False are each looked up separately and default to 0, so stats {True: 7}
            // with 10 attempts give True 70 and False 0.
            if (stats.containsKey("True")) {
                answerStatList.add(
                    AnswerAttemptStat(
                        "True",
                        calculatePercent(stats.getValue("True").toInt(), totalAttempts)
                    )
                )
            } else {
                answerStatList.add(AnswerAttemptStat("True", calculatePercent(0, totalAttempts)))
            }
            if (stats.containsKey("False")) {
                answerStatList.add(
                    AnswerAttemptStat(
                        "False",
                        calculatePercent(stats.getValue("False").toInt(), totalAttempts)
                    )
                )
            } else {
                answerStatList.add(AnswerAttemptStat("False", calculatePercent(0, totalAttempts)))
            }
        } else if (type == PollType.SINGLE_CORRECT.value) {
            addAnswerStats(numberOfOptions, totalAttempts, stats)
        } else if (type == PollType.MULTIPLE_CORRECT.value) {
            addAnswerStats(numberOfOptions, totalAttempts, stats)
        }
        // The same list instance is resubmitted, so the explicit notify is what makes the adapter
        // redraw.
        statsAdapter.submitList(answerStatList)
        statsAdapter.notifyDataSetChanged()
        binding.recyclerView1.visibility = View.VISIBLE
    }

    /**
     * Adds one row per letter from A up to the option count, capped at F; counts above six add
     * nothing. For example, 4 options with stats {A: 2, C: 6} and 8 attempts give A 25, B 0, C 75
     * and D 0.
     */
    private fun addAnswerStats(
        options: Int, totalAttempts: Int, stats: Map<String, Int>
    ) {
        for (i in 1..options) {
            when (i) {
                1 -> answerStatList.add(
                    AnswerAttemptStat(
                        "A",
                        calculatePercent(
                            if (stats.containsKey("A")) stats.getValue("A")
                                .toInt() else 0, totalAttempts
                        )
                    )
                )

                2 -> answerStatList.add(
                    AnswerAttemptStat(
                        "B",
                        calculatePercent(
                            if (stats.containsKey("B")) stats.getValue("B")
                                .toInt() else 0, totalAttempts
                        )
                    )
                )

                3 -> answerStatList.add(
                    AnswerAttemptStat(
                        "C", calculatePercent(
                            if (stats.containsKey("C")) stats.getValue("C")
                                .toInt() else 0, totalAttempts
                        )
                    )
                )

                4 -> answerStatList.add(
                    AnswerAttemptStat(
                        "D", calculatePercent(
                            if (stats.containsKey("D")) stats.getValue("D")
                                .toInt() else 0, totalAttempts
                        )
                    )
                )

                5 -> answerStatList.add(
                    AnswerAttemptStat(
                        "E", calculatePercent(
                            if (stats.containsKey("E")) stats.getValue("E")
                                .toInt() else 0, totalAttempts
                        )
                    )
                )

                6 -> answerStatList.add(
                    AnswerAttemptStat(
                        "F", calculatePercent(
                            if (stats.containsKey("F")) stats.getValue("F")
                                .toInt() else 0, totalAttempts
                        )
                    )
                )
            }
        }
    }

    /**
     * Binary polls ignore numberOfOptions and always get True and False. An unrecognised type
     * leaves the list empty, but the list is still submitted and shown with the poll label and
     * hint applied.
     */
    private fun populateOptions(numberOfOptions: Int, type: String) {
        if (optionList.isNotEmpty()) {
            optionList.clear()
            selectedPosition = -1
        }
        if (type == PollType.BINARY_CHOICE.value) {
            val trueOpt = PollAnswerOption("True")
            val falseOpt = PollAnswerOption("False")
            optionList.add(trueOpt)
            optionList.add(falseOpt)
        } else if (type == PollType.SINGLE_CORRECT.value) {
            populateLetterOptions(numberOfOptions)
        } else if (type == PollType.MULTIPLE_CORRECT.value) {
            populateLetterOptions(numberOfOptions)
        }
        optionAdapter.submitList(optionList)
        optionAdapter.notifyDataSetChanged()
        binding.recyclerView2.visibility = View.VISIBLE
        binding.labelText.text =
            "Poll " + viewModel.pollDetail.value!!.pollNumber
        updateAnswerTypeLabel(viewModel.pollDetail.value!!.type)
    }

    /**
     * Maps positions 1 to 6 onto letters A to F in order; any count above six is silently
     * truncated to six options.
     */
    private fun populateLetterOptions(numberOfOptions: Int) {
        for (i in 1..numberOfOptions) {
            when (i) {
                1 -> optionList.add(PollAnswerOption("A"))
                2 -> optionList.add(PollAnswerOption("B"))
                3 -> optionList.add(PollAnswerOption("C"))
                4 -> optionList.add(PollAnswerOption("D"))
                5 -> optionList.add(PollAnswerOption("E"))
                6 -> optionList.add(PollAnswerOption("F"))
            }
        }
    }

    /**
     * The previous timer is cancelled first so two timers never write valueText at once; ticks
     * come once per second.
     */
    private fun startCountDown(time: Long) {
        countDownTimer?.cancel()
        countDownTimer = PollCountDownTimer(time, 1000)
        countDownTimer!!.start()
    }

    /**
     * An inner class, so each tick reaches the fragment's current binding and view model.
     */
    private inner class PollCountDownTimer(startTime: Long, interval: Long) :
        CountDownTimer(startTime, interval) {
        /**
         * Reports zero remaining time to the view model; what follows is decided there.
         */
        override fun onFinish() {
            viewModel.setTimeRemaining(0)
        }

        /**
         * Formats the remaining time as zero-padded mm:ss with minutes taken modulo 60. For
         * example, 125,400 ms shows "02:05", and 3,725,000 ms (62 min 5 s) also shows "02:05"
         * because the hour is dropped.
         */
        override fun onTick(millisUntilFinished: Long) {
            val remainingSec = (millisUntilFinished / 1000).toInt() % 60
            var sec = "" + remainingSec
            val remainingMin = (millisUntilFinished / (60 * 1000) % 60).toInt()
            var min = "" + remainingMin
            if (remainingSec < 10) {
                sec = "0" + remainingSec
            }
            if (remainingMin < 10) {
                min = "0" + remainingMin
            }
            binding.valueText.text = "$min:$sec"
        }
    }

    companion object
}
