/*
 * Runs the screen for a live poll, driven by an activity-scoped LivePollViewModel whose status,
 * detail, ended and timer-restart values are observed in observeViewModel. A new active poll
 * rebuilds the answer rows in optionList and starts a one-second countdown to the poll's endEpoch,
 * shown as mm:ss. Taps on answer rows add or remove answers in the view model and enable the
 * submit button only while an answer is selected. Status changes swap in result panels. When the
 * poll ends, statList is filled with per-option percentages from the view model's pollStats.
 * onViewCreated must create the view model, the lists and the adapters before the observers are
 * attached, because every handler writes into them.
 */
package com.galridex.reader.fragments

import app.adapters.AnswerAttemptStatAdapter
import app.adapters.PollAnswerAdapter
import app.adapters.PollAnswerClickListener
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.store.BaseSessionFragment
import com.galridex.reader.models.AnswerAttemptStat
import com.galridex.reader.models.PollAnswerOption
import com.galridex.reader.models.PollDetail
import com.galridex.reader.utility.PollState
import com.galridex.reader.utility.PollType
import androidx.appcompat.content.res.AppCompatResources
import app.databinding.ListScreenBindingBase
import res.ColorRes
import res.DrawableRes
import res.LayoutRes
import res.StringRes
import app.catalog.LivePollViewModel

class PollFragment2 : BaseSessionFragment() {

    /**
     * Obtained from the activity in onViewCreated, so it outlives this fragment's view and is
     * shared with whatever else uses that activity's store.
     */
    private lateinit var viewModel: LivePollViewModel
    private lateinit var binding: ListScreenBindingBase
    private lateinit var optionAdapter: PollAnswerAdapter
    private lateinit var statsAdapter: AnswerAttemptStatAdapter
    /**
     * Kept so every restart and every final status can cancel the running countdown first;
     * onDestroyView sets it back to null.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Index in optionList of the last tapped row, or -1 when none. For single-answer polls it is
     * how the previous choice is found and cleared. It is reset whenever the rows are rebuilt.
     */
    private var selectedPosition = -1
    /**
     * The same instance is cleared and refilled on every rebuild and passed again to its adapter
     * each time.
     */
    private lateinit var optionList: MutableList<PollAnswerOption>
    private lateinit var statList: MutableList<AnswerAttemptStat>

    companion object

    /**
     * Inner class, so ticks can write to binding and tell viewModel when time runs out.
     */
    private inner class PollCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        // Shows the remaining time as mm:ss
        override fun onTick(millisUntilFinished: Long) {
            // Worked example: 125000 ms left gives seconds 125 % 60 = 5 and minutes 2, padded to
            // "02:05". Minutes are taken modulo 60, so whole hours are not shown.
            val seconds = (millisUntilFinished / 1000).toInt() % 60
            var newSec = "$seconds"
            val minutes = (millisUntilFinished / (1000 * 60) % 60).toInt()
            var newMin = "$minutes"
            if (seconds < 10) {
                newSec = "0$seconds"
            }
            if (minutes < 10) {
                newMin = "0$minutes"
            }
            binding.actionText.text = "$newMin:$newSec"
        }

