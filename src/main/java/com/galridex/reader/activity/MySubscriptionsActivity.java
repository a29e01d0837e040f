/*
 * Shows the user's course subscriptions in a paged list and lets each one be acted on through two
 * server actions. setLoading starts a SubscriptionsLoadTask. Its onPreExecute sets the skip offset
 * and the loading views, fetchSubscriptions requests twelve rows on a pool thread, and showResult
 * appends them to the list shared with the adapter. skipCount and isRefreshing are shared across
 * tasks: true means the next page and false means a reload from offset zero. A successful
 * CancelSubscriptionTask resets paging and reloads the list through setLoading(false).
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

import app.adapters.SubscriptionAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.SubscriptionEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.ApiUrls;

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
 * Acts as the adapter's SubscriptionListener; onSubscriptionAction, getTotalCount and setLoading
 * are the hooks it overrides for SubscriptionAdapter.
 */
public class MySubscriptionsActivity extends AppCompatActivity implements SubscriptionAdapter.SubscriptionListener {
    private SubscriptionAdapter adapter;
    private ProgressBar progressBar;
    private ApplicationLevel appLevel;
    /**
     * The same list instance is handed to the adapter in onCreate. showResult appends each
     * loaded page to it on the UI thread and then calls notifyDataSetChanged.
     */
    private final ArrayList subscriptions = new ArrayList();
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Offset sent as skip. It moves in steps of the page size 12: 0 for the first page, 12 for the
     * second, and back down by 12 when a next-page load fails.
     */
    private int skipCount = 0;
    /**
     * Mode for the next task: true fetches the following page and false reloads from offset 0.
     * showResult resets it to false after every result.
     */
    private boolean isRefreshing = false;
    private LinearLayoutCompat emptyLayout;
    private AppCompatTextView titleText;
    private AppCompatTextView errorText;
    /**
     * Latest load task. setLoading cancels it before starting another, so a superseded load never
     * reaches showResult.
     */
    private SubscriptionsLoadTask pendingTask;
    private void onBackClicked(View view) {
        onBackPressed();
    }
    public class SubscriptionsLoadTask extends AsyncTask<Void, Void, String> {
        /**
         * Rows parsed by this task alone, so a cancelled or failed load cannot add rows to the
         * shared list.
         */
        private final ArrayList page = new ArrayList();
        /**
         * This runs on the background thread and returns "no_internet", "true" or "false". On
         * "true", the page's rows are held in page for showResult to append.
         */
        protected String fetchSubscriptions(Void... voids) {
            // Offline is reported before any request is made, and showResult shows it in the empty
            // layout instead of a toast.
            if (!AppUtils.isNetworkAvailable(MySubscriptionsActivity.this)) {
                return "no_internet";
            }

            // If ApiClient.get throws, response keeps the status code
            // AppUtils.DEFAULT_RESPONSE_CODE and the status check below decides the result.
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params = new HashMap<>();
            // Page request uses limit 12, skip set to the current offset, and queries set to "{}"
            // because the filter object stays empty.
            params.put("limit", 12 + "");
            params.put("skip", skipCount + "");
            JSONObject filters = new JSONObject();
            params.put("queries", filters.toString());
            String endPoint="user/courses/subscriptions/get";
            try {
                response = ApiClient.get(endPoint, params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    // A missing required key (paid, planName, status, plan, nextBillingDate or
                    // startDate) throws JSONException, and the whole page is reported as "false".
                    // Rows already put into page are then never appended.
                    JSONObject body = new JSONObject(response.getBody());
                    JSONArray dataArray = body.getJSONArray("data");
                    for (byte i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        SubscriptionEntity subscription = new SubscriptionEntity();
                        // cname and plan.memV1 are optional, defaulting to "" and false.
                        subscription.setTitle(item.optString("cname",""));
                        subscription.setPaidCount(item.getInt("paid"));
                        subscription.setPlan(item.getString("planName"));
                        subscription.setStatus(item.getString("status"));
                        subscription.setMemv1(item.getJSONObject("plan").optBoolean("memV1",false));
                        if(item.has("_id")) {
                            subscription.setId(item.getString("_id"));
                        }
                        // The subscription id comes from the first provider id key present, then
                        // the second, then _id for memV1 plans; otherwise it stays unset.
                        if (item.has("razorpaySubscriptionId")) {
                            subscription.setSubscriptionId(item.getString("razorpaySubscriptionId"));
                        } else  if (item.has("stripeSubscriptionId")) {
                            subscription.setSubscriptionId(item.getString("stripeSubscriptionId"));
                        }else if(item.getJSONObject("plan").optBoolean("memV1",false)){
                            subscription.setSubscriptionId(item.getString("_id"));
                        }
                        subscription.setNextBillingDate(item.getString("nextBillingDate"));
                        // startDate arrives in one of two shapes: an object with a numeric time,
                        // formatted as dd/MM/yyyy hh:mm aaa, or one with a $date string passed to
                        // AppUtils.parseDate.
                        if(item.getJSONObject("startDate").has("time")){
                            subscription.setDate(AppUtils.formatDate(item.getJSONObject("startDate").getLong("time"),"dd/MM/yyyy hh:mm aaa"));
                        }else{
                            subscription.setDate(AppUtils.parseDate(item.getJSONObject("startDate").getString("$date")));
                        }
                        if(item.has("courseId")) {
                            // Cover URL is the base endpoint plus courses/<courseId>/cover; for
                            // example, courseId abc gives <base>courses/abc/cover.
                            subscription.setThumbnailUrl(ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses/" + item.getString("courseId") + "/cover");

                        }
                        page.add(subscription);

                    }
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }

            } else{
                return "false";
            }
        }

        protected void showResult(String result) {
            // A closing activity skips all view updates, and the fetched page is dropped.
            if (MySubscriptionsActivity.this.isFinishing()) return;

            progressBar.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            // A failed next-page load undoes the +12 from onPreExecute, so 24 returns to 12 and
            // the next page request asks for offset 24 again.
            if (isRefreshing && !result.equals("true")) {
                skipCount = skipCount - 12;
            }
            isRefreshing = false;
            if (result.equals("true")) {
                // The shared list only grows here, and notifyDataSetChanged makes the adapter
                // redraw with the new rows.
                subscriptions.addAll(page);
                adapter.notifyDataSetChanged();
                // The empty message is shown only when the adapter holds no rows at all; an empty
                // later page leaves the existing list on screen.
                if (adapter.getItemCount() == 0) {
                    errorText.setText(appLevel.getLocalizedString(StringRes.no_data_my_subscription,"no_data_my_subscription"));
                    emptyLayout.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                }
            } else if (result.equals("no_internet")) {
                emptyLayout.setVisibility(View.VISIBLE);
                errorText.setText(appLevel.getLocalizedString(StringRes.no_internet_connection2,"no_internet_connection2"));
                errorText.setVisibility(View.VISIBLE);
            } else {
                // Any "false" result, whether from a non-200 status or bad JSON, gets the same
                // generic toast.
                Toast.makeText(MySubscriptionsActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
            // The adapter's static loadMoreRequested flag is cleared after every outcome, errors
            // included.
            if (SubscriptionAdapter.loadMoreRequested) {
                SubscriptionAdapter.loadMoreRequested = false;
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return fetchSubscriptions(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // executeOnExecutor calls this on the thread that starts the task, before
            // fetchSubscriptions reads skipCount.
            errorText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            if (isRefreshing) {
                // Next page: skip the items already loaded
                skipCount = skipCount + 12;
                // Paging shows the footer progress bar instead of the shimmer placeholder.
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // A full reload empties the shared list and restarts at offset 0, with the shimmer
                // shown while loading.
                subscriptions.clear();
                skipCount = 0;
                shimmerLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        if (appLevel.isSyncInProgress()) {
            // While appLevel reports a sync in progress, FLAG_SECURE keeps this window out of
            // screenshots and off non-secure displays.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
            );
        }
        // Uses the same layout as the wishlist screen; the title set below tells the two apart.
        setContentView(LayoutRes.activity_purchase_history);

        final RelativeLayout rootLayout = findViewById(IdRes.root_layout);
        EdgeToEdgeKt.enableEdgeToEdge(this, rootLayout, false);
        final RecyclerView recyclerView = (RecyclerView)findViewById(IdRes.recycler_view);
        shimmerLayout = (ShimmerFrameLayout)findViewById(IdRes.shimmer_layout_vertical);
        progressBar = (ProgressBar) findViewById(IdRes.footer_progress_bar);
        emptyLayout = (LinearLayoutCompat) findViewById(IdRes.ll_empty);
        titleText = (AppCompatTextView) findViewById(IdRes.txt_title);
        // errorText sits inside emptyLayout, which is why every message branch makes both visible.
        errorText = (AppCompatTextView) emptyLayout.findViewById(IdRes.txt_error_message);
        final AppCompatImageView backIcon = (AppCompatImageView) findViewById(IdRes.back);
        String currencySymbol = SessionUtility.getInstance(this).getCurrencySymbol();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(StringRes.currency_symbol);
        }

        titleText.setText(appLevel.getLocalizedString(StringRes.subscriptions,"subscriptions"));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same subscriptions list and this activity as its listener.
        adapter = new SubscriptionAdapter(this, this, subscriptions);
        recyclerView.setAdapter(adapter);

        // The list is always empty on creation, so this starts the first load from offset 0.
        if (subscriptions.size() == 0) {
            setLoading(false);
        }
        backIcon.setOnClickListener(view -> onBackClicked(view));
    }

    @Override
    public void onSubscriptionAction(SubscriptionEntity subscription, String action) {
        // Passes the id and action as params[0] and params[1]; memV1 selects the membership
        // wording of the result message.
        new MySubscriptionsActivity.CancelSubscriptionTask(subscription.isMemv1()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subscription.getId(), action);
    }
    public class CancelSubscriptionTask extends AsyncTask<String, Void, String> {
        String message = "";
        /**
         * Taken from the chosen subscription's memV1 flag. It selects between the membership and
         * subscription messages.
         */
        boolean isMembership = false;

        CancelSubscriptionTask(boolean isMembership){
            this.isMembership = isMembership;
        }
        protected String cancelOrRevoke(String... params) {
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> map = new HashMap<>();
            map.put("id", params[0]);
            String endPoint;
            // Action "0" calls subscription/remove and "2" calls subscription/revoke. Any other
            // action returns "false" without making a request.
            if (params[1].equalsIgnoreCase("0")) {
                endPoint = "subscription/remove";
                if(isMembership){
                    // The success message is picked here on the pool thread and read later by
                    // onCancelResult on the UI thread.
                    message = appLevel.getLocalizedString(StringRes.membership_will_be_canceled_on_next_billing_date,"membership_will_be_canceled_on_next_billing_date");
                }else{
                    message = appLevel.getLocalizedString(StringRes.subscription_will_be_canceled_on_next_billing_date,"subscription_will_be_canceled_on_next_billing_date");
                }
            } else if (params[1].equalsIgnoreCase("2")) {
                endPoint = "subscription/revoke";
                if(isMembership){
                    message = appLevel.getLocalizedString(StringRes.successfully_revoked_cancellation,"successfully_revoked_cancellation");
                }else {
                    message = appLevel.getLocalizedString(StringRes.subscription_revoked, "subscription_revoked");
                }
            } else {
                return "false";
            }
            try {
                response = ApiClient.get(endPoint, map);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // Only status 200 counts as success; a thrown request leaves the default code in
            // place.
            if (response.getStatusCode() == 200) {
                return "true";
            } else {
                return "false";
            }
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            return cancelOrRevoke(params);
        }

        protected void onCancelResult(String result) {
            shimmerLayout.setVisibility(View.GONE);
            if (result.equals("true")) {
                Toast.makeText(MySubscriptionsActivity.this, message, Toast.LENGTH_LONG).show();
                // On success, paging is reset and setLoading(false) reloads from offset 0, which
                // also empties the shared list in onPreExecute.
                skipCount = 0;
                adapter.clear();
                setLoading(false);
            } else {
                Toast.makeText(MySubscriptionsActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong,
                        "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            onCancelResult(result);
        }
    }

    @Override
    public int getTotalCount() {
        // Returns the skip offset of the last page requested, not the row count. After two
        // next-page loads it is 24.
        return skipCount;
    }

    @Override
    public void setLoading(boolean loading) {
        // Recorded before the new task starts because its onPreExecute reads it immediately.
        isRefreshing = loading;

        if (pendingTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task's
            // page is never appended.
            pendingTask.cancel(true);
        }

        pendingTask = new SubscriptionsLoadTask();
        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of on the serial
        // default executor.
        pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // When going back would leave the task empty, HomeActivity is opened on the default tab
        // before this activity finishes.
        if (AppUtils.isOnlyActivityInTask(this)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this));
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
