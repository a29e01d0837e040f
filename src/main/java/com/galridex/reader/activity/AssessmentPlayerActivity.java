/*
 * Runs a quiz over the shared AssessmentDataManager instance. A ViewPager shows one question per
 * page, while a horizontal section bar and a drawer palette mirror the current position and each
 * question's status. Buttons, section taps, palette taps and swipes all lead to showQuestion,
 * which records the visit and calls refresh to redraw the bar and palette. Saving on the last
 * question opens QuizSummaryFragment, whose showPopup flag in the view model triggers submit.
 * submit posts the answers off the main thread and passes the result to showResult, which starts
 * the analytics screen and finishes. Solution mode hides the bottom buttons and skips visits, the
 * timer and submit.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;
import com.galridex.reader.entities.ReviseQuestionsEntity;
import com.galridex.reader.fragments.QuizSummaryFragment;
import com.galridex.reader.models.AssessmentAnalyticsData;
import com.galridex.reader.models.QuizSummaryDataModel;
import com.galridex.reader.utility.AssessmentDataManager;
import com.galridex.reader.utility.ListItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;
import app.adapters.OnItemActionListener;
import app.adapters.ReviseQuestionsAdapter;
import app.catalog.QuizSummaryViewModel;
import app.databinding.AbstractAssessmentBinding;
import app.databinding.QuizSectionBinding;

/**
 * The quiz (activity_assessment_player2): one question a page from AssessmentDataManager, the
 * sections bar, the question palette in the drawer, the timer, and the submit through the quiz
 * summary. In solution mode the learner's answers and the key are shown and nothing is sent.
 * After the submit, the attempt's analytics open (for a course's quiz, its quiz report).
 */
public class AssessmentPlayerActivity extends AppCompatActivity implements QuizSummaryFragment.QuizSummaryListener {

