/*
 * Shows a full-height bottom sheet that lists the current assessment's questions with their mark
 * and penalty, rendered as HTML in a WebView. onCreate reads the assessment type and the "name"
 * argument. onCreateView binds the activity-scoped QuizSummaryViewModel and sets up the WebView.
 * buildAnswerHtml then walks the questions held by the AssessmentDataManager singleton to produce
 * the page body. Grouped assessment types list only the named section's questions, and all other
 * types list every question.
 */
package com.galridex.reader.activity

import AppResources.StringRes
import AppResources.StyleRes
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.lifecycle.ViewModelProvider
import app.catalog.QuizSummaryViewModel
import app.databinding.AnswerReviewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.AppConstants
import com.galridex.reader.utility.AssessmentDataManager
import textutil.StringUtils
import java.util.Locale

class AnswerReviewSheet : BottomSheetDialogFragment() {

    private var binding: AnswerReviewBinding? = null
    private var viewModel: QuizSummaryViewModel? = null
    private var dialog: BottomSheetDialog? = null
    /**
     * True when the assessment type is in AppConstants.GROUPED_ASSESSMENT_TYPES; it decides both
     * the grouped header's visibility and the question range in buildAnswerHtml.
     */
    private var isGrouped: Boolean = false
    private lateinit var assessmentDataManager: AssessmentDataManager
    private var sectionName: String? = ""

    /**
     * Fills isGrouped and sectionName before super.onCreate, so both are ready when onCreateView
     * runs; arguments!! throws if the sheet was created without an arguments bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        assessmentDataManager = AssessmentDataManager.getInstance()
        val assessmentType = assessmentDataManager.getAssessmentType()
        isGrouped = AppConstants.GROUPED_ASSESSMENT_TYPES.contains(assessmentType)
        sectionName = arguments!!.getString("name")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).also { dialog ->
            this.dialog = dialog
            dialog.setOnShowListener { di -> expandSheetOnShow(di) }
            dialog.context.setTheme(StyleRes.FullScreenBottomSheetDialog)
        }
    }

    /**
     * The DialogInterface parameter is ignored; the stored BottomSheetDialog is expanded instead,
     * so the sheet opens fully rather than at its peek height.
     */
    private fun expandSheetOnShow(di: DialogInterface) {
        dialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AnswerReviewBinding.inflate(inflater, container, false)

        // Scoped to the activity, so this is the same QuizSummaryViewModel instance that other
        // fragments of that activity get; buildAnswerHtml reads its selected language.
        viewModel = ViewModelProvider(requireActivity()).get(QuizSummaryViewModel::class.java)
        binding!!.setViewModel(viewModel)

        if (isGrouped) {
            binding!!.groupedSection.visibility = View.VISIBLE
        } else {
            binding!!.groupedSection.visibility = View.GONE
        }

        binding!!.btnClose.setOnClickListener { onCloseClicked() }

        // Must run after viewModel is assigned, because buildAnswerHtml dereferences it for
        // multilingual questions.
        setupWebView()

        return binding!!.root
    }

    private fun setupWebView() {
        attachTouchListener()

        // JavaScript, file access, caching and zoom are turned off for the static question markup,
        // while images still load automatically and mixed content is allowed in compatibility
        // mode.
        with(binding!!.webView.getSettings()) {
            setPluginState(WebSettings.PluginState.ON_DEMAND)
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowFileAccess = false
            setSupportZoom(false)
            javaScriptEnabled = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            loadsImagesAutomatically = true
        }

        binding!!.webView.isLongClickable = false

        // Relative URLs inside the question HTML resolve against the base URL; the inline
        // user-select style and the disabled long click together stop text in the page from being
        // selected.
        binding!!.webView
            .loadDataWithBaseURL(
                "https://academy.example/readerapi/",
                "<html><head><style>body { -webkit-user-select: none; -moz-user-select: none; -ms-user-select: none; user-select: none; }</style></head><body>" + buildAnswerHtml() + "</body></html>",
                "text/html",
                "UTF-8", null
            )
    }

    private fun attachTouchListener() {
        binding!!.webView.setOnTouchListener { v, event -> handleWebTouch(v, event) }
    }

