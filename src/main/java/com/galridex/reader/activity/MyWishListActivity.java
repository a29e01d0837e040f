/*
 * Shows the user's wishlist of courses in a paged list and opens a course's web page when an item
 * is tapped. setLoadMoreEnabled starts a WishListLoadTask. Its onPreExecute sets the skip offset,
 * fetchWishList requests twelve entries on a pool thread, and showWishList hands the parsed books
 * to the adapter. skipCount and isRefreshing work as in MySubscriptionsActivity: true loads the
 * next page and false restarts at offset 0. The public static shouldRefresh flag can be set from
 * outside to force a full reload the next time this activity resumes.
 */
package com.galridex.reader.activity;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BookListAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.EdgeToEdgeKt;

import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BookListAdapter reaches this activity through the BookListCallback overrides onItemClick,
 * getLoadThreshold and setLoadMoreEnabled.
 */
public class MyWishListActivity extends AppCompatActivity implements BookListAdapter.BookListCallback {
    private BookListAdapter adapter;
    /**
     * List handed to BookListAdapter; onResume clears it before a forced reload.
     */
    private final ArrayList items = new ArrayList();
    /**
     * Skip offset for wishlist/get, moved in steps of 12 to match the page limit.
     */
    private int skipCount = 0;
    private boolean isRefreshing = false;

    private SessionUtility session;
    private ProgressBar progressBar;
    /**
     * Latest load task. setLoadMoreEnabled replaces and cancels it, and onDestroy cancels it so no
     * result is delivered after the activity is gone.
     */
    public WishListLoadTask loadTask;
    /**
     * Static, so it outlives any single instance; onResume consumes it to reload from scratch.
     */
    public static boolean shouldRefresh = false;
    /**
     * Country code sent with the request and passed to entry parsing. It stays null when the
     * session has none, and then the country parameter is left out.
     */
    private String country;
    private ApplicationLevel appLevel;
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayoutCompat emptyLayout;
    private AppCompatTextView errorText;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onItemClick(BookEntity item) {
        // Opens the course web screen with the item's web URL id and product type as extras.
        Intent intent  = AppUtils.getCourseWebIntent(this);
        intent.putExtra("COURSE_WEB_URL", item.getWebUrlId());
        intent.putExtra("ITEM_TYPE", item.getProductType());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        if(appLevel.isSyncInProgress()){
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
            );
        }
        setContentView(LayoutRes.activity_purchase_history);
        final RelativeLayout rootLayout = findViewById(IdRes.root_layout);
        EdgeToEdgeKt.enableEdgeToEdge(this, rootLayout, false);
        final RecyclerView recyclerView = (RecyclerView) findViewById(IdRes.recycler_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(IdRes.shimmer_layout_vertical);
        progressBar = (ProgressBar) findViewById(IdRes.footer_progress_bar);
        emptyLayout = (LinearLayoutCompat) findViewById(IdRes.ll_empty);
        final AppCompatTextView titleText = (AppCompatTextView) findViewById(IdRes.txt_title);
        errorText = (AppCompatTextView) emptyLayout.findViewById(IdRes.txt_error_message);
        final AppCompatImageView backIcon = (AppCompatImageView) findViewById(IdRes.back);
        progressBar = (ProgressBar) findViewById(IdRes.footer_progress_bar);
        titleText.setText(appLevel.getLocalizedString(StringRes.wishlist,"wishlist"));

        final LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        session = SessionUtility.getInstance(this);
        if (session.isCountryAvailable()) {
            country = session.getCountryCode();
        }
        String currencySymbol = session.getCurrencySymbol();
        // The currency symbol falls back to the bundled string resource when the session has none.
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(StringRes.currency_symbol);
        }
        adapter = new BookListAdapter(this, items, currencySymbol, false, MyWishListActivity.this);
        recyclerView.setAdapter(adapter);

        if (items.size() == 0) {
            // Clearing shouldRefresh before the first load keeps the onResume that follows
            // onCreate from starting a second load.
            if (shouldRefresh) {
                shouldRefresh = false;
            }
            setLoadMoreEnabled(false);
        }
        backIcon.setOnClickListener(view -> onBackClicked(view));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A set shouldRefresh forces a reload from offset 0, with the items list emptied first.
        if (shouldRefresh) {
            shouldRefresh = false;
            skipCount = 0;
            items.clear();
            setLoadMoreEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling means onPostExecute never runs, so no view is touched after destruction.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    public class WishListLoadTask extends AsyncTask<Void, Void, ArrayList> {

        /**
         * This returns null when the request fails, the status is not 200 or the JSON is bad.
         */
        protected ArrayList fetchWishList(Void... params) {
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> map = new HashMap<>();
            map.put("limit", 12 + "");
            map.put("skip", skipCount + "");
            if (country != null) {
                map.put("country", country);
            }
            try {
                // Unlike the subscriptions request, a thrown error returns null right away instead
                // of falling through to the status check.
                response = ApiClient.get("wishlist/get", map, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                return null;
            }
            ArrayList<BookEntity> wishList = new ArrayList();
            if (response.getStatusCode() == 200) {
                String responseText = response.getBody();
                try {
                    JSONObject resultJsonObject = new JSONObject(responseText);
                    JSONArray coursesArray = resultJsonObject.getJSONArray("data");

                    // Each entry is parsed by AppUtils.parseEntity with type "courses" and the
                    // country code; a JSONException drops the whole page.
                    for (byte i = 0; i < coursesArray.length(); i++) {
                        JSONObject course = coursesArray.getJSONObject(i);

                        BookEntity entity = AppUtils.parseEntity(course, "courses", country);

                        wishList.add(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // A non-200 status also yields null, so showWishList treats every failure the same
            // way. An empty data array yields an empty list, not null.
            return response.getStatusCode() == 200 ? wishList : null;
        }

        protected void showWishList(ArrayList result) {
            progressBar.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            // A failed next-page load steps the offset back by 12, so 12 returns to 0 and the next
            // page request asks for offset 12 again.
            if (result == null && isRefreshing) {
                skipCount = skipCount - 12;
            }
            isRefreshing = false;
            if (result != null) {
                // Rows are appended through the adapter rather than added to items directly.
                adapter.addItems(result);

                // The empty message appears only when the adapter holds no rows at all after
                // appending.
                if (adapter.getItemCount() == 0) {
                    errorText.setText(appLevel.getLocalizedString(StringRes.no_data_my_wishlist,"no_data_my_wishlist"));
                    errorText.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(MyWishListActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong,
                        "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
            // BookListAdapter's static moreRequested flag is cleared after every result.
            if (BookListAdapter.moreRequested) {
                BookListAdapter.moreRequested = false;
            }
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            return fetchWishList(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            // The offset is adjusted here, on the thread that starts the task, before
            // fetchWishList reads it.
            if (isRefreshing) {
                // Next page: skip the items already loaded
                skipCount = skipCount + 12;
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // A reload restarts at offset 0 with the shimmer shown; emptying items is left to
                // onResume.
                skipCount = 0;
                shimmerLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            showWishList(result);
        }
    }

    @Override
    public int getLoadThreshold() {
        // Returns the current skip offset rather than the number of items, for example 12 once the
        // second page has been requested.
        return skipCount;
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        // Set before the task starts because onPreExecute reads it synchronously inside
        // executeOnExecutor.
        isRefreshing = enabled;

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new MyWishListActivity.WishListLoadTask();
        // Runs on the shared thread pool instead of the serial default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
