/*
 * Shows quiz instructions as an HTML page inside a full-screen bottom sheet, before an assessment
 * starts or while it is being reviewed. onCreateView copies every setting from the fragment
 * arguments into fields, builds the instructions HTML and loads it into a web view. The primary
 * button closes the sheet, switches to a second page with a confirmation checkbox and
 * start/instructions buttons, or starts the quiz at once. Which of these happens depends on the
 * view-instructions flag, whether the template is a swipe template, and the quiz state. Starting a
 * quiz goes through startQuiz, which launches an AssessmentSubmitTask built from the stored
 * fields. onViewCreated registers a layout listener that forces the sheet back to the expanded
 * state on every global layout pass.
 */
package com.galridex.reader.activity;

import resources.StringRes;
import resources.StyleRes;
import com.galridex.reader.R;

import databinding.QuizInstructionsBinding;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.reader.utility.AppConstants;
import com.galridex.reader.utility.AssessmentSubmitTask;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.QuizState;

import java.util.Objects;

public class QuizInstructionsSheet extends BottomSheetDialogFragment {

    /**
     * View binding inflated in onCreateView; every UI method reads views through it, so none of
     * them may run before onCreateView.
     */
    private QuizInstructionsBinding binding;

    /**
     * Dialog returned by onCreateDialog; onPrimaryClick closes the sheet through this reference in
     * its STARTED and start branches.
     */
    private BottomSheetDialog sheetDialog;

    /**
     * Most recent task launched by startQuiz; each start replaces it.
     */
    private AssessmentSubmitTask contentTask;

    /**
     * Overwritten from the ASSESSMENT_INSTRUCTION argument in onCreateView, so the empty
     * initializer only holds until then.
     */
    private String instructions = "";

    /**
     * HTML for the second page, loaded by onPrimaryClick for swipe templates that have not started
     * yet.
     */
    private String otherInstructions = "";

    /**
     * itemId through isSample are copied from the arguments and passed unchanged into
     * AssessmentSubmitTask by startQuiz.
     */
    private String itemId;

    private String courseId;

    private String title;

    private String courseType;

    private String index;

    private boolean isDownloaded;

    private boolean solutionMode;

    private boolean isControlledFlow;

    private boolean isSample;

    /**
     * True when TEMPLATE_TYPE is in AppConstants.swipeTemplates; it selects between the prepended
     * header and the two-page flow.
     */
    private boolean isSwipeTemplate = false;

    /**
     * Stays empty unless SHOW_DEFAULT_INSTRUCTIONS is true, so concatenating it adds nothing when
     * the list is turned off.
     */
    private String defaultInstructions = "";

