/*
 * Opens a gateway payment session for one order and runs the payment page inside an in-app
 * WebView. onCreate reads the order, contact, promo and amount extras, then starts
 * SessionFetchTask, which asks the server for the session and stores the returned redirectUrl.
 * Only a "true" result from that task calls startWebView, so redirectUrl is always set before it
 * is loaded. The page reports its outcome through PaymentJsBridge, whose success method forwards
 * the order data to PostPaymentActivity.
 */
package com.galridex.reader.activity;

import AppResources.StringRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.EdgeToEdgeKt;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SslCommerzActivity extends BasePaymentActivity {

    private WebView webView;
    private String redirectUrl;
    private String promoCodeId = "";
    private String promoCode = "";
    private String email = "";
    private String phone = "";
    private String name = "";
    private String orderId;
    private ProgressBar progressBar;
    private Double promoDiscount;
    private int itemCount;
    private ApplicationLevel appLevel;
    private String formattedAmount;
    private Context context;
    private String currencySymbol = "";
    private String itemIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pay_stack);
        EdgeToEdgeKt.enableEdgeToEdge(this, findViewById(R.id.fl_main), false);
        webView = findViewById(IdRes.webview);
        progressBar = findViewById(IdRes.progress_bar);
        appLevel = ApplicationLevel.getInstance();
        context = this;

        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        itemCount = intent.getIntExtra("ITEM_COUNT", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");

        // "#.00" with US symbols always gives a dot and two decimals, with no required integer
        // digit: 1234.5 becomes "1234.50" and 0.5 becomes ".50", which Double.parseDouble in
        // success still reads back as 0.5.
        DecimalFormat f = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        promoDiscount = intent.getDoubleExtra("PROMO_DISCOUNT", 0.0);

        formattedAmount = f.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
        currencySymbol = SessionUtility.getInstance(this).getCurrencySymbol();
        // An empty symbol from the session falls back to the app's string resource.
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(StringRes.currency_symbol);
        }

        // The WebView is not set up here; onPostExecute starts it only after a redirect URL has
        // been fetched.
        SessionFetchTask sessionFetchTask = new SessionFetchTask();
        sessionFetchTask.execute();
    }

    private void startWebView() {
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // No-cache mode plus clearing history and cache makes the session page load from the
        // network and not from a copy left by an earlier visit.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // This hides the spinner that onPreExecute showed once any page, including later gateway
        // redirects, finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        // The bridge must be registered before loadUrl so the first page can see it as
        // window.SSLCOMMERZ.
        webView.addJavascriptInterface(new PaymentJsBridge(context), "SSLCOMMERZ");
        webView.loadUrl(redirectUrl);
    }

    // Callbacks invoked by the payment page through the "SSLCOMMERZ" JavaScript object
    public class PaymentJsBridge {

        Context context;

        PaymentJsBridge(Context context) {
            this.context = context;
        }

        /**
         * The page's JavaScript calls this on a WebView thread, not the UI thread.
         */
        @android.webkit.JavascriptInterface
        public void success() {

            SessionUtility.getInstance(SslCommerzActivity.this).putString("utm_params", "");

            String text = appLevel.getFormattedString(StringRes.payment_success_msg, "payment_success_msg", currencySymbol, formattedAmount);
            Intent intent = new Intent(SslCommerzActivity.this, PostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("RESPONSE", "success");
            intent.putExtra("MESSAGE", text);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            intent.putExtra("PROMO_DISCOUNT", promoDiscount);
            // The total is parsed back from the formatted string, so PostPaymentActivity gets the
            // amount rounded to two decimals.
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", Double.parseDouble(formattedAmount));
            // The display form joins the symbol and amount, for example "$" and "250.00" give
            // "$250.00".
            intent.putExtra("SUB_TOTAL", currencySymbol + formattedAmount);
            intent.putExtra("EMAIL_ID", email);
            intent.putExtra("NAME", name);
            intent.putExtra("PHONE_NUMBER", phone);
            intent.putExtra("PAYMENT_GATEWAY", "sslcommerz");
            intent.putExtra("ITEM_COUNT", itemCount);
            intent.putExtra("ITEM_IDS", itemIds);
            intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
            startActivity(intent);
            // Finishing here means Back from the result screen does not return to the gateway
            // page.
            finish();
        }

        @android.webkit.JavascriptInterface
        public void failure() {
            // Failure and cancel both close the screen without passing any result on.
            finish();
        }

        @android.webkit.JavascriptInterface
        public void cancel() {
            finish();
        }
    }

    /**
     * The result is a string code. "true" means a redirect URL was stored, "400" means the server
     * rejected the request, and "false" covers everything else.
     */
    private class SessionFetchTask extends AsyncTask<Void, Void, String> {

        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... v) {
            HashMap<String, String> params = new HashMap<>();
            // This placeholder is kept if the request throws, so the status checks below still
            // have a response to test.
            api.ApiResponse response = new api.ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            try {
                response = api.ApiClient.get("/sslcommerz/" + orderId + "/session/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                JSONObject object;
                try {
                    object = new JSONObject(response.getBody());
                    // Only a case-insensitive "success" status stores the URL. A missing key
                    // throws JSONException and ends in "false".
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        SslCommerzActivity.this.redirectUrl = object.getString("redirectGatewayURL");
                        return "true";
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return "false";
            } else if (response.getStatusCode() == 400) {
                // The raw 400 body is kept to be shown as the toast text.
                errorMessage = response.getBody();
                return "400";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A 400 with a non-empty body leaves the screen open after the toast. A 400 with an
            // empty body falls to the last branch, which shows a generic error and closes the
            // screen.
            if (result.equals("true")) {
                startWebView();
            } else if (result.equals("400") && !errorMessage.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
