/*
 * Shows the store detail screen for one package, loading it by an identifier taken from an intent
 * extra or from the last segment of a link. Each launch or new intent cancels any running
 * PackageLoadTask and starts a new one, which posts to the package description endpoint off the
 * main thread and parses the first data entry into a PackageEntity. On the main thread the task
 * stores that entity in the packageEntity field and calls bindPackageViews to fill the header,
 * price, item counts and tabs. The packageEntity field stays null until a load succeeds, and the
 * buy button and share action both check it first. The progress dialog is shared by the task
 * callbacks and onDestroy, and the cart badge is rebuilt each time the options menu is
 * invalidated.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.MenuRes;
import AppResources.StringRes;
import com.galridex.reader.R;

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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapters.PackageTabsAdapter;
import api.ApiClient;
import api.ApiResponse;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.PackageEntity;
import com.galridex.reader.feature_home.ui.SearchActivity;
import com.galridex.reader.fragments.CartDialogFragment;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.BookActionHelper;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.ShareHelper;

import imageoptions.ImageOptions;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePackageDetailActivity extends AppCompatActivity {
    /**
     * Stays null when the session has no country, in which case the request carries no country
     * parameter and the parser is handed null.
     */
    private String country = null;
    private SessionUtility sessionUtility;
    /**
     * Read from resources in onCreate and prefixed to the MRP and to the buy button label.
     */
    private String currencySymbol = "";
    private ViewPager viewPager;
    /**
     * Null until PackageLoadTask reports success, so every reader must handle the not-yet-loaded
     * case.
     */
    private PackageEntity packageEntity;
    /**
     * Set to null after each dismiss, so the next onPreExecute builds a fresh dialog; while it is
     * still showing, a restarted load reuses it.
     */
    private ProgressDialog mProgress;
    private TextView priceTextView, discountTextView, titleTextView, authorTextView, itemCountTextView,
            pdThumbnailTitle, pdThumbnailAuthor;
    private Button addToCartButton;
    private ImageView thumbnail;
    private TabLayout tabLayout;
    /**
     * Holds only the latest load; onNewIntent and onDestroy cancel it so a stale result is never
     * bound.
     */
    private PackageLoadTask packageTask;
    private ApplicationLevel applicationLevel;
    /**
     * Filled from the entity's count strings in bindPackageViews; a zero count hides that item
     * type and its tab.
     */
    int booksCount = 0, assessmentCount = 0, videoCount = 0, coursesCount = 0;
    /**
     * Static, so it keeps the id of the most recently bound package across instances of this
     * screen and is overwritten on every successful bind.
     */
    public static String packageId = "";

    @Override
    public void onBackPressed() {
        // When AppUtils reports this is the only activity in its task, the home screen is started
        // before the normal back handling finishes this one.
        if (AppUtils.isOnlyActivityInTask(this)) {
            Intent homeActivityIntent = new Intent(this, HomeActivity.class);
            startActivity(homeActivityIntent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currencySymbol = getResources().getString(StringRes.currency_symbol);
        applicationLevel = ApplicationLevel.getInstance();
        setContentView(LayoutRes.activity_store_package_detail);
        CoordinatorLayout rootLayout = (CoordinatorLayout) findViewById(IdRes.root_layout);
        EdgeToEdgeKt.enableEdgeToEdge(this, rootLayout, false);
        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }
        sessionUtility = SessionUtility.getInstance(this);
        if (sessionUtility.isCountryAvailable())
            country = sessionUtility.getCountryCode();
        viewPager = (ViewPager) findViewById(IdRes.bookStoreBookDetailViewPager);
        tabLayout = (TabLayout) findViewById(IdRes.tabs);
        priceTextView = (TextView) findViewById(IdRes.bs_item_price);
        discountTextView = (TextView) findViewById(IdRes.bs_item_discount);
        titleTextView = (TextView) findViewById(IdRes.bs_book_detail_title);
        authorTextView = (TextView) findViewById(IdRes.bs_book_detail_author);
        itemCountTextView = (TextView) findViewById(IdRes.bs_item_count);
        pdThumbnailTitle = (TextView) findViewById(IdRes.thumbnail_title);
        pdThumbnailAuthor = (TextView) findViewById(IdRes.thumbnail_publisher);
        addToCartButton = (Button) findViewById(IdRes.bs_book_buy);
        thumbnail = (ImageView) findViewById(IdRes.bs_book_detail_thumbnail);
        // Taps before the package has loaded are ignored inside addToCart.
        addToCartButton.setOnClickListener(this::addToCart);

        // Routing the launch intent through onNewIntent gives the first launch and later
        // re-deliveries one shared loading path.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A cancelled AsyncTask does not run onPostExecute, so an older, slower response cannot
        // overwrite the package being requested now.
        if (packageTask != null)
            packageTask.cancel(true);
        packageTask = new StorePackageDetailActivity.PackageLoadTask();
        // Stays empty when the intent has neither the extra nor data, and the task still runs with
        // the empty identifier.
        String packageURL = "";
        if (intent.hasExtra("PACKAGE_URL")) {
            packageURL = intent.getStringExtra("PACKAGE_URL");
        } else {
            String dataString = intent.getDataString();
            if (dataString != null && dataString.length() > 0) {
                // the package id is the last path segment of the link
                packageURL = dataString;
                // For data "a/b/xyz" the last slash is at index 3, so the substring from 4 gives
                // "xyz"; with no slash lastIndexOf returns -1 and the whole string is kept.
                int index = packageURL.lastIndexOf("/");
                packageURL = packageURL.substring(index + 1);
            }
        }
        // The thread pool executor lets this load run alongside other tasks instead of queuing
        // behind them on the default serial executor.
        packageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageURL);
    }

    @Override
    public void onDestroy() {
        if (packageTask != null) {
            // Cancelling here keeps onPostExecute from binding views of a destroyed activity.
            packageTask.cancel(true);
        }
        // Dismissing the dialog before destruction avoids leaking its window.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.store_actionbar_menu2, menu);
        menu.findItem(IdRes.share).setTitle(applicationLevel.getLocalizedString(StringRes.share, "share"));
        menu.findItem(IdRes.store_cart_item).setTitle(applicationLevel.getLocalizedString(StringRes.view_cart, "view_cart"));
        // The cart entry uses a custom action view, so its count badge and click handling are
        // wired by hand here rather than through onOptionsItemSelected.
        View cartMenuItem = menu.findItem(IdRes.store_cart_item).getActionView();
        TextView txtCount = (TextView) cartMenuItem.findViewById(IdRes.txtCount);
        // The badge shows the number of cart items and is hidden when the cart is empty; it is
        // refreshed whenever invalidateOptionsMenu rebuilds this menu.
        if (CartDialogFragment.newInstance().getCartItems().size() > 0) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(CartDialogFragment.newInstance().getCartItems().size()));
        } else {
            txtCount.setVisibility(View.GONE);
        }
        cartMenuItem.setOnClickListener(this::showCartDialog);
        return super.onCreateOptionsMenu(menu);
    }

    private void addToCart(View view) {
        if (packageEntity == null)
            return;
        // The package is converted to the book form BookActionHelper expects; invalidating the
        // menu afterwards rebuilds it so the cart badge count is read again.
        BookActionHelper.openBook(AppUtils.convertPackage(packageEntity), this, true);
        invalidateOptionsMenu();
    }

    private void showCartDialog(View view) {
        CartDialogFragment myCartFragment = CartDialogFragment.newInstance();
        // An empty cart gets a short toast instead of an empty dialog.
        if (myCartFragment.isCartEmpty()) {
            Toast.makeText(this, applicationLevel.getLocalizedString(StringRes.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
            return;
        }
        myCartFragment.show(getSupportFragmentManager(), "Order Dialog Fragment");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == IdRes.store_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        if (item.getItemId() == IdRes.share) {
            // Sharing needs a loaded package with a non-empty web URL id; otherwise a generic
            // error toast is shown.
            if (packageEntity == null || packageEntity.getWebUrlId().isEmpty()) {
                Toast.makeText(this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            } else {
                // The link is built from the session's organisation domain, the package
                // description path and the package's web URL id.
                String url = "https://" + sessionUtility.getOrgDomainName() + "/store/packages/description/" + packageEntity.getWebUrlId();
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.share(this, url);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void bindPackageViews() {

        // Requires packageEntity to be set, and each count string must parse as an integer, or
        // parseInt throws.
        String title = packageEntity.getPackageTitle();
        booksCount = Integer.parseInt(packageEntity.getBookCount());
        videoCount = Integer.parseInt(packageEntity.getVideoCount());
        assessmentCount = Integer.parseInt(packageEntity.getAssessmentCount());
        coursesCount = Integer.parseInt(packageEntity.getCourseCount());
        packageId = packageEntity.getPackageId();
        String itemstoDisplay = "";
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title != null ? title : "");
        pdThumbnailTitle.setText(packageEntity.getPackageTitle());
        pdThumbnailAuthor.setText(packageEntity.getPublisher());
        Glide.with(this).load(packageEntity.getThumbnailUrl()).transition(ImageOptions.defaultTransition())
                        .into(thumbnail);

        // Tab labels are added in a fixed order (books, assessments, videos, courses), and the
        // description tab is always added last, so there is at least one tab.
        ArrayList<String> arrayList = new ArrayList<String>();

        if (booksCount > 0) {

            // With 2 books and 1 video this builds "2 eBook(s) ,1 Video(s)"; with no books and 2
            // assessments plus 3 videos it builds ",2 Assessment(s),3 Video(s)".
            itemstoDisplay = itemstoDisplay + booksCount + " eBook(s) ";
            arrayList.add(applicationLevel.getLocalizedString(StringRes.ebooks, "ebooks"));
        }
        if (assessmentCount > 0) {
            itemstoDisplay = itemstoDisplay + "," + assessmentCount + " Assessment(s)";
            arrayList.add(applicationLevel.getLocalizedString(StringRes.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"));
        }

        if (videoCount > 0) {
            itemstoDisplay = itemstoDisplay + "," + videoCount + " Video(s)";
            arrayList.add(applicationLevel.getLocalizedString(StringRes.videos, "videos"));
        }

        if (coursesCount > 0) {
            itemstoDisplay = itemstoDisplay + "," + coursesCount + " Course(s)";
            arrayList.add(applicationLevel.getLocalizedString(StringRes.courses, "courses"));
        }

        arrayList.add(applicationLevel.getLocalizedString(StringRes.coursedescription, "coursedescription"));


        // The leading comma appears only when there are no books, since only the later entries
        // prepend one; the example above becomes "2 Assessment(s),3 Video(s)".
        if (itemstoDisplay.length() > 0 && itemstoDisplay.charAt(0) == ',') {

            itemstoDisplay = itemstoDisplay.substring(1);
        }


        // The adapter gets the same label list as the tabs, plus the web URL id for loading the
        // tab contents.
        PackageTabsAdapter bookDetailTabAdapter = new PackageTabsAdapter(getSupportFragmentManager(), arrayList, this, packageEntity.getWebUrlId());
        viewPager.setAdapter(bookDetailTabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        String discount = packageEntity.getDiscount();
        // A positive discount strikes through the MRP and shows the rounded percentage, so "12.5"
        // gives Math.round 13 and "(13% off)"; otherwise the MRP is shown and the discount text
        // cleared.
        if (Double.parseDouble(discount) > 0) {
            priceTextView.setText(currencySymbol + packageEntity.getMrp());
            priceTextView.setPaintFlags(priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            double discDouble = Double.parseDouble(discount);
            discountTextView.setText("(" + Math.round(discDouble) + "% off)");
        } else {
            priceTextView.setText(currencySymbol + packageEntity.getMrp());
            discountTextView.setText("");
        }


        titleTextView.setText(packageEntity.getPackageTitle());
        authorTextView.setText(packageEntity.getPublisher());
        // The buy label is formatted from the localized template with the currency symbol and the
        // selling price.
        addToCartButton.setText(applicationLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, packageEntity.getPrice()));
        itemCountTextView.setText(itemstoDisplay);

        // Runs last so a free package replaces the price, discount and buy texts set above with
        // blank price, the free label and the add label.
        if (packageEntity.getPrice().equals("0") || packageEntity.getMrp().equals("0")) {
            priceTextView.setText("");
            discountTextView.setText(applicationLevel.getLocalizedString(StringRes.free, "free"));
            addToCartButton.setText(applicationLevel.getLocalizedString(StringRes.add, "add"));
        }
    }

    /**
     * Takes the package identifier as its only argument and returns "true" or "false", keeping the
     * parsed entity in loadedEntity for the main thread.
     */
    private class PackageLoadTask extends AsyncTask<String, Void, String> {
        private PackageEntity loadedEntity;

        @Override
        protected String doInBackground(String... packageURL) {
            // When the post throws, this default response stays in place, so its status code
            // decides the result and the task reports "false".
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> urlParameters = new HashMap<>();
            if (country != null)
                urlParameters.put("country", country);

            try {
                // The identifier is URL-encoded as UTF-8 so it fits in a single path segment.
                response = ApiClient.post("packages/description/" + URLEncoder.encode(packageURL[0], "UTF-8"), urlParameters);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            int status_code = response.getStatusCode();

            // Any status other than 200 is treated as a failure without reading the body.
            if (status_code == 200) {
                try {
                    // Only the first element of the data array is used; a missing or empty array
                    // throws JSONException and the task returns "false".
                    JSONObject jpackage = new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0);
                    // The package is parsed by the shared entity parser under the "packages" type
                    // and its fields are copied into a PackageEntity.
                    BookEntity book = AppUtils.parseEntity(jpackage, "packages", country);

                    // This is filled on the background thread and stored in the field on the main
                    // thread in onPostExecute. Until then the field is null, which the share handler checks.
                    PackageEntity packageEntity = new PackageEntity();
                    packageEntity.setPackageId(book.getBookId());
                    packageEntity.setPackageTitle(book.getTitle());
                    packageEntity.setPublisher(book.getPublisher());
                    packageEntity.setPrice(book.getPrice());
                    packageEntity.setMrp(book.getMrp());
                    packageEntity.setDiscount(book.getDiscount());
                    packageEntity.setDescription(book.getDescription());
                    packageEntity.setThumbnailUrl(book.getThumbnailUrl());
                    packageEntity.setPackageObject(book.getBookJsonObject());
                    packageEntity.setWebUrlId(book.getWebUrlId());

                    // Each count is the length of its array and is set only when the key is
                    // present.
                    if (jpackage.has("galridex:books")) {
                        JSONArray books = jpackage.getJSONArray("galridex:books");
                        packageEntity.setBookCount(books.length() + "");

                    }
                    if (jpackage.has("galridex:assessments")) {
                        JSONArray assessments = jpackage.getJSONArray("galridex:assessments");
                        packageEntity.setAssessmentCount(assessments.length() + "");
                    }
                    if (jpackage.has("galridex:videos")) {
                        JSONArray videos = jpackage.getJSONArray("galridex:videos");
                        packageEntity.setVideoCount(videos.length() + "");
                    }
                    if (jpackage.has("galridex:courses")) {
                        JSONArray coursesJsonArray = jpackage.getJSONArray("galridex:courses");
                        packageEntity.setCourseCount(coursesJsonArray.length() + "");
                    }
                    // Assigned only after every step above has parsed, so a JSON error never
                    // leaves a half-filled entity.
                    loadedEntity = packageEntity;
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            }
            return "false";

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
                mProgress = null;
            }
            // The field is set on the main thread just before binding, so handlers reading
            // packageEntity never see it filled partway.
            if (response.equals("true")) {
                packageEntity = loadedEntity;
                bindPackageViews();
            } else {
                // Any failure, from network, status or JSON, ends in the same long toast and
                // leaves the views unbound.
                Toast.makeText(StorePackageDetailActivity.this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by back or outside touches, so the screen stays
            // blocked until the load ends or the activity is destroyed.
            if (mProgress == null) {
                mProgress = new ProgressDialog(StorePackageDetailActivity.this);
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgress.setMessage(applicationLevel.getLocalizedString(StringRes.loading, "loading"));
            }

            // When a new intent restarts loading while the dialog is still up, it is left showing
            // rather than shown twice.
            if (!mProgress.isShowing())
                mProgress.show();


        }
    }
}