    /**
     * Keeps the created dialog in sheetDialog and applies the full-screen bottom sheet theme to
     * its context before returning it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        sheetDialog.getContext().setTheme(StyleRes.FullScreenBottomSheetDialog);
        return sheetDialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Arguments must be set before the sheet is shown, since every read below calls
        // getArguments() directly; the boolean flags default to false, except
        // SHOW_DEFAULT_INSTRUCTIONS, which defaults to true.
        binding = QuizInstructionsBinding.inflate(inflater, container, false);

        String quizState = getArguments().getString("QUIZ_STATE");
        String templateType = getArguments().getString("TEMPLATE_TYPE");
        isSwipeTemplate = AppConstants.swipeTemplates.contains(templateType);
        itemId = getArguments().getString("ITEM_ID");
        courseId = getArguments().getString("COURSE_ID");
        title = getArguments().getString("TITLE");
        courseType = getArguments().getString("COURSE_TYPE");
        index = getArguments().getString("INDEX");
        instructions = getArguments().getString("ASSESSMENT_INSTRUCTION");
        otherInstructions = getArguments().getString("ASSESSMENT_OTHER_INSTRUCTION");
        isDownloaded = getArguments().getBoolean("IS_DOWNLOADED", false);
        solutionMode = getArguments().getBoolean("SOLUTION_MODE", false);
        isControlledFlow = getArguments().getBoolean("IS_CONTROLLED_FLOW", false);
        isSample = getArguments().getBoolean("IS_SAMPLE", false);
        boolean isCompleted = getArguments().getBoolean("IS_COMPLETED", false);
        boolean isViewInstructions = getArguments().getBoolean("IS_VIEW_INSTRUCTIONS", false);
        boolean showDefaultInstructions = getArguments().getBoolean("SHOW_DEFAULT_INSTRUCTIONS", true);
        boolean bookmarkSupport = getArguments().getBoolean("BOOKMARK_SUPPORT",false);

        // Builds four numbered items, each a bold number followed by one string resource,
        // separated by double line breaks and wrapped in a single div.
        if (showDefaultInstructions) {
            defaultInstructions = "<br/><div><b>1.</b>" + getString(StringRes.quiz_instructions1) + " <br/><br/><b>2.</b>" +
                    getString(StringRes.quiz_instructions2) + "<br/><br/><b>3.</b>" +
                    getString(StringRes.quiz_instructions3) + "<br/><br/><b>4.</b>" +
                    getString(StringRes.quiz_instructions4) + "</div>";
        }

        // The centered image, the next-question caption and the default list are prepended only
        // for non-swipe templates, so swipe templates show the argument HTML exactly as passed,
        // without the default list.
        if (!isSwipeTemplate) {
            instructions = "<div><center><img src=\"file:///android_asset/swipe.gif\"></br><b>"
                    + getString(StringRes.quiz_instructions_next_question) + "</b></center></div>"
                    + defaultInstructions + instructions;
        }

        // setupWebView loads the current instructions field, so the HTML must be complete before
        // this call; applyStatus and the view-instructions check then overwrite the button text.
        setupWebView();
        applyStatus(quizState);

        if (isViewInstructions) {
            binding.primaryButton.setText(getResources().getString(StringRes.close));
        }

        // The flags read here are locals, not fields, so the click handlers capture them through
        // this call.
        bindListeners(isViewInstructions, quizState, bookmarkSupport, isCompleted, templateType);

        return binding.getRoot();
    }

    private void setupWebView() {
        // Loading uses a fixed base URL, HTML as the MIME type and UTF-8 encoding, and no history
        // URL; caching is off, zoom and scroll bars are disabled, and long clicks are ignored.
        WebSettings settings = binding.webView.getSettings();

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setLoadsImagesAutomatically(true);

        binding.webView.setLongClickable(false);
        binding.webView.setVerticalScrollBarEnabled(false);
        binding.webView.setHorizontalScrollBarEnabled(false);

        binding.webView.loadDataWithBaseURL(
                "https://academy.example/readerapi/",
                instructions,
                "text/html",
                "UTF-8",
                null
        );
        // Keep the bottom sheet from taking over scroll gestures while the web view is touched
        binding.webView.setOnTouchListener((v, event) -> {
            // getAction is compared unmasked, so multi-touch pointer actions and moves match no
            // case and leave the current intercept request as it is.
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // Returning the web view's own result keeps its scrolling and taps working, because
            // the listener does not consume the event.
            return v.onTouchEvent(event);
        });
    }

    /**
     * Only the STARTED state changes anything; Objects.equals lets a null state pass without an
     * exception.
     */
    private void applyStatus(String quizState) {
        if (Objects.equals(quizState, QuizState.STARTED.getValue())) {
            binding.primaryButton.setText(getResources().getString(StringRes.close));
        }
    }

