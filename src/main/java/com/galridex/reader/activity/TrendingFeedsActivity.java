/*
 * Shows a paged, vertically scrolling list of feed items for one hashtag, which comes from the
 * FEED_ID extra or from the launch URI. onCreate connects the list to a DiscussionFeedAdapter over
 * the shared feeds list and, when nothing was restored from saved state, starts the first load
 * through loadFeeds. Each FeedsLoader runs on the thread pool. onPreExecute picks a fresh or
 * next-page request from the loading flag, doInBackground posts to the hashtag feed endpoint and
 * appends parsed items to feeds, and onPostExecute hides the spinners, commits the new skip and
 * refreshes the adapter, or closes the screen on an auth-token mismatch.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DiscussionFeedAdapter;

import api.ApiClient;
import api.ApiResponse;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingFeedsActivity extends AppCompatActivity {
    /**
     * Items shown by the adapter; the same list object is handed to DiscussionFeedAdapter,
     * appended to by each loader and saved in the instance state as "data".
     */
    private ArrayList feeds = new ArrayList();
    public TrendingFeedsActivity.FeedsLoader loadTask;
    private DiscussionFeedAdapter feedAdapter;
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;
    /**
     * Offset of the last page loaded successfully, 0 after the first page and 12 after the second;
     * it changes only on success, so a failed next-page request asks for the same page again on
     * retry.
     */
    private int skip = 0;
    /**
     * True only while a first-page load is pending; onPreExecute reads it to choose a fresh
     * request or the next page, and onPostExecute clears it whatever the outcome.
     */
    private boolean loading = false;
    private String feedId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While a sync is in progress the window gets FLAG_SECURE, which blocks screenshots and
        // display on non-secure screens; the check runs once, at creation.
        if (ApplicationLevel.getInstance().isSyncInProgress()) this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        setContentView(LayoutRes.activity_trending_feeds);
        EdgeToEdgeKt.enableEdgeToEdge(this, findViewById(IdRes.ll_main), false);
        // Restores the offset and the list after recreation, so the first-page load at the end of
        // onCreate is skipped when the restored list has items.
        if (savedInstanceState != null) {
            skip = savedInstanceState.getInt("skip");
            feeds = (ArrayList) savedInstanceState.getSerializable("data");
        } else
            skip = 0;

        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(IdRes.discussion_progress_bar);
        footerProgressBar = findViewById(IdRes.discussion_footer_progress_bar);

        RecyclerView recyclerView = findViewById(IdRes.discussion_vertical_list);

        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(TrendingFeedsActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        final Intent intent = getIntent();
        if (intent.hasExtra("FEED_ID")) {
            feedId = intent.getStringExtra("FEED_ID");
        } else {
            feedId = getIntent().getData().toString().split("/")[3];
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("#" + feedId);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The adapter receives the feeds field itself, so it has to be built after a restore has
        // replaced that field.
        feedAdapter = new DiscussionFeedAdapter(TrendingFeedsActivity.this, feeds);
        recyclerView.setAdapter(feedAdapter);
        // loading is set before the call so onPreExecute treats this as a fresh page at offset 0.
        if (feeds.size() == 0 && !loading) {
            loading = true;
            loadFeeds("");
        }
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not get onPostExecute, so this loader can no longer touch the
        // views or call finish after destruction.
        if (loadTask != null)
            loadTask.cancel(true);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("skip", skip);
        outState.putSerializable("data", feeds);
    }

    public int getSkip() {
        return skip;
    }

    /**
     * Cancels any running loader before starting a new one on the thread pool; the string argument
     * becomes doInBackground's params.
     */
    public void loadFeeds(String data) {
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new TrendingFeedsActivity.FeedsLoader();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    public class FeedsLoader extends AsyncTask<String,String,String> {
        /**
         * Outcome shared with onPostExecute: "true" after parsing, "false" on an I/O or JSON
         * error, the auth message on a token mismatch, and empty when the server answers with
         * another status code.
         */
        String status = "";
        /**
         * Offset sent with this request: left at 0 for a fresh load, skip + 12 for the next page.
         */
        int pageSkip;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // loading true means a fresh first page. Otherwise the next page is requested and skip
            // advances by the page size once it arrives, so it goes 0, 12, 24, and must match the
            // "limit" sent below.
            if(loading){
                skip = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else {
                pageSkip = skip + 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Placeholder with an empty body and the default status code, so if the call throws,
            // the checks below run against it.
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> data = new HashMap<String, String>();
            String url = feedId+"/hashtagfeed";
            data.put("limit", "12");
            data.put("skip", pageSkip + "");

            try {
                apiResponse = ApiClient.post(url, data, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                status = "false";
            }

            // A body equal to this exact message ends the task before any status check.
            if(apiResponse.getBody().equals("Auth token do not match")){
                status = "Auth token do not match";
                return status;
            }

            // Items are parsed by AppUtils.parseFeed and appended to feeds directly from the
            // background thread, and the adapter learns of them only in onPostExecute; if parsing
            // fails partway, the items already appended stay in the list.
            if (apiResponse.getStatusCode() == 200) {
                try {
                    JSONObject object = new JSONObject(apiResponse.getBody());
                    JSONArray dataws = object.getJSONArray("data");
                    for(int i = 0 ; i < dataws.length(); i++) {
                        JSONObject dataobj = dataws.getJSONObject(i);
                        feeds.add(AppUtils.parseFeed(dataobj));
                    }
                    status = "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "false";
                }
            }

            return status;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            progressBar.setVisibility(View.GONE);
            footerProgressBar.setVisibility(View.GONE);
            // With loading cleared, any later loadFeeds call asks for the next page.
            loading = false;
            // Reads the status field rather than msg, and both hold the same value because
            // doInBackground returns status.
            if(status.equals("Auth token do not match")){
                cancel(true);
                AppUtils.handleAuthTokenMismatch(TrendingFeedsActivity.this);
                finish();
            } else if (status.equals("true")) {
                // Only success commits the new offset; any other outcome leaves skip unchanged and
                // shows a toast.
                skip = pageSkip;
                feedAdapter.updateItems(feeds);
            } else {
                Toast.makeText(TrendingFeedsActivity.this,ApplicationLevel.getInstance().getLocalizedString(StringRes.somethingwentwrong,"somethingwentwrong"),Toast.LENGTH_SHORT).show();
            }
        }
    }

}
