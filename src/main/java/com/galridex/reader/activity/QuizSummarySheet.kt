/*
 * Shows a bottom sheet with answered, not-visited, unanswered and marked-for-review counts, in one
 * of two modes chosen by the spinnerVisible flag of the activity-scoped QuizSummaryViewModel. When
 * the flag is true, the sheet is a submit-quiz confirmation built from the first quizSummaryItems
 * entry. Otherwise it summarises the section named by the "name" argument. The submit button asks
 * the view model to show its popup only in submit mode, and each dismissal calls
 * markQuizCompleted.
 */
package com.galridex.reader.activity

import AppResources.ColorRes
import AppResources.DrawableRes
import AppResources.StringRes
import AppResources.StyleRes
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.catalog.QuizSummaryViewModel
import app.databinding.QuizSummaryBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class QuizSummarySheet : BottomSheetDialogFragment() {

    private lateinit var binding: QuizSummaryBinding
    private lateinit var viewModel: QuizSummaryViewModel

    private var dialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied in onCreate so the style is in place before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).also { dialog ->
            this.dialog = dialog
            // Expands the sheet fully once the dialog is shown.
            dialog.setOnShowListener { di -> expandSheetOnShow(di) }
        }

    private fun expandSheetOnShow(di: DialogInterface) {
        dialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = QuizSummaryBinding.inflate(inflater, container, false)

        val sharedViewModelProvider = ViewModelProvider(requireActivity())
        viewModel = sharedViewModelProvider.get(QuizSummaryViewModel::class.java)

        // The arguments are read with !!, so the sheet needs an arguments bundle; the two time
        // values may be absent or empty.
        val sectionName = arguments!!.getString("name")
        val timeLeft = arguments!!.getString("TIME_LEFT")
        val submitTimeThreshold = arguments!!.getString("QUIZ_SUBMIT_TIME_THRESHOLD")
        bindSummary(sectionName, timeLeft, submitTimeThreshold)

        binding.btnSubmit.setOnClickListener { onSubmitClicked() }

        return binding.root

    }

    private fun bindSummary(sectionName: String?, timeLeft: String?, submitTimeThreshold: String?) {
        // The with block's last expression, item, becomes summaryItem. In this branch
        // quizSummaryItems must be non-null and non-empty, or the !! and [0] throw.
        val summaryItem = if (viewModel.spinnerVisible.value == true) {
            with(binding) {
                tvHeading.text = resources.getString(StringRes.submit_quiz_heading)
                btnSubmit.text = resources.getString(StringRes.submit)
                val item = viewModel.quizSummaryItems.value!![0]
                if (!timeLeft.isNullOrEmpty()) {
                    tvRemainingTime.text = resources.getString(StringRes.remaining_time_quiz, timeLeft)
                    remainingTimeGroup.visibility = View.VISIBLE
                    tvRemainingTime.visibility = View.VISIBLE
                }
                // A non-empty threshold blocks submission: the button is disabled and greyed out,
                // and the threshold message is shown.
                if (!submitTimeThreshold.isNullOrEmpty()) {
                    tvSubmitThreshold.text = resources.getString(
                        StringRes.quiz_submit_time_threshold,
                        submitTimeThreshold
                    )
                    btnSubmit.isEnabled = false
                    btnSubmit.background = ContextCompat.getDrawable(requireContext(), DrawableRes.bg_grey_quiz_btn)
                    btnSubmit.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorRes.grey_dark
                        )
                    )
                    tvSubmitThreshold.visibility = View.VISIBLE
                }
                item
            }
        } else {
            // sectionName!! throws if the "name" argument is missing.
            binding.tvHeading.text = resources.getString(StringRes.section_summary, sectionName)
            viewModel.findSummaryBySection(sectionName!!)
        }

        // A null summary leaves the count views as they were inflated.
        summaryItem?.apply {
            with(binding) {
                tvAnsweredCount.text = answeredQuestions.toString()
                tvNotVisitedCount.text = notVisited.toString()
                tvUnansweredCount.text = unAnsweredQuestions.toString()
                tvMarkedForReviewCount.text = markedForReview.toString()
                tvAnsweredMarkedCount.text = answeredAndMarkedForReview.toString()
            }
        }
    }

    private fun onSubmitClicked() {
        // Only submit mode triggers the view model's popup; in section mode the button just closes
        // the sheet.
        if (viewModel.spinnerVisible.value!!) {
            viewModel.showPopup()
        }
        dialog?.dismiss()
    }

    /**
     * Runs on any dismissal, including the submit button, back and swipe, so markQuizCompleted is
     * also called when a section summary is closed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.markQuizCompleted()
    }
}
