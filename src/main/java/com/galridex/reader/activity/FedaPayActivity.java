/*
 * Runs a FedaPay checkout for one order. onCreate collects buyer, promo and amount extras, then an
 * AsyncTask asks the backend for a payment page URL off the main thread. A good reply opens the
 * page in a JavaScript-enabled WebView whose bridge object lets the page report success, failure
 * or cancel. Success forwards the order details to PostPaymentActivity. Failure, cancel and
 * request errors close the screen, except a 400 reply with a body, which only shows that body as a
 * toast.
 */
package com.galridex.reader.activity;

import AppResources.StringRes;
import AppResources.LayoutRes;
import AppResources.IdRes;
import com.galridex.reader.R;



import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;
import api.ApiResponse;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FedaPayActivity extends BasePaymentActivity {
    private ApplicationLevel appLevel;
    private ProgressBar progressBar;
    private WebView webView;
    private String paymentUrl, promoCode = "", promoCodeId = "", orderId, formattedAmount;
    private String email = "", phone = "", name = "", currencySymbol = "";
    private int itemCount;
    private String itemIds = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_instamojo_pay);
        RelativeLayout layout = findViewById(IdRes.rl_main);
        EdgeToEdgeKt.enableEdgeToEdge(this, layout, false);

        webView = (WebView) findViewById(IdRes.webview);
        progressBar = (ProgressBar) findViewById(IdRes.webview_progress_bar);
        appLevel = ApplicationLevel.getInstance();

        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        double totalPayableAmount = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0);
        // The pattern always gives two decimals but no forced leading digit: 12.5 becomes "12.50"
        // and 0 becomes ".00".
        formattedAmount = new DecimalFormat("#.00").format(totalPayableAmount);
        // Defaults to 1 when the caller passes no count.
        itemCount = intent.getIntExtra("ITEM_COUNT", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");

        currencySymbol = SessionUtility.getInstance(this).getCurrencySymbol();
        // Falls back to the bundled currency symbol when the session has none stored.
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(StringRes.currency_symbol);
        }

        new PaymentUrlTask().execute();
    }


    /**
     * Yields "true", "false" or "400". errorMessage is written during the background call and read
     * in onPostExecute on the main thread.
     */
    private class PaymentUrlTask extends AsyncTask<Void, Void, String> {
        String errorMessage = "";
        @Override
        protected String doInBackground(Void... params) {
            return fetchPaymentUrl();
        }

        private String fetchPaymentUrl() {
            HashMap<String, Object> map = new HashMap<>();
            // The preset default code means a thrown IOException or IllegalStateException leaves a
            // non-200, non-400 status, which ends in "false".
            ApiResponse res = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            try {
                String url = "/fedapay/" + orderId + "/request/get";
                res = ApiClient.get(url, map);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (res.getStatusCode() == 200) {
                try {
                    JSONObject response = new JSONObject(res.getBody());
                    // Example: a reply with url U and token T sets paymentUrl to "U?token=T". A
                    // 200 without "token" or with unparsable JSON yields "false".
                    if (response.has("token")) {
                        paymentUrl = response.getString("url") + "?token=" + response.getString("token");
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "false";
            } else if (res.getStatusCode() == 400) {
                errorMessage = res.getBody();
                return "400";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("true")) {
                openPaymentPage();
            } else if (s.equals("400") && !errorMessage.isEmpty()) {
                Toast.makeText(FedaPayActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(FedaPayActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
    private void openPaymentPage() {
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default lets the WebView follow redirects and links itself, so the
                // whole payment flow stays inside this view.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Any certificate problem cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar shown in onPreExecute stays visible until the first page
                // finishes loading.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // No cache, together with cleared history and cache below, makes each visit fetch a fresh
        // payment page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // The page reaches the bridge as the JavaScript object "Fedapay"; only methods marked
        // @JavascriptInterface are callable from it. JavaScript must be enabled, as done above,
        // for this to work.
        webView.addJavascriptInterface(new FedaPayJsBridge(), "Fedapay");
        webView.loadUrl(paymentUrl);
    }

    /**
     * Methods are invoked by the payment page's script; WebView runs them on its own bridge
     * thread, not the main thread.
     */
    public class FedaPayJsBridge {
        @JavascriptInterface
        public void success() {
            // Clears the stored "utm_params" value once a payment succeeds.
            SessionUtility.getInstance(FedaPayActivity.this).putString("utm_params", "");
            String message = appLevel.getFormattedLocalizedString(StringRes.payment_success_msg,
                    "payment_success_msg", currencySymbol, formattedAmount);
            Intent intent = new Intent(FedaPayActivity.this, PostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("RESPONSE", "success");
            intent.putExtra("MESSAGE", message);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            // The promo discount, payable amount and item list are copied straight from the
            // launching intent, with 0 as the default for missing amounts.
            intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0));
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
            // Example: a currency symbol of "₹" and an amount of 12.5 give "₹12.50".
            intent.putExtra("SUB_TOTAL", currencySymbol + formattedAmount);
            intent.putExtra("EMAIL_ID", email);
            intent.putExtra("NAME", name);
            intent.putExtra("PHONE_NUMBER", phone);
            intent.putExtra("PAYMENT_GATEWAY", "fedapay");
            intent.putExtra("ITEM_COUNT", itemCount);
            intent.putExtra("ITEM_IDS", itemIds);
            intent.putExtra("ITEMS",
                    getIntent().getParcelableArrayListExtra("ITEMS"));
            startActivity(intent);
            // Finishing after starting the result screen removes the payment page from the back
            // stack.
            finish();
        }

        @JavascriptInterface
        public void failure() {
            // Failure and cancel both just close the screen; no result is passed back from here.
            finish();
        }

        @JavascriptInterface
        public void cancel() {
            finish();
        }
    }
}
