/*
 * Shows one store assessment's detail page with title, author, price, discount, question count,
 * tabs, thumbnail and a buy button. The item comes either as a BookEntity in the "BOOK_Entity"
 * extra or as an identifier taken from the last path segment of the intent's data URI, which
 * AssessmentLoadTask fetches from the server. Both paths end in populateViews. onCreate passes its
 * launch intent through onNewIntent so first launches and later deliveries are handled the same
 * way. The book field is shared between the UI thread and the background task, which assigns it in
 * doInBackground before onPostExecute reads it. The options menu adds a cart badge, a cart dialog,
 * search and a share link.
 */
package com.galridex.reader.activity;

import AppResources.MenuRes;
import AppResources.StringRes;
import AppResources.LayoutRes;
import AppResources.IdRes;
import com.galridex.reader.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.adapters.CoursePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.feature_home.ui.SearchActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.ShareHelper;
import com.galridex.reader.utility.BookActionHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreAssessmentDetailActivity extends AppCompatActivity {

    /**
     * This holds the activity itself and is passed to helpers and toasts that need an Activity.
     */
    public Activity activity;
    private BookEntity book;
    private SessionUtility session;
    private TextView titleView;
    private TextView authorView;
    private TextView priceView;
    private TextView discountView;
    private TextView questionCountView;
    private TextView thumbnailTitleView;
    private TextView publisherView;
    private Button buyButton;
    private ImageView thumbnailView;
    private ProgressDialog progressDialog;
    private ApplicationLevel appLevel;
    private AssessmentLoadTask loadTask;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String title;
    /**
     * This stays null unless the session has a country, and then the load request sends no country
     * parameter.
     */
    private String country;
    private String currencySymbol = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(LayoutRes.activity_store_assessment_detail);
        EdgeToEdgeKt.enableEdgeToEdge(this, findViewById(R.id.parent), false);
        currencySymbol = getResources().getString(StringRes.currency_symbol);
        appLevel = ApplicationLevel.getInstance();
        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        session = SessionUtility.getInstance(this);

        // The country code is read once, so it does not change if the session country changes
        // while the screen is open.
        if (session.isCountryAvailable()) {
            country = session.getCountryCode();
        }

        viewPager = findViewById(IdRes.store_assessment_detail_viewPager);
        tabLayout = findViewById(IdRes.tabs);
        titleView = findViewById(IdRes.assessment_title);
        authorView = findViewById(IdRes.assessment_author);
        priceView = findViewById(IdRes.assessment_price);
        discountView = findViewById(IdRes.assessment_discount);
        questionCountView = findViewById(IdRes.question_count);
        thumbnailTitleView = findViewById(IdRes.thumbnail_title);
        publisherView = findViewById(IdRes.thumbnail_publisher);
        buyButton = findViewById(IdRes.assessment_buy);
        thumbnailView = findViewById(IdRes.bs_assessment_thumbnail);
        buyButton.setOnClickListener(v -> onBuyClicked(v));

        // Calling onNewIntent directly routes the launch intent through the same extra-or-URI
        // logic as later intents.
        onNewIntent(getIntent());
    }

    private void onBuyClicked(View view) {
        // The book is null until an extra or a finished load provides it, so earlier taps do
        // nothing.
        if (book == null)
            return;
        BookActionHelper.openBook(book, activity, true);
        // Invalidating the menu re-runs onCreateOptionsMenu, which refreshes the cart badge after
        // the book action.
        invalidateOptionsMenu();
    }

    private void populateViews() {
        title = book.getTitle();
        titleView.setText(book.getTitle());
        authorView.setText(book.getAuthor());
        questionCountView.setText(appLevel.getFormattedString(StringRes.questionscount, "questionscount", book.getTotalQuestionCount()));
        // A new pager adapter is created each time, so the tabs follow the current book's web URL
        // id after onNewIntent.
        viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), book.getWebUrlId()));
        tabLayout.setupWithViewPager(viewPager);

        // The discount is a numeric string. When it is above zero, the MRP is struck through and
        // the rounded percent is shown, so "12.6" shows "(13% off)".
        if (Double.parseDouble(book.getDiscount()) > 0) {
            priceView.setText(currencySymbol + book.getMrp());
            priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountView.setText("(" + Math.round(Double.parseDouble(book.getDiscount())) + "% off)");
        } else {
            priceView.setText(currencySymbol + book.getMrp());
            // The strike-through flag is cleared explicitly because the same view is reused when a
            // later intent shows an undiscounted item.
            priceView.setPaintFlags(priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            discountView.setText("");
        }

        buyButton.setText(appLevel.getFormattedString(StringRes.buy_button_lable, currencySymbol, book.getPrice()));

        // Strings are compared, so only an exact "0" price or MRP switches to the free state. That
        // state blanks the price and replaces the discount and button labels set above.
        if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
            priceView.setText("");
            discountView.setText(appLevel.getLocalizedString(StringRes.free, "free"));
            buyButton.setText(appLevel.getLocalizedString(StringRes.add,  "add"));
        }

        // Glide ties the image load to this activity's lifecycle.
        com.bumptech.glide.Glide.with(this).load(book.getThumbnailUrl()).transition(imageoptions.ImageOptions.defaultTransition()).into(thumbnailView);
        thumbnailTitleView.setText(book.getTitle());
        publisherView.setText(book.getPublisher());
    }

    @Override
    public void onBackPressed() {
        // When this is the task's only activity, as when opened from a link, HomeActivity is
        // started first so Back lands there and does not leave the app.
        if (AppUtils.isOnlyActivityInTask(activity)) {
            Intent intent = new Intent(activity, HomeActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.store_actionbar_menu2, menu);
        menu.findItem(IdRes.store_cart_item).setTitle(appLevel.getLocalizedString(StringRes.view_cart, "view_cart"));
        menu.findItem(IdRes.share).setTitle(appLevel.getLocalizedString(StringRes.share, "share"));
        // Cart badge showing the number of items in the cart
        View count = menu.findItem(IdRes.store_cart_item).getActionView();
        TextView tv = count.findViewById(IdRes.txtCount);

        // The badge shows the cart size and is hidden when the cart is empty.
        if (com.galridex.reader.fragments.CartDialogFragment.newInstance().getCartItems().size() > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(com.galridex.reader.fragments.CartDialogFragment.newInstance().getCartItems().size()));
        } else {
            tv.setVisibility(View.GONE);
        }

        // A custom action view does not route clicks to onOptionsItemSelected, so its click is
        // wired here.
        count.setOnClickListener(v -> onCartClicked(v));
        return super.onCreateOptionsMenu(menu);
    }

    private void onCartClicked(View v) {
        com.galridex.reader.fragments.CartDialogFragment cartDialogFragment = com.galridex.reader.fragments.CartDialogFragment.newInstance();
        // An empty cart shows a toast and does not open the dialog.
        if (cartDialogFragment.isCartEmpty()) {
            Toast.makeText(this, appLevel.getLocalizedString(StringRes.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
            return;
        }
        cartDialogFragment.show(getSupportFragmentManager(), "Order Dialog Fragment");
    }

    @Override
    public void onDestroy() {
        // The load is cancelled and the dialog dismissed so neither outlives the destroyed window.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // An extra is used as is. Otherwise the last path segment of the data URI becomes the id,
        // so a URI ending in "/description/abc-123" loads "abc-123".
        if (intent.hasExtra("BOOK_Entity")) {
            book = (BookEntity) intent.getSerializableExtra("BOOK_Entity");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(book.getTitle());
            }
            populateViews();
        } else {
            String dataString = intent.getDataString();

            if (dataString != null && dataString.length() > 0) {
                final String assessment_url_string = dataString.substring(dataString.lastIndexOf("/") + 1);
                // Any earlier load is asked to cancel before a new one replaces it in loadTask.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new AssessmentLoadTask();
                // The thread-pool executor runs this load alongside other AsyncTasks and not
                // behind them on the serial executor.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, assessment_url_string);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == IdRes.store_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            return true;
        }

        if (item.getItemId() == IdRes.share) {
            if (book != null && !book.getWebUrlId().isEmpty()) {
                // The link is built from the organisation domain and the book's web URL id under
                // the store assessments description path. A missing book or an empty id shows an
                // error instead.
                String shareUrl = "https://" + session.getOrgDomainName() + "/store/assessments/description/" + book.getWebUrlId();
                new ShareHelper().share(this, shareUrl);
            } else {
                Toast.makeText(this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class AssessmentLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built once per load and cannot be dismissed by the user, so it stays
            // up until onPostExecute or onDestroy removes it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(StoreAssessmentDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(StringRes.loading, "loading"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> urlParams = new HashMap<>();
            api.ApiResponse response = new api.ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            if (country != null) {
                urlParams.put("country", country);
            }

            try {
                // The id is UTF-8 URL-encoded because it comes straight from the URI path.
                response = api.ApiClient.get("assessments/description/" + URLEncoder.encode(params[0], "UTF-8"), urlParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject assessment;
                    // Only the first element of "data" is used, and an empty array throws
                    // JSONException, which returns "false".
                    assessment = new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0);
                    // This assigns the shared field on the background thread, and onPostExecute
                    // reads it only on a "true" result.
                    book = AppUtils.parseEntity(assessment, "assessments", country);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
                return "true";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Nulling the dialog makes the next load build a fresh one.
                progressDialog = null;
            }

            if (result.equals("true")) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(book.getTitle());
                }
                populateViews();
            } else {
                // Any failure only shows a toast and leaves the screen open with whatever it
                // showed before.
                Toast.makeText(activity, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
