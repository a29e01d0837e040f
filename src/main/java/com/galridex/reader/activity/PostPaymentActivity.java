/*
 * Shows the success screen after a completed payment and decides where its single button leads.
 * onCreate reads the order, promo, amount, gateway and contact details from the launching Intent.
 * It keeps the promo, amount, gateway and currency values in fields, clears the cart, and reports
 * the purchase to Facebook and Firebase, and to Segment when analytics is enabled. The button's
 * label doubles as its state: navigateToPaymentGateway compares the current text with localized
 * strings to choose the home screen, the library tab or a gateway-specific activity. For
 * membership purchases, loadMembershipButtonState sets that label asynchronously once membership
 * courses load, and back and the up arrow both return to a fresh home task.
 */
package com.galridex.reader.activity;

import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import api.ApiClient;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.MembershipCourseResponse;
import com.galridex.reader.entities.Subscription;
import com.galridex.reader.fragments.CartDialogFragment;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.retrofit.ErrorDetails;
import com.galridex.reader.utility.AnalyticsLogger;
import com.galridex.reader.utility.AnalyticsTracker;
import com.galridex.reader.utility.AppConstants;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.BundleKeys;
import com.galridex.reader.utility.CategoryRepository;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.LoaderUtility;
import com.galridex.reader.utility.SessionUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Set;

import tracking.FacebookEventLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import navigation.TabType;

public class PostPaymentActivity extends AppCompatActivity {

    /**
     * navigateToPaymentGateway reads this button's visible text back to choose a destination, so
     * any label set here or in loadMembershipButtonState changes where a click goes.
     */
    private Button goToLibraryButton;
    /**
     * The promo, amount, gateway and currency values live in fields rather than locals because
     * navigateToPaymentGateway forwards them to the gateway activity it launches.
     */
    private String promoCodeId = "";
    private String promoCode = "";
    private Double promoDiscount = 0d;
    private Double totalPayableAmount = 0d;
    private String paymentGateway = "";
    private String currencySymbol = "";
    private ApplicationLevel applicationLevel;
    /**
     * Set to true when the launching Intent carries IS_SINGLE_CLICK_CHECKOUT; it decides whether
     * ITEMS is read as one Bundle or as a list of Bundles in every analytics step.
     */
    private boolean isSingleClickCheckout = false;