    private AbstractAssessmentBinding binding;
    private QuizSummaryViewModel viewModel;
    /**
     * Comes from getInstance(), so its state belongs to the process, not to this screen; every
     * question index used here is an index into it, and clear, save, select and visit change it
     * directly.
     */
    private AssessmentDataManager data;
    /**
     * Stays null unless startTimer ran, which needs live mode and a positive total time; both
     * onDestroy and submit cancel it when present.
     */
    private CountDownTimer timer;
    /**
     * Set once in onCreate; submit measures elapsed time from it, e.g. 125,400 ms later gives 125
     * seconds, which the offline analytics show as 125 / 60 = 2 minutes.
     */
    private long startedAt;
    private boolean solutionMode;
    /**
     * Guards against a second request while one is in flight, because both the timer's onFinish
     * and the summary's showPopup can call submit; onPostExecute resets it so a failed submit can
     * be retried.
     */
    private boolean submitting;
    /**
     * Holds one ListItem per name in data.sections(), in that order; showQuestion selects only the
     * item whose title equals the current question's section, and the section adapter binds these
     * objects directly.
     */
    private final ArrayList<ListItem> sectionItems = new ArrayList<>();
    private RecyclerView.Adapter<?> sectionAdapter;
    /**
     * Assigned by PaletteFragment.onCreateView, so it is null until the drawer fragment's view
     * exists; refresh checks for that.
     */
    private ReviseQuestionsAdapter paletteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_assessment_player2);
        viewModel = new ViewModelProvider(this).get(QuizSummaryViewModel.class);
        binding.setViewModel(viewModel);
        data = AssessmentDataManager.getInstance();
        // A missing SOLUTION_MODE extra defaults to false, so the quiz runs as a live attempt.
        solutionMode = getIntent().getBooleanExtra("SOLUTION_MODE", false);
        startedAt = System.currentTimeMillis();

        binding.tvTitle.setText(getIntent().getStringExtra("TITLE"));
        binding.ivBack.setOnClickListener(v -> finish());
        binding.clSolutionHeader.setVisibility(solutionMode ? View.VISIBLE : View.GONE);
        binding.clBottomBtn.setVisibility(solutionMode ? View.GONE : View.VISIBLE);
        binding.tvQuestionPaper.setOnClickListener(v -> showQuestionPaper());
        binding.tvViewInstructions.setOnClickListener(v -> showInstructions());
        binding.assessmentReviseIcon.setOnClickListener(v -> binding.drawerLayout.openDrawer(Gravity.START));

        // Sections are built before any showQuestion call, because showQuestion marks the matching
        // section item as selected.
        setupSections();
        binding.questionViewPager.setAdapter(new QuestionPagerAdapter());
        // Page swipes reach showQuestion through this listener, so the visit and the redraw happen
        // for swipes as well as for button moves.
        binding.questionViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showQuestion(position);
            }
        });
        // goTo drops out-of-range indexes, so a tap here on the first question does nothing.
        binding.btnPrevious.setOnClickListener(v -> goTo(current() - 1));
        binding.btnSaveNext.setOnClickListener(v -> saveAndNext(false));
        binding.btnReviewNext.setOnClickListener(v -> saveAndNext(true));
        // Removes the stored answer for the current question. notifyDataSetChanged then works with
        // POSITION_NONE in the pager adapter to rebuild the page, so its radio buttons show no
        // selection.
        binding.btnClear.setOnClickListener(v -> {
            data.clear(current());
            binding.questionViewPager.getAdapter().notifyDataSetChanged();
            refresh();
        });
        // commitNow runs the transaction at once instead of queuing it; until the palette's view
        // is created, paletteAdapter stays null, and refresh skips it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.assessment_left_fragment, new PaletteFragment()).commitNow();

        // The summary sets this to true to ask for a submit; null or false is ignored.
        viewModel.getShowPopup().observe(this, submit -> {
            if (Boolean.TRUE.equals(submit)) submit();
        });
        // This guard keeps an empty quiz from calling showQuestion, which reads
        // getQuestion(index).
        if (data.questionCount() > 0) showQuestion(0);
        // Converts minutes to milliseconds, e.g. 30 gives 30 * 60000 = 1,800,000; the L keeps the
        // product in long. A total of zero or less means no countdown and no automatic submit.
        if (!solutionMode && data.getTotalTimeMinutes() > 0) startTimer(data.getTotalTimeMinutes() * 60000L);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a late onFinish from calling submit after the activity is
        // destroyed.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    private int current() {
        return binding.questionViewPager.getCurrentItem();
    }

    /**
     * Jumps without animation, then calls showQuestion directly, because setCurrentItem to the
     * page already shown fires no onPageSelected.
     */
    private void goTo(int index) {
        if (index < 0 || index >= data.questionCount()) return;
        binding.questionViewPager.setCurrentItem(index, false);
        showQuestion(index);
    }

    private void showQuestion(int index) {
        // Visits are recorded only in live mode, so browsing solutions leaves question statuses
        // unchanged.
        if (!solutionMode) data.visit(index);
        String section = data.getQuestion(index).section;
        // Section titles must match exactly with equals; a question whose section matches no name
        // leaves every item unselected.
        for (ListItem item : sectionItems) item.setSelected(item.getTitle().equals(section));
        binding.btnPrevious.setEnabled(index > 0);
        refresh();
    }

    private void refresh() {
        if (sectionAdapter != null) sectionAdapter.notifyDataSetChanged();
        // Each call builds a new status list for the palette instead of updating items in place.
        if (paletteAdapter != null) paletteAdapter.setItems(paletteItems());
    }

    /** Saves the current question (marked for review or not) and moves on; after the last one, the summary opens. */
    private void saveAndNext(boolean review) {
        // Example with 10 questions: saving at index 8 moves to 9 because 9 < 10; saving at index
        // 9 fails 10 < 10, so the palette is redrawn with the saved status and the summary opens.
        int index = current();
        data.save(index, review);
        if (index + 1 < data.questionCount()) {
            goTo(index + 1);
        } else {
            refresh();
            showSummary();
        }
    }

    private void setupSections() {
        // sectionItems is only ever appended to, so this must run once per activity or the bar
        // would repeat sections.
        for (String section : data.sections()) sectionItems.add(new ListItem(section, false));
        viewModel.setResultVisibility(true);
        sectionAdapter = new RecyclerView.Adapter<SectionHolder>() {
            @NonNull
            @Override
            public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SectionHolder(QuizSectionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
                QuizSectionBinding item = holder.item;
                item.setQuizItem(sectionItems.get(position));
                item.setPosition(position);
                item.setViewModel(viewModel);
                item.setListener(sectionListener);
                // Applies the bindings now, so a recycled row never shows its previous section for
                // a frame.
                item.executePendingBindings();
            }

            @Override
            public int getItemCount() {
                return sectionItems.size();
            }
        };
        // The bar scrolls horizontally, one row per section.
        binding.rvSection.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.rvSection.setAdapter(sectionAdapter);
    }

    /** A section's name opens its first question; its info icon shows its summary. */
    private final OnItemActionListener sectionListener = new OnItemActionListener() {
        @Override
        public void onItemClick(ListItem item, int position) {
            // Summaries are rebuilt from the data manager on each tap, so the sheet reflects
            // answers saved up to now; the sheet receives the section's title as its name
            // argument.
            viewModel.setQuizSummaryItems(summaries());
            QuizSummarySheet sheet = new QuizSummarySheet();
            Bundle args = new Bundle();
            args.putString("name", item.getTitle());
            sheet.setArguments(args);
            sheet.show(getSupportFragmentManager(), "QuizSummarySheet");
        }

        @Override
        public void onItemToggle(ListItem item, int position, boolean selected) {
            // The index comes from data.firstQuestionIndex, and goTo ignores it if it falls
            // outside the question range.
            goTo(data.firstQuestionIndex(item.getTitle()));
        }
    };

    private List<QuizSummaryDataModel> summaries() {
        List<QuizSummaryDataModel> list = new ArrayList<>();
        // One summary per section, in the same order as the section bar.
        for (String section : data.sections()) list.add(data.sectionSummary(section));
        return list;
    }

    private ArrayList<ReviseQuestionsEntity> paletteItems() {
        ArrayList<ReviseQuestionsEntity> list = new ArrayList<>();
        // Entry i holds the status of question i, so a palette position passed to goTo is a
        // question index.
        for (int i = 0; i < data.questionCount(); i++) list.add(new ReviseQuestionsEntity(data.getStatus(i)));
        return list;
    }

    /** The summary of every section before the submit; the learner goes back or submits from it. */
    private void showSummary() {
        // Fills the view model with fresh summaries and the quiz title before the fragment shows.
        // replace swaps out any summary already in the container, so reopening never stacks two.
        viewModel.setQuizSummaryItems(summaries());
        viewModel.setHeaderName(data.getTitle());
        QuizSummaryFragment summary = QuizSummaryFragment.newInstance();
        summary.setListener(this);
        binding.fragmentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, summary).commit();
    }

    @Override
    public void onSummaryDismissed() {
        // Takes whatever fragment is in the container; if there is none, the container is only
        // hidden, and the learner is back on the current question.
        Fragment summary = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (summary != null) getSupportFragmentManager().beginTransaction().remove(summary).commit();
        binding.fragmentContainer.setVisibility(View.GONE);
    }

    private void showQuestionPaper() {
        AnswerReviewSheet sheet = new AnswerReviewSheet();
        Bundle args = new Bundle();
        // The sheet is opened for the section of the question on screen.
        args.putString("name", data.getQuestion(current()).section);
        sheet.setArguments(args);
        sheet.show(getSupportFragmentManager(), "AnswerReviewSheet");
    }

    private void showInstructions() {
        QuizInstructionsSheet sheet = new QuizInstructionsSheet();
        Bundle args = new Bundle();
        args.putString("TITLE", data.getTitle());
        // The quiz's title, instructions and template type go to the sheet under its own argument
        // keys.
        args.putString("ASSESSMENT_INSTRUCTION", data.getInstructions());
        args.putString("TEMPLATE_TYPE", data.getTemplateType());
        args.putBoolean("IS_VIEW_INSTRUCTIONS", true);
        sheet.setArguments(args);
        sheet.show(getSupportFragmentManager(), "QuizInstructionsSheet");
    }

    private void startTimer(long millis) {
        // Ticks arrive about once per second.
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                // Shows total minutes and seconds, with minutes not wrapped at 60: 3,725,000 ms
                // left gives 3725000 / 60000 = 62 and (3725000 / 1000) % 60 = 5, shown as 62:05.
                // Locale.ENGLISH keeps the digits ASCII.
                binding.assessmentTimer.setText(String.format(java.util.Locale.ENGLISH, "%02d:%02d", left / 60000, (left / 1000) % 60));
            }

            @Override
            public void onFinish() {
                // The last onTick can come before zero, so the display is set to 00:00 here before
                // the time-up card shows and the answers are sent.
                binding.assessmentTimer.setText("00:00");
                binding.cvTimeUp.setVisibility(View.VISIBLE);
                submit();
            }
        }.start();
    }

    /** Sends the answers once; the server's result opens the attempt's analytics. */
    private void submit() {
        // Returns early while a request is in flight or in solution mode, so the timer and the
        // summary together can send at most one request at a time.
        if (submitting || solutionMode) return;
        submitting = true;
        // The timer stops before the request, so its onFinish can't start another submit.
        if (timer != null) timer.cancel();
        // Whole seconds, truncated, e.g. 89,900 ms gives 89.
        long seconds = (System.currentTimeMillis() - startedAt) / 1000;
        String courseId = getIntent().getStringExtra("COURSE_ID");
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                try {
                    // The data manager's submit runs on a background thread; onPostExecute handles
                    // its response back on the main thread.
                    return data.submit(courseId, seconds);
                } catch (Exception e) {
                    // Any exception becomes a response with status 0, which onPostExecute handles
                    // like any other non-200 status: a toast, and the learner stays on the quiz.
                    return new ApiResponse("", 0);
                }
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // Cleared before the status check, so after a failure the learner can submit again
                // from the summary.
                submitting = false;
                if (response.getStatusCode() != 200) {
                    Toast.makeText(AssessmentPlayerActivity.this, R.string.quiz_submit_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                showResult(response.getBody(), seconds);
            }
        }.execute();
    }

    private void showResult(String body, long seconds) {
        JSONObject result;
        try {
            // A body that isn't valid JSON returns silently, and the learner stays on the quiz
            // with submitting already cleared.
            result = new JSONObject(body);
        } catch (org.json.JSONException e) {
            return;
        }
        Intent intent;
        String courseId = getIntent().getStringExtra("COURSE_ID");
        // A null or empty COURSE_ID selects the offline analytics path.
        if (courseId != null && !courseId.isEmpty()) {
            // A course's quiz: its full report with the attempts, sections, topics and leaderboard.
            intent = new Intent(this, QuizReportActivity.class);
            intent.putExtra("ASSESSMENT_id", data.getAssessmentId());
            intent.putExtra("ASSESSMENT_TITLE", data.getTitle());
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("INDEX", getIntent().getStringExtra("INDEX"));
            // IS_LIVE_TEST is true only when the assessment type equals "live" exactly.
            intent.putExtra("IS_LIVE_TEST", "live".equals(data.getAssessmentType()));
        } else {
            intent = new Intent(this, AssessmentOfflineAnalyticsActivity.class);
            // Counts pass through as the response's strings; time is given in whole minutes, e.g.
            // 150 seconds becomes 2.
            intent.putExtra("assessment_analytics_data", new AssessmentAnalyticsData(data.getAssessmentId(), data.getTitle(),
                    result.optString("marksObtained"), result.optString("correctQuestions"), result.optString("incorrectQuestions"),
                    result.optString("skippedQuestions"), String.valueOf(seconds / 60)));
            // optBoolean gives false when showResult is missing.
            intent.putExtra("IS_SHOW_SOLUTION", result.optBoolean("showResult"));
        }
        startActivity(intent);
        // Finishing means Back from the results never returns to the submitted quiz.
        finish();
    }

    private static class SectionHolder extends RecyclerView.ViewHolder {
        final QuizSectionBinding item;

        SectionHolder(QuizSectionBinding item) {
            super(item.getRoot());
            this.item = item;
        }
    }

    /** One page a question: its text and its options; in solution mode the key and the learner's answer are marked. */
    private class QuestionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.questionCount();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages,
            // which is how a cleared answer disappears from view.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            AssessmentDataManager.Question question = data.getQuestion(position);
            LinearLayout page = new LinearLayout(container.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            TextView text = new TextView(container.getContext());
            // Page numbers are 1-based, so position 0 reads "Q1. " followed by the "def" entry of
            // the question's text.
            text.setText("Q" + (position + 1) + ". " + question.getQuestionText().get("def"));
            page.addView(text);
            RadioGroup options = new RadioGroup(container.getContext());
            for (int i = 0; i < question.options.size(); i++) {
                RadioButton option = new RadioButton(container.getContext());
                // RadioGroup tracks the checked button by view id, so each button gets a new
                // unique id; the tag holds the option index that the change listener reads back.
                option.setId(View.generateViewId());
                option.setTag(i);
                String label = question.options.get(i);
                // In solution mode, only the correct option gets the check mark appended.
                if (solutionMode && i == question.correctOption) label += " \u2714";
                option.setText(label);
                // The saved answer is checked before the group listener is attached, so restoring
                // it never calls data.select.
                option.setChecked(data.getAnswer(position) == i);
                option.setEnabled(!solutionMode);
                options.addView(option);
            }
            // Each page's listener captures its own position, so the choice is recorded against
            // the question on that page.
            options.setOnCheckedChangeListener((group, checkedId) -> {
                View checked = group.findViewById(checkedId);
                if (checked != null) data.select(position, (Integer) checked.getTag());
            });
            page.addView(options);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page view returned by instantiateItem is the key object, which is why
            // isViewFromObject compares by identity.
            container.removeView((View) object);
        }
    }

    /** The question palette in the drawer: a number per question, coloured by its status; a tap opens it. */
    public static class PaletteFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The fragment casts its host, so it works only inside AssessmentPlayerActivity; it
            // writes paletteAdapter back into that activity so refresh can update it.
            AssessmentPlayerActivity player = (AssessmentPlayerActivity) requireActivity();
            RecyclerView grid = new RecyclerView(requireContext());
            // Five columns, e.g. 12 questions fill rows of 5, 5 and 2.
            grid.setLayoutManager(new GridLayoutManager(requireContext(), 5));
            // A tap closes the drawer and then jumps to the tapped question through goTo; the two
            // resource colours are passed to the adapter.
            player.paletteAdapter = new ReviseQuestionsAdapter(player.paletteItems(), position -> {
                player.binding.drawerLayout.closeDrawer(Gravity.START);
                player.goTo(position);
            }, requireContext().getColor(R.color.grey_darker), requireContext().getColor(R.color.white));
            grid.setAdapter(player.paletteAdapter);
            return grid;
        }
    }
}
