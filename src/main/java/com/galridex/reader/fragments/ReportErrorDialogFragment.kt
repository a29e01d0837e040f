/*
 * Bottom sheet where the user describes an error in a quiz question and submits the text to the
 * activity-scoped QuizSummaryViewModel. It reads QUESTION_ID and QUESTION_NUM as string arguments,
 * shows the question as a 1-based number and colors the asterisk in the prompt red. Submit stays
 * disabled until text is entered. Closing and submitting both dismiss the sheet, which opens fully
 * expanded.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import appresources.ColorRes
import appresources.StringRes
import appresources.StyleRes
import app.catalog.QuizSummaryViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.databinding.QuestionAnswerSheetBinding

class ReportErrorDialogFragment : BottomSheetDialogFragment() {

    private lateinit var binding : QuestionAnswerSheetBinding
    private lateinit var viewModel: QuizSummaryViewModel
    /**
     * Kept from onCreateDialog so that expandSheet and the click handlers can reach the dialog.
     */
    private var dialog: BottomSheetDialog? = null
    private lateinit var questionId: String
    private var questionNum: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate, so it is in place when onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        dialog  = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog!!.setOnShowListener { di -> expandSheet(di) }
        return dialog as BottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = QuestionAnswerSheetBinding.inflate(inflater, container,false)
        // Activity-scoped, so the description set here reaches whatever else in the activity holds
        // QuizSummaryViewModel.
        viewModel = ViewModelProvider(requireActivity()).get(QuizSummaryViewModel::class.java)

        val text = getString(StringRes.error_description)
        val wordToSpan = SpannableString(text)
        // Only the first asterisk is colored, and the span covers exactly that one character. The
        // prompt must contain an asterisk, since an index of -1 makes setSpan throw.
        val start = text.indexOf("*")
        val colorCode = ContextCompat.getColor(requireContext(), ColorRes.red_live_now)

        wordToSpan.setSpan(ForegroundColorSpan(colorCode), start, start+1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        binding.errorDescriptionText.text = wordToSpan
        questionId = arguments!!.getString("QUESTION_ID").toString()
        // QUESTION_NUM arrives as a string holding a 0-based index. A missing or non-numeric value
        // makes toInt throw.
        questionNum = arguments!!.getString("QUESTION_NUM").toString().toInt()

        // Example: QUESTION_NUM "4" is shown as question 5.
        binding.questionNumberText.text = resources.getString(StringRes.question_num, (questionNum+1).toString())

        bindListeners()
        return binding.root
    }

    /**
     * Uses the stored dialog rather than di; both refer to the same dialog, because this listener
     * is set on it.
     */
    private fun expandSheet(di: DialogInterface) {
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheetBehavior: BottomSheetBehavior<FrameLayout?> = bottomSheetDialog.behavior
        // Opens the sheet fully expanded instead of at its peek height.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun bindListeners() {

        binding.closeButton.setOnClickListener {
            onCloseClick(it)
        }

        binding.submitButton.setOnClickListener {
            onSubmitClick(it)
        }

        // The submit button is only enabled while a description has been typed
        binding.descriptionEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Enabled state and text color switch together: white when there is text, gray
                // when the field is empty.
                if (binding.descriptionEditText.length()>0) {
                    binding.submitButton.setTextColor(resources.getColor(ColorRes.white))
                    binding.submitButton.isEnabled = true
                }
                else {
                    binding.submitButton.isEnabled = false
                    binding.submitButton.setTextColor(resources.getColor(ColorRes.imgColorGray))
                }
            }
        })
    }

    private fun onCloseClick(view: View) {
        dialog?.dismiss()
    }

    private fun onSubmitClick(view: View) {
        // The text is passed as typed, without trimming. The button is only enabled while the
        // field is non-empty, so it holds at least one character.
        viewModel.setDescription(binding.descriptionEditText.text.toString())
        dialog?.dismiss()
    }
}
