/*
 * Lists blog posts for one category passed in the launching intent. onCreate wires a RecyclerView
 * to a MessageAdapter over the items list and starts BlogsListTask. The task posts to
 * blogslist/get, rebuilds items from the JSON through parseRssItem, and back on the main thread
 * shows the list, an empty-state message or an error toast. Tapping a post checks session
 * permissions and then either offers a membership sheet for blocked items or opens
 * NewsDetailActivity with the link, which may carry session parameters. onDestroy cancels the task
 * so it cannot update views after the activity is gone.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import adapters.MessageAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.RSSItem;
import com.galridex.reader.utility.AnalyticsTracker;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import api.ApiClient;
import api.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.store.MembershipBottomSheet;

public class BlogsCategoryListActivity extends AppCompatActivity implements MessageAdapter.OnItemClickListener {
    private LinearLayoutCompat emptyLayout;
    private AppCompatTextView emptyMessage;
    /**
     * Filled by BlogsListTask in the background and given to the adapter in onPostExecute; the
     * adapter also receives this same list when it is constructed.
     */
    ArrayList<RSSItem> items = new ArrayList<>();
    private ProgressBar progressBar;
    private MessageAdapter adapter;

    /**
     * Category from the intent extra, used as the toolbar title and as the request's category
     * parameter.
     */
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.rss_item_list);
        EdgeToEdgeKt.enableEdgeToEdge(this, (RelativeLayout) findViewById(IdRes.rl_main), false);

        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);

        RecyclerView messageRecyclerView = (RecyclerView) findViewById(IdRes.rss_item_list);

        progressBar = (ProgressBar) findViewById(IdRes.rss_progress_bar);
        emptyLayout = (LinearLayoutCompat) findViewById(IdRes.ll_empty);
        // The error text view is looked up inside the empty layout, not across the whole activity.
        emptyMessage = emptyLayout.findViewById(IdRes.txt_error_message);

        Intent intent = getIntent();
        category = intent.getStringExtra("category");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(category);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        adapter = new MessageAdapter(BlogsCategoryListActivity.this, items, this);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(BlogsCategoryListActivity.this, LinearLayoutManager.VERTICAL, false));
        messageRecyclerView.setAdapter(adapter);

        // A freshly created activity starts with an empty list, so the fetch runs; any earlier
        // task is cancelled first so that only one task writes to items.
        if (items.size() == 0) {
            if (listTask != null) {
                listTask.cancel(true);
            }

            listTask = new BlogsListTask();
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Cancelling with interrupt and dropping the reference means AsyncTask skips onPostExecute, so
     * a finishing task does not touch this activity's views.
     */
    @Override
    protected void onDestroy() {
        if (listTask != null) {
            listTask.cancel(true);
            listTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one RSSItem from a blog entry. _id, galridex:resource, its galridex:url and
     * createdDate.$date are required and throw JSONException when missing. Author, text and title
     * default to empty strings, and cover defaults to false.
     */
    private RSSItem parseRssItem(final JSONObject jsonObject) throws JSONException {

        RSSItem rssItem = new RSSItem();

        JSONObject resource = jsonObject.getJSONObject("galridex:resource");
        // Any failure reading from.circle-articles, including a missing array, is swallowed and
        // leaves the circle articles unset without failing the item.
        try {
            if (jsonObject.has("from")) {
                ArrayList<String> circleArr = new ArrayList<>();
                JSONObject fromObj = jsonObject.optJSONObject("from");
                JSONArray arr = fromObj.optJSONArray("circle-articles");
                for (int i = 0; i < arr.length(); i++) {
                    circleArr.add(arr.optString(i));
                }
                rssItem.setCircleArticles(circleArr);
            }
        } catch (Exception e) {
        }

        rssItem.setId(jsonObject.getString("_id"));
        rssItem.setAuthor(resource.optString("galridex:author", ""));
        rssItem.setDescription(resource.optString("galridex:text", ""));
        rssItem.setLink(resource.getString("galridex:url"));
        rssItem.setTitle(resource.optString("galridex:title", ""));
        rssItem.setCover(resource.optBoolean("galridex:cover", false));
        // Image size is set only for cover items; without explicit values it is 600 high and 400
        // wide.
        if (rssItem.isCover()) {
            rssItem.setImgHeight(resource.optInt("galridex:coverHeight", 600));
            rssItem.setImgWidth(resource.optInt("galridex:coverWidth", 400));
        }

        JSONObject createdDateJson = jsonObject.getJSONObject("createdDate");
        String dateString = createdDateJson.getString("$date");
        // The raw date string is passed to AppUtils.parseDate unchanged.
        rssItem.setPubdate(AppUtils.parseDate(dateString));

        return rssItem;
    }


    /**
     * Order matters here: the session gate runs first, then a blocked item opens the membership
     * sheet and records analytics without opening the post.
     */
    @Override
    public void onItemClick(RSSItem piece, boolean isBlockedItem) {

        ApplicationLevel app = ApplicationLevel.getInstance();
        SessionUtility sessionUtility = SessionUtility.getInstance(app);
        if (!sessionUtility.canOpenContent())
            return;

        if (isBlockedItem) {
            MembershipBottomSheet.Companion.newInstance("blog", null, Boolean.FALSE).show(getSupportFragmentManager(), "membership_sheet_tag");
            AnalyticsTracker.INSTANCE.trackMembershipSheet("blog");
            return;
        }
        final String mURL;
        String link = piece.getLink();
        // Session parameters are appended only when link auth is both enabled and allowed. The
        // separator depends on the existing query: a link with no '?' gets '?authToken=…', while
        // one already containing '?p=1' gets '&authToken=…' after it.
        if (sessionUtility.isLinkAuthEnabled() && sessionUtility.isLinkAuthAllowed())
            mURL = link + ((link.contains("?") ? "&" : "?") + "authToken=" + app.getSessionId() + "&userId=" + app.getUserId() + "&orgId=" + app.getOrganisationId() + "&mobile=mobile");
        else
            mURL = link;
        Log.d("mURL", "handleAppLinks: " + link);
        // The item's link is swapped for the session URL only while the intent is built and
        // started, then restored at the end, so the item in items keeps its plain link for later
        // clicks.
        piece.setLink(mURL);
        Intent intent = new Intent(BlogsCategoryListActivity.this, NewsDetailActivity.class);
        intent.putExtra("ITEM", piece);
        intent.putExtra("IS_FROM_BLOG", true);
        startActivity(intent);
        piece.setLink(link);
    }

    /**
     * The current fetch; cancelled and replaced in onCreate, and cancelled and cleared in
     * onDestroy.
     */
    public BlogsListTask listTask;

    /**
     * These static accessors give BlogsListTask the activity's private views, adapter and parser.
     */
    static String getCategory(BlogsCategoryListActivity blogsCategoryListActivity) {
        return blogsCategoryListActivity.category;
    }

    static LinearLayoutCompat getEmptyLayout(BlogsCategoryListActivity blogsCategoryListActivity) {
        return blogsCategoryListActivity.emptyLayout;
    }

    static MessageAdapter getAdapter(BlogsCategoryListActivity blogsCategoryListActivity) {
        return blogsCategoryListActivity.adapter;
    }

    static ProgressBar getProgressBar(BlogsCategoryListActivity blogsCategoryListActivity) {
        return blogsCategoryListActivity.progressBar;
    }

    static AppCompatTextView getEmptyMessage(BlogsCategoryListActivity blogsCategoryListActivity) {
        return blogsCategoryListActivity.emptyMessage;
    }

    static RSSItem parseItem(BlogsCategoryListActivity blogsCategoryListActivity, JSONObject jsonObject) throws JSONException {
        return blogsCategoryListActivity.parseRssItem(jsonObject);
    }

    /**
     * Fetches the category's posts and reports "true" only when the JSON was parsed completely.
     * Any other string, including the server's auth-mismatch text, makes onPostExecute show the
     * generic error toast.
     */
    public class BlogsListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String result = "false";
            String errorResult = "";
            ApiResponse response = new ApiResponse("",AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> params = new HashMap<String, String>();
            // Only the first 100 posts are requested; nothing pages further.
            params.put("limit", "100");
            params.put("skip", "0");
            params.put("category", category);

            try {
                response = ApiClient.post("blogslist/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                errorResult = "false";
            }
            // The auth-mismatch body itself is returned as the result, which is not "true".
            if (response.getBody().equals("Auth token do not match")) {
                return response.getBody();
            } else if (response.getStatusCode() == 200) {
                try {

                    JSONArray blogArray = new JSONObject(response.getBody()).getJSONObject("blogs").getJSONArray("data");
                    // items is cleared before parsing, so a JSON error partway through leaves it
                    // holding only the entries parsed so far, while result stays "false" and the
                    // adapter is not updated.
                    items.clear();
                    for (int i = 0; i < blogArray.length(); i++) {
                        items.add(parseItem(BlogsCategoryListActivity.this, blogArray.getJSONObject(i)));
                    }
                    result = "true";
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                // A non-200 status yields "false" after an exception and an empty string
                // otherwise; both count as failure.
                result = errorResult;
            }
            return result;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request.
            getProgressBar(BlogsCategoryListActivity.this).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress bar is hidden in every outcome.
            getProgressBar(BlogsCategoryListActivity.this).setVisibility(View.GONE);
            ApplicationLevel app = ApplicationLevel.getInstance();

            // A successful fetch with no posts is not an error: it shows the localized no-data
            // message in the empty layout.
            if (result.equalsIgnoreCase("true")) {
                if (items.size() > 0) {
                    getEmptyLayout(BlogsCategoryListActivity.this).setVisibility(View.GONE);
                    getAdapter(BlogsCategoryListActivity.this).setItems(items);
                } else {
                    getEmptyMessage(BlogsCategoryListActivity.this).setText(app.getLocalizedString(StringRes.no_data_message, "no_data_message"));
                    getEmptyLayout(BlogsCategoryListActivity.this).setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(BlogsCategoryListActivity.this, app.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