        /**
         * Only reports zero time to the view model. The last tick's text stays on screen.
         */
        override fun onFinish() {
            viewModel.setTimeRemaining(0)
        }
    }

    /**
     * Appends one row per option position, using letters A to F for positions 1 to count.
     * Positions past 6 add nothing. A letter missing from the map counts as 0 attempts. Example:
     * count 3, totalAttempts 8, map {A=6, C=2} gives A 75, B 0, C 25.
     */
    private fun fillAnswerStats(count: Int, totalAttempts: Int, hashMap: Map<String, Int>) {

        for (i in 1..count) {
            when (i) {
                1 -> statList.add(AnswerAttemptStat("A", percentage(if (hashMap.containsKey("A")) hashMap.getValue("A") else 0, totalAttempts)))
                2 -> statList.add(AnswerAttemptStat("B", percentage(if (hashMap.containsKey("B")) hashMap.getValue("B") else 0, totalAttempts)))
                3 -> statList.add(AnswerAttemptStat("C", percentage(if (hashMap.containsKey("C")) hashMap.getValue("C") else 0, totalAttempts)))
                4 -> statList.add(AnswerAttemptStat("D", percentage(if (hashMap.containsKey("D")) hashMap.getValue("D") else 0, totalAttempts)))
                5 -> statList.add(AnswerAttemptStat("E", percentage(if (hashMap.containsKey("E")) hashMap.getValue("E") else 0, totalAttempts)))
                6 -> statList.add(AnswerAttemptStat("F", percentage(if (hashMap.containsKey("F")) hashMap.getValue("F") else 0, totalAttempts)))
            }
        }
    }

    /**
     * Adds rows labelled A, B, C… for the first count positions. A count above 6 still stops at F,
     * and a count of 0 or less adds none.
     */
    private fun fillPollOptions(count: Int) {

        for (i in 1..count) {
            when (i) {
                1 -> {
                    optionList.add(PollAnswerOption("A"))
                }
                2 -> {
                    optionList.add(PollAnswerOption("B"))
                }
                3 -> {
                    optionList.add(PollAnswerOption("C"))
                }
                4 -> {
                    optionList.add(PollAnswerOption("D"))
                }
                5 -> {
                    optionList.add(PollAnswerOption("E"))
                }
                6 -> {
                    optionList.add(PollAnswerOption("F"))
                }
            }
        }
    }

    /**
     * Option taps are routed to onOptionClicked. Submit starts disabled because no answer is
     * selected yet.
     */
    private fun initAdapter() {

        optionAdapter = PollAnswerAdapter(PollAnswerClickListener { pollOption: PollAnswerOption, position: Int ->
            onOptionClicked(pollOption, position)
        })
        binding.secondaryList.adapter = optionAdapter

        statsAdapter = AnswerAttemptStatAdapter(viewModel)
        binding.listView.adapter = statsAdapter

        setSubmitEnabled(false)
    }

    /**
     * Whole-number percent, truncated toward zero, for example 1 of 3 gives 33. A total of 0
     * returns 0 instead of dividing by zero.
     */
    private fun percentage(a: Int, b: Int): Int {

        return if (b == 0) {
            0
        } else {
            (a * 100) / b
        }
    }

    /**
     * Joins the answers with ", " between items and nothing after the last. ["A", "C"] gives "A,
     * C", a single item gives it alone, and both null and an empty list give "".
     */
    private fun joinAnswers(correctAnswers: List<String>?): String {

        if (correctAnswers == null) {
            return ""
        }
        StringBuilder().also { sb ->
            for (i in 1..correctAnswers.count()) {
                if ((correctAnswers.count() > 1) and (i != correctAnswers.count())) {
                    sb.append(correctAnswers[i - 1] + ", ")
                } else {
                    sb.append(correctAnswers[i - 1])
                }
            }
            return sb.toString()
        }
    }

    /**
     * Flips the row's selected flag and mirrors it in the view model's answers. The non-null
     * assertion throws if the option's selected flag is null. Submit is then enabled exactly when
     * viewModel.selectedAnswers is non-empty.
     */
    private fun onOptionClicked(item: PollAnswerOption, position: Int) {

        item.selected = !item.selected!!
        if (item.selected!!) {
            viewModel.addAnswer(item.option)
        } else {
            viewModel.removeAnswer(item.option)
        }
        // Assumes the poll detail is loaded. The rows only exist after onPollDetailChanged built
        // them from it.
        val pollDetail = viewModel.pollDetail.value!!
        // Single-choice polls keep only one option selected
        if ((pollDetail.type == PollType.SINGLE_CORRECT.value) || (pollDetail.type == PollType.BINARY_CHOICE.value)) {
            // Example: in a single-answer poll, tapping row 0 and then row 2 unselects row 0,
            // removes its answer and redraws it before row 2 becomes the remembered position.
            // Multiple-answer polls skip this, so several rows can stay selected.
            if (selectedPosition != -1 && selectedPosition != position) {
                optionList[selectedPosition].selected = false
                viewModel.removeAnswer(optionList[selectedPosition].option)
                optionAdapter.notifyItemChanged(selectedPosition)
            }
        }
        // Recorded even when the tap deselected the row.
        selectedPosition = position
        optionAdapter.notifyItemChanged(selectedPosition)
        val selectedAnswers = viewModel.selectedAnswers
        if (selectedAnswers == null || selectedAnswers.isEmpty()) {
            setSubmitEnabled(false)
        } else {
            setSubmitEnabled(true)
        }
    }

    /**
     * Each handler updates views through binding, so all four are tied to viewLifecycleOwner and
     * stop when the view is destroyed.
     */
    private fun observeViewModel() {

        // All observers are tied to the view's lifecycle.
        viewModel.pollStatus.observe(viewLifecycleOwner) {
            updatePollStatus(it)
        }
        viewModel.pollDetail.observe(viewLifecycleOwner) { pollDetail: PollDetail? ->
            onPollDetailChanged(pollDetail)
        }
        viewModel.pollEnded.observe(viewLifecycleOwner) { isPollEnded: Boolean? ->
            onResultsVisibilityChanged(isPollEnded)
        }
        viewModel.pollTimeUpdated.observe(viewLifecycleOwner) { isTimeRestarted: Boolean? ->
            onTimerRestartChanged(isTimeRestarted)
        }
    }

    /**
     * Null or empty status hides the result panel and leaves everything else as it is. Each final
     * state (CORRECT, INCORRECT, TIME_UP) hides the answer group and footer and cancels the
     * countdown. When the poll is excluded from the leaderboard, these states show no result panel
     * and call markPollEnded instead. Unknown values are ignored.
     */
    private fun updatePollStatus(pollState: String?) {

        if (pollState.isNullOrEmpty()) {
            binding.contentLayout.visibility = View.GONE
            return
        }
        when (pollState) {
            PollState.NO_POLL.value -> {
                binding.emptyImage.background = AppCompatResources.getDrawable(requireContext(), DrawableRes.ic_poll_empty)
                binding.subtitleText.visibility = View.GONE
                binding.titleText.text = resources.getString(StringRes.poll_not_active)
                binding.contentLayout.visibility = View.VISIBLE
                binding.contentGroup.visibility = View.GONE
                binding.footerText.visibility = View.GONE
                binding.loadingGroup.visibility = View.GONE
                countDownTimer?.cancel()
            }
            PollState.CORRECT.value -> {
                // CORRECT and INCORRECT assume both pollDetail and pollStats are set. A null value
                // for either throws here.
                val pollDetail = viewModel.pollDetail.value!!
                if (!pollDetail.includeInLeaderBoard) {
                    binding.contentLayout.visibility = View.GONE
                    viewModel.markPollEnded()
                } else {
                    binding.emptyImage.background = AppCompatResources.getDrawable(requireContext(), DrawableRes.ic_poll_success)
                    binding.subtitleText.text = resources.getString(StringRes.well_done)
                    binding.subtitleText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.poll_text_green))
                    binding.subtitleText.visibility = View.VISIBLE
                    binding.titleText.text = resources.getString(StringRes.correct_poll_answer, joinAnswers(viewModel.pollStats.value!!.correctAnswers))
                    binding.contentLayout.visibility = View.VISIBLE
                }
                binding.contentGroup.visibility = View.GONE
                binding.footerText.visibility = View.GONE
                countDownTimer?.cancel()
            }
            PollState.INCORRECT.value -> {
                val pollDetail = viewModel.pollDetail.value!!
                if (!pollDetail.includeInLeaderBoard) {
                    binding.contentLayout.visibility = View.GONE
                    viewModel.markPollEnded()
                } else {
                    binding.emptyImage.background = AppCompatResources.getDrawable(requireContext(), DrawableRes.ic_poll_error)
                    binding.subtitleText.text = resources.getString(StringRes.wrong_answer)
                    binding.subtitleText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.poll_text_red))
                    binding.subtitleText.visibility = View.VISIBLE
                    binding.titleText.text = resources.getString(StringRes.correct_poll_answer, joinAnswers(viewModel.pollStats.value!!.correctAnswers))
                    binding.contentLayout.visibility = View.VISIBLE
                }
                binding.contentGroup.visibility = View.GONE
                binding.footerText.visibility = View.GONE
                countDownTimer?.cancel()
            }
            PollState.TIME_UP.value -> {
                val pollDetail = viewModel.pollDetail.value!!
                if (!pollDetail.includeInLeaderBoard) {
                    binding.contentLayout.visibility = View.GONE
                    viewModel.markPollEnded()
                } else {
                    binding.emptyImage.background = AppCompatResources.getDrawable(requireContext(), DrawableRes.ic_poll_timeup)
                    binding.subtitleText.text = resources.getString(StringRes.time_up)
                    binding.subtitleText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.poll_text_purple))
                    binding.subtitleText.visibility = View.VISIBLE
                    // Unlike the other final states, TIME_UP tolerates missing stats or an empty
                    // answer list. In that case titleText keeps whatever text it had before.
                    if (viewModel.pollStats.value != null) {
                        val correctAnswers = viewModel.pollStats.value!!.correctAnswers
                        if (!correctAnswers.isNullOrEmpty()) {
                            binding.titleText.text = resources.getString(StringRes.correct_poll_answer, joinAnswers(correctAnswers))
                        }
                    }
                    binding.contentLayout.visibility = View.VISIBLE
                }
                binding.contentGroup.visibility = View.GONE
                binding.footerText.visibility = View.GONE
                countDownTimer?.cancel()
            }
            // A new poll hides any earlier result panel and shows the answer group again.
            PollState.POLL_RECEIVED.value -> {
                binding.contentLayout.visibility = View.GONE
                binding.contentGroup.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    private fun onPollDetailChanged(pollDetail: PollDetail?) {

        if (pollDetail != null) {
            // Remaining time is endEpoch minus the device clock in milliseconds. Example: endEpoch
            // 45000 ms ahead starts a 45 s countdown.
            val countDownTime = pollDetail.endEpoch - System.currentTimeMillis()
            // An inactive poll, or one whose end has passed, changes nothing, and any running
            // countdown keeps going.
            if ((countDownTime > 0) and pollDetail.active) {
                updatePollOptions(pollDetail.pollOptions, pollDetail.type)
                // Cancelled before starting so two timers never write to actionText at once.
                countDownTimer?.cancel()
                startCountDown(countDownTime)
            }
        }
    }

    /**
     * Assumes the ended flag is non-null, because the assertion throws otherwise. False does
     * nothing. True fills the stats and swaps the answer rows and result panel for loadingGroup.
     * Nothing happens until poll detail exists.
     */
    private fun onResultsVisibilityChanged(isPollEnded: Boolean?) {

        if (isPollEnded!!) {
            if (viewModel.pollDetail.value != null) {
                updateAnswerStats(viewModel.pollDetail.value!!.pollOptions, viewModel.pollDetail.value!!.type)
                binding.secondaryList.visibility = View.GONE
                binding.contentLayout.visibility = View.GONE
                binding.loadingGroup.visibility = View.VISIBLE
            }
        }
    }

    private fun onTimerRestartChanged(isTimeRestarted: Boolean?) {

        // Remaining time is recomputed from endEpoch and the clock, not from the last tick, so a
        // changed end time takes effect.
        if (isTimeRestarted!!) {
            countDownTimer?.cancel()
            val pollDetail = viewModel.pollDetail.value!!
            val countDownTime = pollDetail.endEpoch - System.currentTimeMillis()
            startCountDown(countDownTime)
        }
    }

    /**
     * True/false polls hide the answer-count hint, and the two lettered types show their own text.
     * Polls outside the leaderboard always hide it. An unrecognised type leaves the hint as it
     * was, apart from that leaderboard check.
     */
    private fun updateAnswerTypeLabel(pollType: String?) {

        if (!pollType.isNullOrEmpty()) {
            val isBtMode = (pollType == PollType.BINARY_CHOICE.value)
            if (isBtMode) {
                binding.footerText.visibility = View.GONE
            } else if (pollType == PollType.SINGLE_CORRECT.value) {
                binding.footerText.visibility = View.VISIBLE
                binding.footerText.text = resources.getString(StringRes.single_correct_answers)
            } else if (pollType == PollType.MULTIPLE_CORRECT.value) {
                binding.footerText.visibility = View.VISIBLE
                binding.footerText.text = resources.getString(StringRes.multiple_correct_answers)
            }
            val pollDetail = viewModel.pollDetail.value!!
            if (!pollDetail.includeInLeaderBoard) {
                binding.footerText.visibility = View.GONE
            }
        }
    }

    /**
     * The enabled state and the tint are changed together, so the button always looks the way it
     * behaves.
     */
    private fun setSubmitEnabled(value: Boolean) {

        binding.secondaryButton.isEnabled = value
        if (value) {
            binding.secondaryButton.backgroundTintList = ContextCompat.getColorStateList(requireContext(), ColorRes.colorPrimary)
        } else {
            binding.secondaryButton.backgroundTintList = ContextCompat.getColorStateList(requireContext(), ColorRes.colorDisabled)
        }
    }

    /**
     * Rebuilds statList from pollStats, which must be non-null. answerAttempts is keyed by option
     * label. Example for a true/false poll with totalAttempts 10 and {True=7}: True 70, False 0.
     */
    private fun updateAnswerStats(optionCount: Int, pollType: String?) {

        if (statList.isNotEmpty()) {
            statList.clear()
        }
        val hashMap = viewModel.pollStats.value!!.answerAttempts
        val totalAttempts = viewModel.pollStats.value!!.totalAttempts
        if (!hashMap.isNullOrEmpty()) {
            if (pollType == PollType.BINARY_CHOICE.value) {
                if (hashMap.containsKey("True")) {
                    statList.add(AnswerAttemptStat("True", percentage(hashMap.getValue("True"), totalAttempts)))
                } else {
                    statList.add(AnswerAttemptStat("True", percentage(0, totalAttempts)))
                }
                if (hashMap.containsKey("False")) {
                    statList.add(AnswerAttemptStat("False", percentage(hashMap.getValue("False"), totalAttempts)))
                } else {
                    statList.add(AnswerAttemptStat("False", percentage(0, totalAttempts)))
                }
            } else if (pollType == PollType.SINGLE_CORRECT.value) {
                fillAnswerStats(optionCount, totalAttempts, hashMap)
            } else if (pollType == PollType.MULTIPLE_CORRECT.value) {
                fillAnswerStats(optionCount, totalAttempts, hashMap)
            }
        } else {
            if (pollType == PollType.BINARY_CHOICE.value) {
                statList.add(AnswerAttemptStat("True", percentage(0, totalAttempts)))
                statList.add(AnswerAttemptStat("False", percentage(0, totalAttempts)))
            } else if (pollType == PollType.SINGLE_CORRECT.value) {
                fillAnswerStats(optionCount, totalAttempts, mapOf(Pair("A", 0), Pair("B", 0), Pair("C", 0), Pair("D", 0)))
            } else if (pollType == PollType.MULTIPLE_CORRECT.value) {
                fillAnswerStats(optionCount, totalAttempts, mapOf(Pair("A", 0), Pair("B", 0), Pair("C", 0), Pair("D", 0), Pair("E", 0)))
            }
        }
        // The same list object is submitted each time, so notifyDataSetChanged follows to make the
        // adapter redraw every row.
        statsAdapter.submitList(statList)
        statsAdapter.notifyDataSetChanged()
        binding.listView.visibility = View.VISIBLE
    }

    /**
     * Clearing the rows also resets selectedPosition, since old indexes no longer match.
     * True/false polls ignore optionCount and always get two rows. An unrecognised type leaves the
     * list empty but still shows it.
     */
    private fun updatePollOptions(optionCount: Int, pollType: String?) {

        if (optionList.isNotEmpty()) {
            optionList.clear()
            selectedPosition = -1
        }
        if (pollType == PollType.BINARY_CHOICE.value) {
            optionList.add(PollAnswerOption("True"))
            optionList.add(PollAnswerOption("False"))
        } else if (pollType == PollType.SINGLE_CORRECT.value) {
            fillPollOptions(optionCount)
        } else if (pollType == PollType.MULTIPLE_CORRECT.value) {
            fillPollOptions(optionCount)
        }
        optionAdapter.submitList(optionList)
        optionAdapter.notifyDataSetChanged()
        binding.secondaryList.visibility = View.VISIBLE
        // Assumes poll detail is set. Only onPollDetailChanged calls this, and only with a
        // non-null detail.
        binding.statusText.text = "Poll " + viewModel.pollDetail.value!!.pollNumber
        updateAnswerTypeLabel(viewModel.pollDetail.value!!.type)
    }

    /**
     * Ticks once per second. The reference is stored so later status changes and onDestroyView can
     * cancel it.
     */
    private fun startCountDown(countDownTime: Long) {

        countDownTimer = PollCountDownTimer(countDownTime, 1000).apply {
            start()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The binding is kept in a field because every handler updates views through it.
        binding = DataBindingUtil.inflate(inflater, LayoutRes.fragment_poll, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this fragment sees the same instance as the activity's other
        // users.
        viewModel = ViewModelProvider(requireActivity())[LivePollViewModel::class.java]
        binding.viewModel = viewModel
        // The lists and adapters must exist before observeViewModel, because observers may deliver
        // the current values and write into them.
        optionList = mutableListOf()
        statList = mutableListOf()
        initAdapter()
        observeViewModel()
    }

    override fun onDestroyView() {
        // Stops ticks and onFinish from reaching a binding whose view is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }
}
