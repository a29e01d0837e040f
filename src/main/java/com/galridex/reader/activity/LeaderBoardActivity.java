/*
 * Shows a paged ranking for one assessment in a vertical list, starting with the first page as
 * soon as the screen opens. onCreate reads the course and assessment ids and the current user's
 * name, rank, marks and picture URL from the intent, then hands the user's details and the shared
 * entries list to the adapter. Each page is loaded by a LoadLeaderBoardTask. Its onPreExecute
 * picks the offset and spinner, doInBackground fetches and parses up to 12 rows into a private
 * list, and onPostExecute appends them to entries and refreshes the adapter. loadEntries cancels
 * any running task before starting a new one.
 */
package com.galridex.reader.activity;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.EdgeToEdgeKt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LeaderBoardAdapter;

import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.R;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.LeaderBoardEntity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardActivity extends AppCompatActivity {


    /**
     * Rows are held in one list that the adapter also holds, so appending here and calling refresh
     * is how new rows reach the screen.
     */
    private final ArrayList entries = new ArrayList();
    private LeaderBoardAdapter adapter;
    private LoadLeaderBoardTask loadTask;
    private ProgressBar discussionProgressBar;
    private ProgressBar footerProgressBar;
    /**
     * Set only by onCreate before the first load and cleared after every load, so it picks the
     * full-screen spinner and a zero offset just once.
     */
    private boolean firstLoad = false;
    /**
     * Sent as the "skip" query parameter; written on the main thread in onPreExecute and read by
     * doInBackground.
     */
    private int skip = 0;
    private String courseId;
    private String assessmentId;
    private ApplicationLevel applicationLevel;

    /**
     * Marks always get two decimals, e.g. 7.5 is shown as "7.50" and 12 as "12.00".
     */
    DecimalFormat marksFormat = new DecimalFormat("0.00");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationLevel = ApplicationLevel.getInstance();

        // FLAG_SECURE blocks screenshots and screen recording of this window; it is set only when
        // isNotificationsEnabled returns true.
        if (applicationLevel.isNotificationsEnabled()) {
            this.getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
        }


        setContentView(LayoutRes.activity_trending_feeds);
        EdgeToEdgeKt.enableEdgeToEdge(this,
                this.<LinearLayout>findViewById(IdRes.ll_main), false);
        setSupportActionBar((Toolbar) findViewById(IdRes.toolbar));

        applicationLevel = ApplicationLevel.getInstance();


        discussionProgressBar = findViewById(IdRes.discussion_progress_bar);
        footerProgressBar = findViewById(IdRes.discussion_footer_progress_bar);

        // The layout's empty-state message, icon and button start hidden and the list is made
        // visible, since this screen only ever shows the list.
        findViewById(IdRes.no_data_message).setVisibility(View.GONE);
        findViewById(IdRes.empty_list_icon).setVisibility(View.GONE);
        findViewById(IdRes.no_content_button).setVisibility(View.GONE);

        final RecyclerView verticalList = (RecyclerView) findViewById(IdRes.discussion_vertical_list);
        verticalList.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false);

        verticalList.setLayoutManager(layoutManager);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(StringRes.leaderboard, "leaderboard"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Intent intent = getIntent();
        courseId = intent.getStringExtra("course_id");
        assessmentId = intent.getStringExtra("assessment_id");
        String marks = intent.getStringExtra("marks");
        String rank = intent.getStringExtra("rank");
        String name = intent.getStringExtra("name");
        String profileImageUrl = intent.getStringExtra("profile_pic_url");

        // getStringExtra returns null for any extra the caller did not supply, so the adapter can
        // receive null user details.
        adapter = new LeaderBoardAdapter(this, entries,name,rank,marks,profileImageUrl);
        verticalList.setAdapter(adapter);

        // entries is a new empty list for each instance, so this check always passes here and the
        // first page always loads.
        if (entries.size() == 0) {
            firstLoad = true;
            loadEntries();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After a first page of 12 rows, the next load's onPreExecute sets this to 12.
     */
    public int getSkip(){
        return skip;
    }

    private class LoadLeaderBoardTask extends AsyncTask<Void, Void, String> {

        private final ArrayList pageEntries = new ArrayList();

        @Override
        protected String doInBackground(Void... params) {
            // If ApiClient.get throws IOException, this placeholder, with an empty body and
            // AppUtils.DEFAULT_RESPONSE_CODE, is what the status check below sees.
            ApiResponse result = new ApiResponse("",AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> queryParams = new HashMap<>();
            // The page size is fixed at 12 rows. The ids are sent both in the path and as query
            // parameters.
            queryParams.put("limit", "12");
            queryParams.put("skip",String.valueOf(skip));
            queryParams.put("assessmentId",assessmentId);
            queryParams.put("courseId",courseId);

            try {
                result = ApiClient.get("assessments/" + assessmentId + "/org/reports",queryParams);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A JSONException still returns "true", so rows parsed before the bad element are still
            // added to entries and shown.
            if(result.getStatusCode() == 200){
                try {
                    JSONObject responseJson = new JSONObject(result.getBody());
                    // Each row must carry fname, marksObtained, rank and userId; a missing key
                    // throws JSONException and stops the loop at that row.
                    JSONArray arr = responseJson.getJSONArray("data");

                    for (byte i = 0; i  < arr.length(); i++) {
                        LeaderBoardEntity leaderBoardEntity = new LeaderBoardEntity();
                        JSONObject json = arr.getJSONObject(i);

                        leaderBoardEntity.setName(json.getString("fname"));
                        leaderBoardEntity.setMarksObtainer(marksFormat.format(json.getDouble("marksObtained")));
                        leaderBoardEntity.setRank(json.getInt("rank"));

                        // The thumbnail URL is the base endpoint followed by "profile/", the
                        // userId and "/thumb", e.g. userId "u42" gives "profile/u42/thumb" after
                        // the base.
                        String profileImageUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) +
                                "profile/" + json.getString("userId") + "/thumb";
                        leaderBoardEntity.setProfileImageUrl(profileImageUrl);

                        // Rows are collected here and appended to entries on the main thread, never
                        // cleared, so later pages follow earlier ones in server order.
                        pageEntries.add(leaderBoardEntity);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return "true";

            }


            // A non-200 response, or a failed request, leads to the error toast in onPostExecute.
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both spinners are hidden and the adapter's static loadingMore flag is reset after
            // every load, whether it succeeded or not.
            footerProgressBar.setVisibility(View.GONE);
            discussionProgressBar.setVisibility(View.GONE);
            firstLoad = false;
            LeaderBoardAdapter.loadingMore = false;
            if (result.equalsIgnoreCase("true")) {
                entries.addAll(pageEntries);
                adapter.refresh();
            } else {
                Toast.makeText(LeaderBoardActivity.this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The offset is set here on the main thread before doInBackground reads it: 0 on the
            // first load, then the number of rows already shown.
            if (firstLoad) {
                skip = 0;
                discussionProgressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);

            } else {
                skip = entries.size();
                discussionProgressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * cancel(true) interrupts a running task, and a cancelled AsyncTask skips onPostExecute, so
     * the old task's rows are never appended.
     */
    public void loadEntries() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadLeaderBoardTask();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
