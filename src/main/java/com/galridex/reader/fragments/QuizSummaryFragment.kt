/*
 * Hosts the quiz summary screen: a Compose view inside a data-bound layout renders the summary
 * rows and the header title from the activity-scoped QuizSummaryViewModel. The host registers
 * through setListener. Every exit calls onSummaryDismissed on it: system back, the continue action
 * and the reset action. Back and continue also mark the quiz completed, while reset asks the view
 * model to show a popup instead. The view model is resolved in onViewCreated before the Compose
 * content and the back callback are set up, because both of them use it.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.catalog.QuizSummaryViewModel
import app.chat3.renderContent
import com.galridex.reader.models.QuizSummaryModel
import app.databinding.FragmentQuizSummaryBinding
import app.resources.LayoutRes
import app.theme.AppTheme
import com.galridex.reader.utility.enableEdgeToEdge

class QuizSummaryFragment : Fragment() {

    interface QuizSummaryListener {
        fun onSummaryDismissed()
    }

    private lateinit var binding: FragmentQuizSummaryBinding

    /**
     * Null until setListener is called; every call site uses ?., so an exit with no listener still
     * updates the view model.
     */
    private var listener: QuizSummaryListener? = null

    private lateinit var quizViewModel: QuizSummaryViewModel

    companion object {
        @JvmStatic
        fun newInstance(): QuizSummaryFragment {
            val fragment = QuizSummaryFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    fun setListener(listener: QuizSummaryListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, LayoutRes.fragment_quiz_summary, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        quizViewModel = ViewModelProvider(activity)[QuizSummaryViewModel::class.java]


        activity.enableEdgeToEdge(binding.clMain, false)

        setupComposeView()
        setUpOnBackPressListener()
    }


    private fun setUpOnBackPressListener() {
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // does not pile up when the view is recreated. While it is registered, it takes back
        // presses away from the activity's default handling.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Log.e("backPressSummaryScreeen", "called")
                    listener?.onSummaryDismissed()
                    quizViewModel.markQuizCompleted()
                }
            }
        )

    }

    private fun setupComposeView() {
        val composeView = binding.composeView
        // Disposes the composition when the fragment's view lifecycle is destroyed, rather than
        // when the ComposeView detaches from its window.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        composeView.setContent {
            SummaryContent()
        }
    }


    @Composable
    private fun SummaryContent() {

        // Collected with lifecycle awareness, so collection pauses while the view is below
        // STARTED, and each new value recomposes the summary.
        val quizSummary by quizViewModel.quizSummary.collectAsStateWithLifecycle()
        val headerName by quizViewModel.headerName.collectAsStateWithLifecycle()


        AppTheme {
            SummaryContainer(
                onReset = { onResetClicked() },
                headerName = headerName,
                quizSummary = quizSummary
            )
        }
    }

    @Composable
    private fun SummaryContainer(
        quizSummary: List<QuizSummaryModel>,
        headerName: String,
        onReset: () -> Unit,
    ) {
        // The composable's back action maps to onContinueClicked and its submit action maps to the
        // reset handler; quizSummary is copied into a new mutable list on each recomposition.
        renderContent(
            title = headerName,
            modifier = Modifier.fillMaxSize(),
            quizSummaryData = quizSummary.toMutableList(),
            onBackPress = { onContinueClicked() },
            onSubmitQuiz = onReset
        )
    }


    private fun onResetClicked() {
        quizViewModel.showPopup()
        listener?.onSummaryDismissed()
    }

    private fun onContinueClicked() {
        quizViewModel.markQuizCompleted()
        listener?.onSummaryDismissed()
    }

}
