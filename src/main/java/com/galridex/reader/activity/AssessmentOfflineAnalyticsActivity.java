/*
 * Shows the result of an offline assessment. onCreate reads an AssessmentAnalyticsData from the
 * launching intent, fills the score, accuracy and time labels with localized captions, and draws a
 * three-slice pie chart of correct, incorrect and skipped counts. The view-solution button starts
 * AssessmentSubmitTask at once. When the intent's IS_SHOW_SOLUTION flag is false, it first runs
 * AssessmentInfoTask to ask the server whether results may be shown. assessmentId and
 * assessmentTitle are stored once in onCreate and read later by both paths, so both depend on
 * onCreate having run.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import app.adapters.AssessmentAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.models.AssessmentAnalyticsData;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.AssessmentSubmitTask;
import com.galridex.reader.utility.EdgeToEdgeKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentOfflineAnalyticsActivity extends AppCompatActivity {

    /**
     * Application singleton used for localized strings; set in onCreate and also read by the inner
     * task's callbacks.
     */
    private ApplicationLevel app;
    /**
     * Taken from the analytics data in onCreate; it goes into the info request's path and body and
     * is passed to AssessmentSubmitTask.
     */
    private String assessmentId;
    private String assessmentTitle;
    private Context context;


    /**
     * Comes from the IS_SHOW_SOLUTION extra and defaults to true when absent; true skips the
     * server check before opening the solution.
     */
    private boolean showSolution;

    /**
     * Click handler for the view-solution button. With showSolution false the server decides, and
     * AssessmentInfoTask calls openSolutionFromTask only when the response allows results.
     * execute() uses AsyncTask's default serial executor, unlike runSolutionTask, which uses the
     * thread pool.
     */
    private void onSolutionClicked(final android.view.View view) {
        if (showSolution) {
            runSolutionTask();
        } else {
            final AssessmentInfoTask task = new AssessmentInfoTask();
            task.execute();
        }
    }

    /**
     * Starts AssessmentSubmitTask on the shared thread pool with the stored title and id, a true
     * flag and an empty string; the direct click path and the post-check path both end here.
     */
    private void runSolutionTask() {
        AssessmentSubmitTask task = new AssessmentSubmitTask(context, assessmentTitle, assessmentId, true, "");
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_assessment_offline_analytics);
        EdgeToEdgeKt.enableEdgeToEdge(this, (RelativeLayout) findViewById(IdRes.rl_main), false);
        app =ApplicationLevel.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(app.getLocalizedString(R.string.reports,"reports"));
        }


        // Kept so runSolutionTask can hand an activity context to AssessmentSubmitTask.
        context = this;

        Intent intent = getIntent();
        // The launching intent must carry this extra, because every getter below is called on it
        // without a null check.
        AssessmentAnalyticsData data = (AssessmentAnalyticsData) intent.getSerializableExtra("assessment_analytics_data");
        showSolution = intent.getBooleanExtra("IS_SHOW_SOLUTION", true);

        String correctAnswers = data.getCorrectQuestionsCount();
        String marks = data.getMarksObtained();
        String wrongAnswers = data.getInCorrectQuestionsCount();
        String skippedAnswers = data.getSkippedQuestionsCount();
        String totalTimeTaken = data.getTotalTimeTakenInSeconds();
        assessmentId = data.getAssessmentId();
        assessmentTitle = data.getAssessmentTitle();


        ViewGroup chartViewContainer = findViewById(IdRes.offline_chart);

        TextView accuracy = (TextView) findViewById(IdRes.offline_analytics_accuracy);
        TextView total_time_taken = (TextView) findViewById(IdRes.offline_analytics_total_time_taken);
        TextView time_per_question = (TextView) findViewById(IdRes.offline_analytics_time_per_question);
        TextView score = (TextView) findViewById(IdRes.offline_analytics_score);
        Button showOfflineSolutionButton = findViewById(IdRes.asmt_show_offline_solution_button);

        TextView result_summary_label=findViewById(IdRes.result_summary_label);
        TextView your_marks_label=findViewById(IdRes.your_marks_label);
        TextView accuracy_label=findViewById(IdRes.accuracy_label);
        TextView total_time_taken_label=findViewById(IdRes.total_time_taken_label);
        TextView time_per_question_label=findViewById(IdRes.time_per_question_label);
        TextView breakdown_label=findViewById(IdRes.breakdown_label);

        result_summary_label.setText(app.getLocalizedString(StringRes.result_summary,"result_summary"));
        your_marks_label.setText(app.getLocalizedString(StringRes.your_marks,"your_marks"));
        accuracy_label.setText(app.getLocalizedString(StringRes.accuracy,"accuracy"));
        total_time_taken_label.setText(app.getLocalizedString(StringRes.total_time_taken,"total_time_taken"));
        time_per_question_label.setText(app.getLocalizedString(StringRes.time_per_question,"time_per_question"));
        breakdown_label.setText(app.getLocalizedString(StringRes.breakdown,"breakdown"));


        showOfflineSolutionButton.setText(app.getLocalizedString(StringRes.view_solution,"view_solution"));
        showOfflineSolutionButton.setOnClickListener(this::onSolutionClicked);

        // The counts arrive as strings and must be plain decimal integers, or parseInt throws and
        // the screen fails to open.
        int correctAnswersInt = Integer.parseInt(correctAnswers);
        int wrongAnswersInt = Integer.parseInt(wrongAnswers);
        // Skipped questions are left out, so accuracy is measured over answered questions, not
        // over all questions.
        int answeredInt = correctAnswersInt + wrongAnswersInt;
        // no answered questions means no accuracy to compute
        accuracy.setText((answeredInt > 0 ? (correctAnswersInt * 100) / answeredInt : 0) + "%");

        total_time_taken.setText(totalTimeTaken + " Mins");
        time_per_question.setText("" + " Mins");
        score.setText(marks);


        // Slice order must match the colour order below, because renderers are matched to
        // categories by position: CORRECT gets the first colour, INCORRECT the second and SKIPPED
        // the third.
        CategorySeries categorySeries = new CategorySeries("pie");
        categorySeries.add("CORRECT", Integer.parseInt(correctAnswers));
        categorySeries.add("INCORRECT ", Integer.parseInt(wrongAnswers));
        categorySeries.add("SKIPPED ", Integer.parseInt(skippedAnswers));
        // Raw list of boxed ints; the renderer loop casts each entry back to Integer.
        List mColors = new ArrayList();
        int[] colors = new int[]{Color.parseColor("#00BFC0"), Color.parseColor("#FF8497"), Color.parseColor("#56ADDB")};

        for (int color : colors) {
            mColors.add(color);
        }

        DefaultRenderer defaultRenderer = new DefaultRenderer();
        // One renderer is added per colour, so the colour count has to stay in step with the three
        // categories added above.
        for (int i = 0; i < mColors.size(); i++) {
            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
            seriesRenderer.setColor((Integer) mColors.get(i));
            seriesRenderer.setDisplayBoundingPoints(false);
            seriesRenderer.setDisplayChartValues(false);
            seriesRenderer.setChartValuesTextSize(18);
            seriesRenderer.setStroke(BasicStroke.SOLID);
            defaultRenderer.addSeriesRenderer(seriesRenderer);
        }

        // advanced rendering

        defaultRenderer.setZoomEnabled(false);
        // Together with the zoom setting above, panning and the zoom buttons are turned off, so
        // touches do not change the chart.
        defaultRenderer.setPanEnabled(false);
        defaultRenderer.setZoomButtonsVisible(false);
        defaultRenderer.setApplyBackgroundColor(false);
        defaultRenderer.setBackgroundColor(Color.WHITE);
        defaultRenderer.setChartTitle("Result");
        defaultRenderer.setLabelsColor(Color.BLACK);
        defaultRenderer.setMargins(new int[]{20, 100, 20, 15});
        defaultRenderer.setLabelsTextSize(20);
        defaultRenderer.setChartTitleTextSize(30);
        defaultRenderer.setShowLabels(false);
        defaultRenderer.setLegendTextSize(25);
        defaultRenderer.setDisplayValues(true);
        // Sets where the first slice, CORRECT, begins.
        defaultRenderer.setStartAngle(90);

        // Builds the chart view from the series and renderer once every setting is in place; it is
        // then added to the offline_chart container.
        GraphicalView chartView = ChartFactory.getPieChartView(this, categorySeries, defaultRenderer);
        chartView.repaint();

        chartViewContainer.addView(chartView);
    }


    /**
     * Returns true without adding any items, so the options menu is empty and only the toolbar's
     * home arrow acts.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow enabled in onCreate, behaves like the back action; other items go to
        // the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the assessment info endpoint whether results may be shown and maps the answer to
     * "true", "false", or null for any failure, for onPostExecute to act on. A spinner dialog that
     * cannot be cancelled blocks the screen while it runs.
     */
    private class AssessmentInfoTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;
        /**
         * Starts as an empty-bodied response with the app's default code, so a failed call still
         * leaves a non-null object to check.
         */
        ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

        @Override
        protected String doInBackground(Void... voids) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("assessmentId", assessmentId);

            try {
                // The id is sent both in the path and as a body parameter.
                response = ApiClient.post("/assessments/" + assessmentId + "/info", params);

            } catch (IOException e2) {
                // On an I/O failure the initial response is kept, and the status check below
                // decides the outcome.
                e2.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jo = new JSONObject(response.getBody());
                    JSONObject galridexResource = jo.getJSONObject("galridex:resource");
                    // A missing showResult key, a non-200 status or unparsable JSON all fall
                    // through to null, which onPostExecute reports as a generic error.
                    if (galridexResource.has("galridex:showResult")) {
                        if (galridexResource.getBoolean("galridex:showResult")) {
                            return "true";
                        } else {
                            return "false";
                        }
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            return null;

        }


        /**
         * Runs on the main thread after the request, and dismisses the dialog first in every
         * outcome. A true answer opens the solution. A false answer shows
         * AssessmentAdapter.filterText when it is non-empty, or a localized results-not-declared
         * message otherwise.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if ("true".equals(result)) {
                openSolutionFromTask();
            } else if ("false".equals(result)) {
                String error;
                if (AssessmentAdapter.filterText.length() > 0) {
                    error = AssessmentAdapter.filterText;
                } else {
                    error = app.getLocalizedString(StringRes.resultsnotdeclared,"resultsnotdeclared");
                }
                Toast.makeText(AssessmentOfflineAnalyticsActivity.this, error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AssessmentOfflineAnalyticsActivity.this, app.getLocalizedString(StringRes.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Runs on the main thread before doInBackground. The dialog is built once per task and
         * made non-cancellable, so it stays until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(AssessmentOfflineAnalyticsActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(app.getLocalizedString(StringRes.loading,"loading"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Called from AssessmentInfoTask.onPostExecute once the server allows results; it uses the
     * same path a direct click does.
     */
    private void openSolutionFromTask() {
        runSolutionTask();
    }
}
