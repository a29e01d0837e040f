/*
 * Shows the user's wallet: a credit total from the USER_CREDITS extra, a paged list of all
 * transactions, and a separate validity view that lists expiring credits. Each list has its own
 * WalletTransactionAdapter and backing list, and showingExpiring decides which one is visible and
 * which one a load fills. Every load goes through loadTransactions, which also serves the adapters
 * as PaginationListener. Each TransactionsLoader requests one page of 12, buffers the parsed rows
 * and adds them on the UI thread. Redeeming a code through RedeemCouponFragment calls back
 * onBalanceUpdated, which clears both lists and reloads from offset 0.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.WalletTransactionAdapter;

import api.ApiClient;
import api.ApiResponse;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.WalletTransactionEntity;
import com.galridex.reader.fragments.CreditsFragment;
import com.galridex.reader.fragments.RedeemCouponFragment;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.EdgeToEdgeKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection ALL*/
public class WalletTransactionsActivity extends AppCompatActivity implements WalletTransactionAdapter.PaginationListener, RedeemCouponFragment.RedeemListener {

    /**
     * Rows of the main list, shown by transactionsAdapter; only a loader's onPostExecute adds to
     * it.
     */
    private final ArrayList<WalletTransactionEntity> transactions = new ArrayList<>();
    /**
     * Rows of the validity view, filled only by loads that started while showingExpiring was true.
     */
    private final ArrayList<WalletTransactionEntity> expiringTransactions = new ArrayList<>();
    private WalletTransactionAdapter transactionsAdapter, expiringAdapter;
    private long credits = 0;
    public TransactionsLoader loadTask;
    /**
     * True while the validity view is shown; the back press, the loader and the empty-state logic
     * all read it.
     */
    private boolean showingExpiring = false;
    private AppCompatTextView creditsValue, txtErrorMessage, txtTitle, txtAllTransactionsLabel;
    private RecyclerView recyclerView, recyclerViewExpiring;
    private MaterialCardView creditsCardView;
    private ProgressBar footerProgressBar;
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayoutCompat llEmpty, llBtnContainer;
    private ApplicationLevel applicationLevel;
    /**
     * Offset sent with the next request; onPreExecute recomputes it before every load.
     */
    private int skip = 0;
    /**
     * Here true means load-more: loadTransactions sets it from its argument, and onPostExecute
     * clears it.
     */
    private boolean loading = false;
    /**
     * Static flag shared by all instances; onCreate clears it when it starts the first load.
     */
    public static boolean refreshPending = false;
    private String userId;
    private RedeemCouponFragment redeemCouponFragment;

    /**
     * Offset of the most recent request, handed to the adapter through the PaginationListener
     * interface.
     */
    @Override
    public int getSkip() {
        return this.skip;
    }

