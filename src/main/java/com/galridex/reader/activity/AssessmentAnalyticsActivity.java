/*
 * Shows the reports for one assessment in a pager. onCreate reads the title, id, instant-report
 * flag and post-submit message from the intent extras, then starts FetchReportsTask with the id.
 * The task fetches the assessment's user data and adds a live and/or practice
 * AssessmentReportEntity to reportList, depending on which keys the JSON holds; each entity
 * carries the whole response body. On success, setupPager hands that list to ReportPagerAdapter.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import api.ApiClient;
import api.ApiResponse;

import app.adapters.ReportPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.AssessmentReportEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AssessmentAnalyticsActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private ApplicationLevel appLevel;
    private ViewPager pager;
    private TabLayout tabs;
    /**
     * Filled only by FetchReportsTask and never cleared; since onCreate starts the task once, it
     * holds at most two entries, live first and then practice.
     */
    private ArrayList reportList = new ArrayList<>();
    private String assessmentTitle = "";
    private String assessmentId = "";
    private boolean instantReport = false;
    private String postSubmitMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.assessment_report);

        EdgeToEdgeKt.enableEdgeToEdge(this,
                (RelativeLayout) findViewById(IdRes.rl_main), false);

        appLevel = ApplicationLevel.getInstance();
        if (appLevel.isNotificationsEnabled()) {
            // Sets FLAG_SECURE while notifications are enabled, blocking screenshots of the
            // report.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(appLevel.getLocalizedString(R.string.reports, "reports"));
        }

        progressBar = (ProgressBar) findViewById(IdRes.assessment_report_progress_bar);
        pager = (ViewPager) findViewById(IdRes.report_pager);
        tabs = (TabLayout) findViewById(IdRes.tabs);

        // The launching intent must carry extras: getExtras returns null otherwise, and the first
        // getString throws. A missing string key gives null, and a missing INSTANT_REPORT gives
        // false.
        Bundle extras = getIntent().getExtras();
        this.assessmentTitle = extras.getString("ASSESSMENT_TITLE");
        this.assessmentId = extras.getString("ASSESSMENT_id");
        this.instantReport = extras.getBoolean("INSTANT_REPORT");
        this.postSubmitMessage = extras.getString("POST_SUBMIT_MESSAGE");
        new FetchReportsTask().execute(new String[]{this.assessmentId});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class FetchReportsTask extends AsyncTask {
        private FetchReportsTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Object doInBackground(Object[] params) {
            return fetchReports((String[]) params);
        }

        protected void onPostExecute(Object result) {
            showReportResult((String) result);
        }

        /**
         * Sends the id both in the path and as a request parameter. Unlike the archive screen, the
         * auth-mismatch text is only checked inside a 200 response. Any exception, including a
         * body that is not JSON, yields false.
         */
        protected String fetchReports(String... params) {
            Exception e;
            Map<String, String> apiParmas = new HashMap();
            apiParmas.put("assessmentId", params[0]);
            try {
                ApiResponse apiResponse = ApiClient.get("v1/assessments/" + params[0] + "/users", apiParmas);
                if (apiResponse.getStatusCode() == 200) {
                    if (apiResponse.getBody().trim().equals("Auth token do not match")) {
                        return apiResponse.getBody();
                    }
                    JSONObject obj = new JSONObject(apiResponse.getBody());
                    AssessmentReportEntity assessmentReportEntity;
                    // Both entities receive the full body, so only the title marks which report
                    // each page shows. A 200 response with neither key still returns true, leaving
                    // the pager with no pages.
                    if (obj.has("liveReport")) {
                        assessmentReportEntity = new AssessmentReportEntity();
                        assessmentReportEntity.setReportData(apiResponse.getBody());
                        assessmentReportEntity.setReportTitle(appLevel.getLocalizedString(StringRes.live_test_report, "live_test_report"));
                        assessmentReportEntity.setInstantReport(instantReport);
                        assessmentReportEntity.setPostSubmitMessage(postSubmitMessage);
                        reportList.add(assessmentReportEntity);
                    }
                    if (obj.has("practiceReport")) {
                        assessmentReportEntity = new AssessmentReportEntity();
                        assessmentReportEntity.setReportData(apiResponse.getBody());
                        assessmentReportEntity.setReportTitle(appLevel.getLocalizedString(StringRes.practice_test_report, "practice_test_report"));
                        assessmentReportEntity.setInstantReport(instantReport);
                        assessmentReportEntity.setPostSubmitMessage(postSubmitMessage);
                        reportList.add(assessmentReportEntity);
                    }
                    return "true";
                }
                return "false";
            } catch (Exception e2) {
                e = e2;
                e.printStackTrace();
                return "false";
            }
        }

        /**
         * On a token mismatch, AppUtils handles it but this activity stays open, unlike
         * ArchiveCoursesActivity, which calls finish.
         */
        protected void showReportResult(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (result.equals("Auth token do not match")) {
                cancel(true);
                AppUtils.handleAuthTokenMismatch(AssessmentAnalyticsActivity.this);
            } else if (result.equals("true")) {
                setupPager();
            } else {
                Toast.makeText(AssessmentAnalyticsActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setupPager() {
        ReportPagerAdapter adapter = new ReportPagerAdapter(getSupportFragmentManager(), this.reportList, this.assessmentId, this.assessmentTitle);
        this.pager.setAdapter(adapter);
        // Converts 4 dp to pixels for the current screen; at a density of 2.0 the margin is 8 px,
        // and the int cast drops any fraction.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
        this.pager.setPageMargin(pageMargin);
        // The tabs are linked to the pager and then hidden, so pages change only by swiping.
        this.tabs.setupWithViewPager(this.pager);
        this.tabs.setVisibility(View.GONE);
    }
}