    /**
     * Attaches handlers to the four interactive views; the primary and start handlers receive the
     * argument values captured in onCreateView.
     */
    private void bindListeners(
            Boolean isViewInstructions,
            String status,
            boolean bookmarkSupport,
            boolean isCompleted,
            String templateType
    ) {
        binding.primaryButton.setOnClickListener(v -> onPrimaryClick(isViewInstructions, status, bookmarkSupport, isCompleted, templateType, v));
        binding.instructionsButton.setOnClickListener(this::showInstructions);
        binding.startButton.setOnClickListener(v -> onStartClicked(bookmarkSupport, isCompleted, templateType, v));
        binding.checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onCheckChanged(buttonView, isChecked)
        );
    }

    /**
     * Branch order matters: view mode wins over everything else. Swipe templates in NOT_STARTED
     * move to the second page, and STARTED only closes the sheet. Every other case starts the quiz
     * and closes the sheet, so a non-swipe NOT_STARTED quiz starts on the first tap.
     */
    private void onPrimaryClick(
            Boolean isViewInstructions,
            String status,
            boolean bookmarkSupport,
            boolean isCompleted,
            String templateType, View v) {

        if (isViewInstructions) {
            // In view mode the completed view is shown and the action buttons are hidden just
            // before the sheet is dismissed.
            binding.completedView.setVisibility(View.VISIBLE);
            setButtonsVisible(false);
            dismiss();
        } else if (isSwipeTemplate && Objects.equals(status, QuizState.NOT_STARTED.getValue())) {
            // Second page: the checkbox, options and start/instructions buttons appear, the
            // primary button is removed, and the web view switches to otherInstructions.
            setButtonsVisible(true);
            binding.checkBox.setVisibility(View.VISIBLE);
            binding.optionsLayout.setVisibility(View.VISIBLE);
            binding.primaryButton.setVisibility(View.GONE);
            binding.instructionsTitle.setText(getResources().getString(StringRes.other_instructions));
            binding.webView.loadDataWithBaseURL(
                    "https://academy.example/readerapi/",
                    otherInstructions,
                    "text/html",
                    "UTF-8",
                    null
            );
        }
        else if (Objects.equals(status, QuizState.STARTED.getValue())) {
            sheetDialog.dismiss();
        }
        else {
            // The task is launched before the sheet is dismissed.
            startQuiz(bookmarkSupport, isCompleted, templateType);
            sheetDialog.dismiss();
        }
    }

    /**
     * Returns from the second page to the first page. Rebuilding from the original argument
     * instead of the field keeps the header from being prepended a second time; for swipe
     * templates the field still holds the argument unchanged.
     */
    private void showInstructions(View v) {
        setButtonsVisible(false);
        if (!isSwipeTemplate) {
            instructions = "<div><center><img src=\"file:///android_asset/swipe.gif\"></br><b>"
                    + getString(StringRes.quiz_instructions_next_question) + "</b></center></div>"
                    + defaultInstructions + getArguments().getString("ASSESSMENT_INSTRUCTION");
        }
        binding.instructionsTitle.setText(getResources().getString(StringRes.instructions));
        binding.checkBox.setVisibility(View.GONE);
        binding.optionsLayout.setVisibility(View.GONE);
        binding.hintView.setVisibility(View.GONE);
        binding.primaryButton.setVisibility(View.VISIBLE);
        binding.webView.loadDataWithBaseURL(
                "https://academy.example/readerapi/",
                instructions,
                "text/html",
                "UTF-8",
                null
        );
    }

    /**
     * The checkbox gates starting: if it is unchecked, the hint appears and the sheet stays open.
     * This path does not dismiss the sheet after starting, unlike the primary button.
     */
    private void onStartClicked(boolean bookmarkSupport, boolean isCompleted, String templateType, View v) {
        if (binding.checkBox.isChecked()) {
            startQuiz(bookmarkSupport, isCompleted, templateType);
        } else {
            binding.hintView.setVisibility(View.VISIBLE);
        }
    }

    private void startQuiz(boolean bookmarkSupport, boolean isCompleted, String templateType) {
        contentTask = new AssessmentSubmitTask(
                requireContext(),
                title,
                itemId,
                courseId,
                courseType,
                solutionMode,
                bookmarkSupport,
                isDownloaded,
                isControlledFlow,
                index,
                isSample,
                isCompleted,
                templateType,
                null
        );
        // The thread-pool executor lets the task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        contentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checking the box hides a visible hint; unchecking it leaves the hint as it is.
     */
    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            if(binding.hintView.getVisibility() == View.VISIBLE) {
                binding.hintView.setVisibility(View.GONE);
            }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden buttons take no layout space.
     */
    private void setButtonsVisible(boolean show) {
        if (show) {
            binding.startButton.setVisibility(View.VISIBLE);
            binding.instructionsButton.setVisibility(View.VISIBLE);
        } else {
            binding.startButton.setVisibility(View.GONE);
            binding.instructionsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener below is never removed, so expandSheet runs again after every layout
        // change.
        EdgeToEdgeKt.enableEdgeToEdge(requireActivity(), binding.mainLayout, false);
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            expandSheet();
        });
    }

    /**
     * Finds the Material sheet container inside the dialog and expands it; does nothing while the
     * dialog or container is missing.
     */
    private void expandSheet() {
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            FrameLayout sheet =
                    dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

}