    /**
     * Loads one page for the view that is showing when the task starts. A running loader is
     * cancelled first, and because its rows sit in its own buffer and onPostExecute does not run
     * for it, none of them are added.
     */
    @Override
    public void loadTransactions(boolean load_more) {
        this.loading = load_more;
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new TransactionsLoader();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onBackClicked(View v){
        onBackPressed();
    }

    /**
     * Switches to the validity view by hiding the main list, total card, buttons and label. The
     * first visit fetches page one of expiring rows, and later visits reuse the rows already
     * loaded.
     */
    private void onCheckValidityClicked(View v){
        showingExpiring = true;
        recyclerView.setVisibility(View.GONE);
        creditsCardView.setVisibility(View.GONE);
        llBtnContainer.setVisibility(View.GONE);
        txtAllTransactionsLabel.setVisibility(View.GONE);
        recyclerViewExpiring.setVisibility(View.VISIBLE);
        txtTitle.setText(userId + " " + applicationLevel.getLocalizedString(StringRes.validity, "validity"));
        if (expiringTransactions.size() == 0) {
            this.loadTransactions(false);
        }
    }

    /**
     * Opens the redeem dialog with this activity as its listener, so the dialog reports back
     * through onBalanceUpdated.
     */
    private void onRedeemClicked(View v) {
        redeemCouponFragment = RedeemCouponFragment.newInstance();
        redeemCouponFragment.setListener(this);
        redeemCouponFragment.show(getSupportFragmentManager(), redeemCouponFragment.getTag());
    }

    @Override
    public void onBackPressed() {
        // In the validity view, back returns to the main view instead of leaving, and shows the
        // empty message if the main list has no rows.
        if (showingExpiring) {
            showingExpiring = false;
            recyclerView.setVisibility(View.VISIBLE);
            creditsCardView.setVisibility(View.VISIBLE);
            llBtnContainer.setVisibility(View.VISIBLE);
            txtAllTransactionsLabel.setVisibility(View.VISIBLE);
            recyclerViewExpiring.setVisibility(View.GONE);
            txtTitle.setText(applicationLevel.getLocalizedString(StringRes.wallet, "wallet"));
            if (transactionsAdapter.getItemCount() == 0) {
                txtErrorMessage.setText(applicationLevel.getLocalizedString(StringRes.no_transactions_found, "no_transactions_found"));
                txtErrorMessage.setVisibility(View.VISIBLE);
                llEmpty.setVisibility(View.VISIBLE);
            } else {
                txtErrorMessage.setVisibility(View.GONE);
                llEmpty.setVisibility(View.GONE);
            }
        } else {
            // When this is the task's only activity, HomeActivity is started on the default tab
            // before finishing, so leaving this screen lands there instead of on an empty task.
            if (AppUtils.isOnlyActivityInTask(this)) {
                Intent i = new Intent(this, HomeActivity.class);
                i.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this));
                startActivity(i);
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationLevel = ApplicationLevel.getInstance();

        if (applicationLevel.isSyncInProgress())
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(LayoutRes.activity_my_wallet);
        EdgeToEdgeKt.enableEdgeToEdge(this, findViewById(IdRes.root_layout), false);

        SessionUtility session = SessionUtility.getInstance(this);
        userId = session.getUserId();

        // Defaults to 0 when the extra is missing; only onBalanceUpdated replaces it afterwards.
        credits = getIntent().getLongExtra("USER_CREDITS", 0);
        recyclerViewExpiring = findViewById(IdRes.recycler_view_expiring);
        recyclerView = findViewById(IdRes.recycler_view);
        shimmerLayout = findViewById(IdRes.shimmer_layout_vertical);
        footerProgressBar = findViewById(IdRes.footer_progress_bar);
        llEmpty = findViewById(IdRes.ll_empty);

        txtTitle = findViewById(IdRes.txt_title);
        txtAllTransactionsLabel = findViewById(IdRes.txt_all_transactions_label);
        txtErrorMessage = llEmpty.findViewById(IdRes.txt_error_message);

        AppCompatImageView back = findViewById(IdRes.back);
        footerProgressBar = findViewById(IdRes.footer_progress_bar);
        AppCompatTextView creditsLabel = findViewById(IdRes.credits_label);
        creditsValue = findViewById(IdRes.credits_value);
        MaterialButton checkValidityButton = findViewById(IdRes.btn_check_validity);
        MaterialButton redeemCreditCode = findViewById(IdRes.btn_redeem_credit_codes);
        creditsCardView = findViewById(IdRes.credits_card);
        llBtnContainer = findViewById(IdRes.ll_btn_container);

        txtAllTransactionsLabel.setText(applicationLevel.getLocalizedString(StringRes.all_transactions, "all_transactions"));
        txtTitle.setText(applicationLevel.getLocalizedString(StringRes.wallet, "wallet"));
        checkValidityButton.setText(applicationLevel.getLocalizedString(StringRes.check_validity, "check_validity"));
        redeemCreditCode.setText(applicationLevel.getLocalizedString(StringRes.redeem_credit_code, "redeem_credit_code"));
        creditsLabel.setText(applicationLevel.getFormattedLocalizedString(StringRes.total_label, "total_label", userId));
        creditsValue.setText(String.valueOf(credits));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewExpiring.setLayoutManager(new LinearLayoutManager(this));

        // The two adapters differ in their backing list and in the true flag passed to the
        // expiring one.
        transactionsAdapter = new WalletTransactionAdapter(this, this, transactions, false, userId);
        expiringAdapter = new WalletTransactionAdapter(this, this, expiringTransactions, true, userId);

        recyclerView.setAdapter(transactionsAdapter);
        recyclerViewExpiring.setAdapter(expiringAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerViewExpiring.setVisibility(View.GONE);

        // The list is never restored from saved state, so it is always empty here and every
        // creation loads page one of all transactions.
        if (transactions.size() == 0) {
            // Clears the static refreshPending flag, since the load below fetches fresh data
            // anyway.
            if (refreshPending) {
                refreshPending = false;
            }
            this.loadTransactions(false);
        }

        back.setOnClickListener(v -> {
            onBackClicked(v);
        });

        checkValidityButton.setOnClickListener(v -> {
            onCheckValidityClicked(v);
        });

        redeemCreditCode.setOnClickListener(v -> {
            onRedeemClicked(v);
        });
    }

    /**
     * Shows the new total, sets CreditsFragment's static creditsUpdated flag, empties both lists
     * and reloads page one for the view that is showing. Because the expiring list is then empty,
     * the validity view reloads on its next visit.
     */
    @Override
    public void onBalanceUpdated(long credits) {
        CreditsFragment.creditsUpdated = true;
        this.credits = credits;
        creditsValue.setText(String.valueOf(credits));
        transactions.clear();
        expiringTransactions.clear();
        // Only the expiring adapter is notified here; when the main view is showing, the main
        // adapter is notified once the reload finishes.
        expiringAdapter.notifyDataSetChanged();
        skip = 0;
        loadTransactions(false);
    }

    public class TransactionsLoader extends AsyncTask<Void, Void, String> {

        /**
         * Fixed in onPreExecute, so switching views during a load cannot send the rows to the
         * other list.
         */
        private boolean forExpiring;
        /**
         * Rows parsed on the background thread; they reach the shared lists only in onPostExecute,
         * on the UI thread.
         */
        private final ArrayList<WalletTransactionEntity> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            forExpiring = showingExpiring;

            // Hides any empty-state message left over from an earlier load.
            llEmpty.setVisibility(View.GONE);
            txtErrorMessage.setVisibility(View.GONE);

            // A load-more sets skip to the rows already in the list being filled, 0 to 12 to 24
            // when every page is full; a fresh load resets it to 0 and shows the shimmer.
            if (loading) {
                skip = forExpiring ? expiringTransactions.size() : transactions.size();
                shimmerLayout.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                skip = 0;
                shimmerLayout.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> postDataParams = new HashMap<>();

            postDataParams.put("limit", "12");
            postDataParams.put("skip", skip + "");
            // The validity view asks only for rows whose unused credit is above zero, sorted by
            // validTill; the filter goes to the server as a plain string value.
            if(forExpiring) {
                postDataParams.put("queryData", "{unused: {$gt: 0}}");
                postDataParams.put("sortBy", "validTill");
            }
            try {
                apiResponse = ApiClient.post("users/wallet/transactions/get", postDataParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // If the call throws, the placeholder response stays in place, and any status other
            // than 200 skips parsing, so fetched stays empty; a JSONException keeps the rows that
            // were parsed before it.
            if (apiResponse.getStatusCode() == 200) {
                try {
                    JSONObject object = new JSONObject(apiResponse.getBody());
                    JSONArray expiringTransactions = object.getJSONArray("data");

                    for (byte i = 0; i < expiringTransactions.length(); i++) {
                        JSONObject jsonObject = expiringTransactions.getJSONObject(i);
                        // Each row takes amount, balance as its closing balance, and message as
                        // its title, and formats the $date strings of createdDate and validTill
                        // through AppUtils.formatDate; a row without validTill gets an empty
                        // expiry.
                        WalletTransactionEntity transaction = new WalletTransactionEntity();
                        transaction.setAmount(jsonObject.getLong("amount"));
                        transaction.setClosingBalance(jsonObject.getLong("balance"));
                        transaction.setDate(AppUtils.formatDate(jsonObject.getJSONObject("createdDate").getString("$date")));
                        if (jsonObject.has("validTill")) {
                            transaction.setExpiryDate(AppUtils.formatDate(jsonObject.getJSONObject("validTill").getString("$date")));
                        } else {
                            transaction.setExpiryDate("");
                        }
                        transaction.setTitle(jsonObject.getString("message"));
                        // Items are collected here and added on the UI thread to the list chosen
                        // when the load started.
                        fetched.add(transaction);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is "true" on every path, so a failed request reaches onPostExecute as an
            // empty page and shows the empty-state message when the list has no rows.
            return "true";
        }

        @Override
        protected void onPostExecute(String msg) {
            footerProgressBar.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            loading = false;
            // Rows go to the list chosen when the load started, while the empty-state check below
            // follows the view that is showing now.
            if (msg.equals("true")) {
                (forExpiring ? expiringTransactions : transactions).addAll(fetched);
                (forExpiring ? expiringAdapter : transactionsAdapter).notifyDataSetChanged();
                if (showingExpiring) {
                    expiringAdapter.notifyDataSetChanged();
                    // An empty adapter after the load shows the no-transactions message; otherwise
                    // the message stays hidden, since onPreExecute already hid it.
                    if (expiringAdapter.getItemCount() == 0) {
                        txtErrorMessage.setText(applicationLevel.getLocalizedString(StringRes.no_transactions_found, "no_transactions_found"));
                        txtErrorMessage.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    transactionsAdapter.notifyDataSetChanged();
                    if (transactionsAdapter.getItemCount() == 0) {
                        txtErrorMessage.setText(applicationLevel.getLocalizedString(StringRes.no_transactions_found, "no_transactions_found"));
                        txtErrorMessage.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Toast.makeText(WalletTransactionsActivity.this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }

            // Clears the adapter's static paginationTriggered flag after every completed load,
            // whatever the outcome.
            if (WalletTransactionAdapter.paginationTriggered) {
                WalletTransactionAdapter.paginationTriggered = false;
            }
        }
    }
}