    /**
     * On ACTION_DOWN the parent is told not to intercept, so drags go to the WebView instead of
     * the surrounding sheet; interception is allowed again on ACTION_UP or ACTION_CANCEL. The
     * event is still passed to the WebView's own onTouchEvent, and that result is returned.
     */
    private fun handleWebTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.parent.requestDisallowInterceptTouchEvent(true)

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return v.onTouchEvent(event)
    }

    /**
     * Builds one HTML block per question and returns them joined. Without grouping the range is 0
     * to questionCount() - 1, and with grouping it runs from the section's first to its last
     * index. With zero questions the ungrouped range is 0..-1, the loop never runs, and an empty
     * string is returned.
     */
    private fun buildAnswerHtml(): String {
        val application = ApplicationLevel.getInstance()
        val correctMarkLabel = application.getLocalizedString(
            StringRes.correct_response_mark_label,
            "correct_response_mark_label"
        )
        val negativeMarkLabel =
            application.getLocalizedString(StringRes.negative_mark_label, "negative_mark_label")
        var endIndex = assessmentDataManager.questionCount() - 1
        val sb = StringBuilder()
        var questionNo = 0

        val startIndex: Int
        if (isGrouped) {
            startIndex = assessmentDataManager.firstQuestionIndex(sectionName)
            endIndex = assessmentDataManager.lastQuestionIndex(sectionName)
        } else {
            startIndex = 0
        }

        for (index in startIndex..endIndex) {
            // Numbering restarts at 1 on each call whatever the absolute index, e.g. a section
            // spanning indices 10 to 14 shows Q1 to Q5.
            questionNo++
            val question = assessmentDataManager.getQuestion(index)
            val isGroupQuestion = question.isGroupQuestion
            // Multilingual questions use the key of the language selected in the view model; all
            // others are looked up under "def".
            val language: String? = if (question.isMultiLangual) {
                viewModel!!.selectedLanguage.value!!.key
            } else "def"

            var groupQuestionText: String? = ""
            if (isGroupQuestion) {
                groupQuestionText = question.groupText[language] as String?
            }

            var userResp = question.penalty
            var correctResp = question.mark
            val partialMark = question.partialMark
            // A partialMark other than "0" is appended in brackets, e.g. mark "4" with partialMark
            // "1" displays as "4[+1]".
            if (partialMark != "0") {
                correctResp += "[+$partialMark]"
            }
            // A penalty of "0" prints only the mark row; any other value adds a second span with
            // the negative-mark label and the penalty. Locale.ENGLISH keeps the %d question number
            // in ASCII digits whatever the device locale.
            if (userResp == "0") {
                 sb.append(
                    StringUtils.trimIndent(
                        String.format(
                            Locale.ENGLISH,
                            "\n" +
                                    "     <div id=\"group_text\">\n" +
                                    "     %s\n" +
                                    "     </div> <div><div><span><strong>Q%d: </strong></span><span>%s</span></div><div style='color:#878C90; display:flex'><span style='border-right:1px solid #878C90;padding-right:4px; font-size:12px;'>%s: <span class= 'positive'>%s</span></span></div></div>\n" +
                                    "     ",
                            groupQuestionText,
                            questionNo,
                            question.questionText[language],
                            correctMarkLabel,
                            correctResp)
                    )
                )
            } else {
                sb.append(
                    StringUtils.trimIndent(
                        String.format(
                            Locale.ENGLISH,
                            "\n" +
                                    "     <div id=\"group_text\">\n" +
                                    "     %s\n" +
                                    "     </div> <div><div><span><strong>Q%d: </strong></span><span>%s</span></div><div style='color:#878C90; display:flex'><span style='border-right:1px solid #878C90;padding-right:4px; font-size:12px;'>%s: <span class= 'positive'>%s</span></span><span style='padding-left:4px; font-size:12px;'>%s: <span class= 'negative'>%s</span></span></div></div>\n" +
                                    "     ",
                            groupQuestionText,
                            questionNo,
                            question.questionText[language],
                            correctMarkLabel,
                            correctResp,
                            negativeMarkLabel,
                            userResp
                        )
                    )
                )
            }

            sb.append("<br/>")
        }

        return sb.toString()
    }

    private fun onCloseClicked() {
        dialog!!.dismiss()
    }

}