    /**
     * Replaces the whole task with HomeActivity on its default tab, so back never returns to the
     * checkout screens that led here; FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public void onBackPressed() {
        Intent dashboardIntent = new Intent(PostPaymentActivity.this, HomeActivity.class);
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dashboardIntent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this));
        finish();
        startActivity(dashboardIntent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();

        // Blocks screenshots and non-secure displays while a sync is running; the check happens
        // once, at creation, and the flag is not cleared afterwards.
        if (applicationLevel.isSyncInProgress()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(LayoutRes.activity_post_payment);
        EdgeToEdgeKt.enableEdgeToEdge(this, findViewById(IdRes.clMain), false);
        // Dark status bar icons, so they stay readable over the light primary colour set on the
        // next line.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.colorPrimary95));
        TextView orderIdTextView, subTotalTextView;
        orderIdTextView = (TextView) findViewById(IdRes.orderIdText);
        goToLibraryButton = (Button) findViewById(IdRes.go_to_library_btn);
        subTotalTextView = (TextView) findViewById(IdRes.subTotalText);

        final Intent intent = getIntent();
        String strMessage = intent.getStringExtra("MESSAGE");
        final String orderId = intent.getStringExtra("ORDER_ID");
        promoCode = intent.getStringExtra("PROMO_CODE");
        boolean isMembership = intent.getBooleanExtra(BundleKeys.membershipPurchaseKey(), false);
        // getIntent() returns the same Intent already held in intent, so the subscription comes
        // from the same extras as everything else.
        final Subscription subscription = getIntent().getParcelableExtra(BundleKeys.subscriptionKey());
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        promoDiscount = intent.getDoubleExtra("PROMO_DISCOUNT", 0.0);
        totalPayableAmount = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0);

        paymentGateway = intent.getStringExtra("PAYMENT_GATEWAY");
        // Only the presence of the extra counts: an IS_SINGLE_CLICK_CHECKOUT extra set to false
        // still turns single-click mode on.
        if (intent.hasExtra("IS_SINGLE_CLICK_CHECKOUT")) {
            isSingleClickCheckout = true;
        }
        String strSubTotal = intent.getStringExtra("SUB_TOTAL");
        final String strEmailId = intent.getStringExtra("EMAIL_ID");
        final String strName = intent.getStringExtra("NAME");
        final String strPhoneNumber = intent.getStringExtra("PHONE_NUMBER");
        final SessionUtility sessionUtility = SessionUtility.getInstance(this);
        // A non-empty currency symbol from the session wins; the string resource is used only when
        // the session's symbol is empty.
        currencySymbol = sessionUtility.getCurrencySymbol();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(StringRes.currency_symbol);
        }
        String supportEmailBCC = sessionUtility.getString("supportEmailBCC");
        if (supportEmailBCC.isEmpty()) {
            Set supportEmails = AppConstants.SUPPORT_EMAILS;
        }
        // Membership purchases hide the button until loadMembershipButtonState's callback decides
        // its label, while categories are reloaded under a blocking loader.
        if (isMembership) {
            LoaderUtility.INSTANCE.show(this, true);
            CategoryRepository.INSTANCE.loadCategories(new CategoryRepository.CategoryCallback() {
                @Override
                public void onSuccess(String str) {
                    LoaderUtility.INSTANCE.hide();
                    // syncAll runs on a plain background thread after the categories load, so the
                    // UI thread is not held; a JSONException from it is only printed.
                    new Thread(() -> {
                        try {
                            ApiClient.syncAll();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }).start();
                }

                @Override
                public void onError(ErrorDetails errorDetails) {
                    LoaderUtility.INSTANCE.hide();
                }
            });
            goToLibraryButton.setVisibility(View.GONE);
            loadMembershipButtonState();
        } else {
            // Any one of stored courses or the two course feature flags switches the label to the
            // courses wording, which navigateToPaymentGateway maps to the LIBRARY tab.
            if (sessionUtility.hasCourses() || sessionUtility.isFeatureEnabled("storeCourses") || sessionUtility.isFeatureEnabled("library-courses")) {
                goToLibraryButton.setText(applicationLevel.getLocalizedString(StringRes.go_to_my_courses, "go_to_my_courses"));
            } else {
                goToLibraryButton.setText(applicationLevel.getLocalizedString(StringRes.gotolibrary, "gotolibrary"));
            }
            goToLibraryButton.setVisibility(View.VISIBLE);
        }

        // The purchased items are no longer pending, so the cart is emptied through a new
        // CartDialogFragment instance.
        CartDialogFragment.newInstance().clearCart();

        orderIdTextView.setText(applicationLevel.getFormattedLocalizedString(StringRes.order_id, "order_id", orderId));

        subTotalTextView.setText(getString(StringRes.payment_for) + strSubTotal + getString(StringRes.successful));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.payment_successful, "payment_successful"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Clicks go through the label check in navigateToPaymentGateway; on the membership path
        // with an empty course list, loadMembershipButtonState swaps in its own listener when its
        // callback runs.
        goToLibraryButton.setOnClickListener((View view) -> navigateToPaymentGateway(sessionUtility, strEmailId, strName, strPhoneNumber, view));

        FacebookEventLogger fbEventLogger = FacebookEventLogger.getInstance(this);
        String uCountryCode = sessionUtility.getCountryCode(); // e.g., "USD"

        Bundle params = new Bundle();
        // ITEM_COUNT defaults to 1 when absent, and ITEM_IDS is passed through unchanged as the
        // content id.
        params.putInt("fb_num_items", intent.getIntExtra("ITEM_COUNT", 1));
        params.putString("fb_content_type", "Product");
        params.putString("fb_content_id", intent.getStringExtra("ITEM_IDS"));
        params.putString("fb_currency", uCountryCode);


        // Currency.getInstance accepts only an ISO 4217 code and throws IllegalArgumentException
        // for anything else, so the session's country code is used here as a currency code, as it
        // is in the Firebase and Segment events below.
        fbEventLogger.logPurchase(
                BigDecimal.valueOf(totalPayableAmount),
                Currency.getInstance(uCountryCode),
                params
        );

        try {
            // Single-click checkout carries ITEMS as one Bundle, wrapped here in a one-element
            // array, while the regular cart carries an ArrayList of Bundles. Any exception from
            // either tracker call is swallowed so the screen still finishes setting up.
            if (isSingleClickCheckout) {
                Bundle[] bundle = {intent.getBundleExtra("ITEMS")};
                AnalyticsTracker.INSTANCE.trackPurchaseBundles(bundle, sessionUtility.getCountryCode(),
                        String.valueOf(totalPayableAmount), null, orderId, true, subscription, null, null,
                        null, null, null, null, null, null, null);
            } else {
                ArrayList<Bundle> items = intent.getParcelableArrayListExtra("ITEMS");
                AnalyticsTracker.INSTANCE.trackPurchaseItems(items, sessionUtility.getCountryCode(),
                        String.valueOf(totalPayableAmount), null, orderId, true, subscription);

            }
        } catch (Exception e) {

        }

        // Firebase's standard PURCHASE event: ITEMS is again a one-element array or the received
        // list, depending on the checkout mode. VALUE is the total payable and TRANSACTION_ID is
        // the order id.
        Bundle fireParams = new Bundle();
        fireParams.putString(FirebaseAnalytics.Param.CURRENCY, sessionUtility.getCountryCode());
        if (isSingleClickCheckout) {
            Bundle bundle = intent.getBundleExtra("ITEMS");
            Bundle[] item = {bundle};
            fireParams.putParcelableArray(FirebaseAnalytics.Param.ITEMS, item);
        } else {
            ArrayList<Bundle> items = intent.getParcelableArrayListExtra("ITEMS");
            fireParams.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items);
        }
        fireParams.putDouble(FirebaseAnalytics.Param.VALUE, totalPayableAmount); // Total amount
        fireParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId); // Unique transaction ID
        AnalyticsLogger.logEvent(this, fireParams, FirebaseAnalytics.Event.PURCHASE);


        // Builds the Segment item list with one JSON object per purchased item; courseId,
        // courseName and value come from the item_id, item_name and price keys of each Bundle.
        JSONArray items = new JSONArray();

        if (isSingleClickCheckout) {
            Bundle item = intent.getBundleExtra("ITEMS");
            try {
                JSONObject itemObject = new JSONObject();
                itemObject.put("courseId", item.getString("item_id"));

                itemObject.put("courseName", item.getString("item_name"));
                itemObject.put("value", item.getDouble("price"));
                items.put(itemObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<Bundle> itemList = intent.getParcelableArrayListExtra("ITEMS");
            for (Bundle item : itemList) {

                try {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("courseId", item.getString("item_id"));

                    itemObject.put("courseName", item.getString("item_name"));
                    itemObject.put("value", item.getDouble("price"));
                    // setupFee is added only for cart items whose string is non-null and
                    // non-empty; the single-click branch above never includes it.
                    if (item.getString("setupFee") != null && !item.getString("setupFee").isEmpty()) {
                        itemObject.put("setupFee", item.getString("setupFee"));
                    }
                    items.put(itemObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Segment receives purchase_completed only when analytics is enabled, although the JSON
        // list above is built either way.
        if (applicationLevel.isAnalyticsEnabled()) {
            Analytics.with(this).track("purchase_completed", new Properties().putValue("value", totalPayableAmount).putValue("items", items).
                    putValue("transaction_id", orderId));
        }
    }

    /**
     * Picks the destination from the button's current text. With the library label it opens
     * HomeActivity on the default tab, and with the courses label on TabType.LIBRARY. With neither
     * label the paymentGateway value chooses an activity, so a null or empty gateway leaves
     * activity null and the click does nothing, while an unrecognised name shows an alert.
     */
    private void navigateToPaymentGateway(SessionUtility sessionUtility, String strEmailId, String strName, String strPhoneNumber, View view) {

        if (goToLibraryButton.getText().equals(applicationLevel.getLocalizedString(StringRes.gotolibrary, "gotolibrary"))) {
            Intent dashboardIntent = new Intent(PostPaymentActivity.this, HomeActivity.class);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dashboardIntent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this));
            finish();
            startActivity(dashboardIntent);
        } else if (goToLibraryButton.getText().equals(applicationLevel.getLocalizedString(StringRes.go_to_my_courses, "go_to_my_courses"))) {

            Intent dashboardIntent = new Intent(PostPaymentActivity.this, HomeActivity.class);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Unlike the library label, which opens the default tab, the courses label always
            // opens LIBRARY.
            dashboardIntent.putExtra("GO_TO_TAB", TabType.LIBRARY.name());
            finish();
            startActivity(dashboardIntent);

        } else {
            Intent activity = null;
            if (paymentGateway != null && paymentGateway.length() > 0) {
                // payumoney is matched case-sensitively, while payubiz and every later gateway
                // name is compared ignoring case.
                if (paymentGateway.equals("payumoney") || paymentGateway.equalsIgnoreCase("payubiz")) {
                    activity = new Intent(PostPaymentActivity.this, PayuActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("payuza")) {
                    activity = new Intent(PostPaymentActivity.this, PayuZaActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("razorpay")) {
                    activity = new Intent(PostPaymentActivity.this, RazorPayActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("cashfree")) {
                    activity = new Intent(PostPaymentActivity.this, CashfreeActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("inicis")) {
                    activity = new Intent(PostPaymentActivity.this, InicisPgActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("paytm")) {
                    activity = new Intent(PostPaymentActivity.this, PaytmActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("instamojo")) {
                    activity = new Intent(PostPaymentActivity.this, InstamojoPayActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("paypal")) {
                    activity = new Intent(PostPaymentActivity.this, PayPalActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("traknpay")) {
                    activity = new Intent(PostPaymentActivity.this, TrackAndPayActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("paystack")) {
                    activity = new Intent(PostPaymentActivity.this, PayStackActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("stripe")) {
                    activity = new Intent(PostPaymentActivity.this, StripeActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("xendit")) {
                    activity = new Intent(PostPaymentActivity.this, XenditActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("shurjopay")) {
                    activity = new Intent(PostPaymentActivity.this, ShurjoPayActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("esewa")) {
                    activity = new Intent(PostPaymentActivity.this, EsevaActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("fedapay")) {
                    activity = new Intent(PostPaymentActivity.this, FedaPayActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("SslCommerz")) {
                    activity = new Intent(PostPaymentActivity.this, SslCommerzActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("ccavenue")) {
                    // ccavenue and ccavenueuae both open CcAvenueActivity, and they are the only
                    // gateways also given the session country code.
                    activity = new Intent(PostPaymentActivity.this, CcAvenueActivity.class);
                    activity.putExtra("COUNTRY_CODE", sessionUtility.getCountryCode());
                } else if (paymentGateway.equalsIgnoreCase("ccavenueuae")) {
                    activity = new Intent(PostPaymentActivity.this, CcAvenueActivity.class);
                    activity.putExtra("COUNTRY_CODE", sessionUtility.getCountryCode());
                } else {
                    // An unknown gateway name only shows this alert; activity stays null, so
                    // nothing below is started.
                    AppUtils.showAlert(this, applicationLevel.getLocalizedString(StringRes.error, "error"), applicationLevel.getLocalizedString(StringRes.payment_gateway_support_alert, "payment_gateway_support_alert"));
                }

            }
            if (activity != null) {
                activity.putExtra("paymentGateway", paymentGateway);
            }


            // The gateway activity receives the contact details captured in onCreate plus the
            // promo, amount and currency fields. This screen then finishes, so back from the
            // gateway skips it.
            if (activity != null) {
                activity.putExtra("EMAIL_ID", strEmailId);
                activity.putExtra("NAME", strName);
                activity.putExtra("PHONE_NUMBER", strPhoneNumber);
                activity.putExtra("PROMO_CODE", promoCode);
                activity.putExtra("PROMO_CODE_ID", promoCodeId);
                activity.putExtra("TOTAL_PAYABLE_AMOUNT", totalPayableAmount);
                activity.putExtra("PROMO_DISCOUNT", promoDiscount);
                activity.putExtra("CURRENCY_SYMBOL", currencySymbol);
                startActivity(activity);
                finish();
            }
        }
    }

    /**
     * Returns true without inflating a menu, so the action bar shows only the home-as-up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses onBackPressed, so it too resets the task to the home screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks CategoryRepository for membership courses and sets the button's label and visibility
     * from the answer; on the membership path, this callback is what makes the button visible.
     */
    public void loadMembershipButtonState() {
        CategoryRepository.INSTANCE.loadMembershipCourses(new CategoryRepository.MembershipCallback<MembershipCourseResponse>() {
            @Override
            public void onSuccess(MembershipCourseResponse membershipCourseResponse) {
                // An empty data list switches to the store label and replaces the click listener
                // with one that opens HomeActivity without GO_TO_TAB. A non-empty list uses the
                // courses label, which navigateToPaymentGateway routes to the LIBRARY tab.
                if (membershipCourseResponse.getData().size() <= 0) {
                    goToLibraryButton.setText(applicationLevel.getLocalizedString(StringRes.gotostore_postpayment, "gotostore_postpayment"));
                    goToLibraryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dashboardIntent = new Intent(PostPaymentActivity.this, HomeActivity.class);
                            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            finish();
                            startActivity(dashboardIntent);

                        }
                    });

                } else {
                    goToLibraryButton.setText(applicationLevel.getLocalizedString(StringRes.go_to_my_courses, "go_to_my_courses"));
                }
                goToLibraryButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ErrorDetails errorDetails) {
                // On error the button falls back to the courses label, so a click still leads to
                // the LIBRARY tab.
                goToLibraryButton.setText(applicationLevel.getLocalizedString(StringRes.go_to_my_courses, "go_to_my_courses"));
                goToLibraryButton.setVisibility(View.VISIBLE);

            }
        });
    }
}
