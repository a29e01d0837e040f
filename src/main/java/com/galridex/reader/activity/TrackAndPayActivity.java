/*
 * Runs a payment-gateway checkout inside a WebView. onCreate picks the gateway API key from the
 * session's payment config (per-country or top-level) or from a string resource. It then reads
 * buyer and order details from the intent and fills paymentParams. HashFetchTask posts those
 * params to the server's hash endpoint behind a modal spinner; on status 200 it keeps the body as
 * hash and calls setupWebView, otherwise it shows a toast and finishes. setupWebView configures
 * the WebView, exposes PaymentJsBridge to page scripts, copies the params plus the hash, and has
 * loadPaymentForm auto-submit them as a hidden POST form. The page then ends the flow through the
 * bridge's cancel, failure or success.
 */
package com.galridex.reader.activity;

import AppResources.StringRes;
import com.galridex.reader.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.ApiUrls;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackAndPayActivity extends BasePaymentActivity {

    /**
     * Filled once in onCreate and not changed afterwards. It is read by HashFetchTask on a worker
     * thread and by setupWebView on the UI thread.
     */
    private Map paymentParams;
    private ProgressDialog progressDialog;
    /**
     * Body of the hash endpoint's 200 response. It is written in doInBackground and read in
     * setupWebView, which runs only after that success.
     */
    private String hash;
    private WebView webView;

    private String apiKey = "";
    private Context context;

    private String promoCodeId = "";
    private String promoCode = "";
    /**
     * Payable total with two decimals and US symbols: 1234.5 becomes "1234.50", and 0.0 becomes
     * ".00" because the pattern has no required integer digit.
     */
    private String amount;
    private String email = "";
    private String phone = "";
    private String payerName = "";
    private String currency = "";
    private String orderId;
    private String itemIds = "";
    private int itemCount;
    private ApplicationLevel appLevel;
    private SessionUtility session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        setContentView(webView);

        appLevel = ApplicationLevel.getInstance();
        session = SessionUtility.getInstance(TrackAndPayActivity.this);
        // With a payment config, the key comes from the countryPG entry for the session's country
        // when country gateways are enabled, a country code exists and checkoutV2 is false;
        // otherwise it comes from the top-level key. A JSONException is only printed and leaves
        // apiKey empty.
        if(session.hasPaymentConfig()){
            try {
                String country = session.getCountryCode();
                if (session.isCountryPaymentGatewayEnabled() && country != null && !session.getBoolean("checkoutV2",false) ) {
                    JSONObject countryPgObj = session.getConfigObject();
                    JSONObject trackanPayObj = countryPgObj.getJSONObject("countryPG");
                    JSONObject iNCountryObj = trackanPayObj.getJSONObject(country);
                    apiKey = iNCountryObj.getString("traknpayApiKey");
                }else{
                    JSONObject traknPgObj = session.getConfigObject();
                    apiKey = traknPgObj.getString("traknpayApiKey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            apiKey = getResources().getString(StringRes.merchant_key);
        }

        // Falls back to the resource currency symbol when the session has none; the symbol is used
        // only for display text.
        currency = session.getCurrencySymbol();
        if(currency.isEmpty())
            currency = getResources().getString(StringRes.currency_symbol);

        context = TrackAndPayActivity.this;


        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        payerName = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        // Defaults to 1 when the intent has no ITEM_COUNT.
        itemCount = intent.getIntExtra("ITEM_COUNT", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        String productInfo = intent.getStringExtra("PRODUCT_INFO");
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double payableAmount = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0);

        amount = df.format(payableAmount);

        paymentParams = new HashMap();
        paymentParams.put("api_key", apiKey);
        paymentParams.put("order_id", orderId);
        // Mode and currency are fixed to LIVE and INR whatever the session's currency symbol is.
        paymentParams.put("mode", "LIVE");
        paymentParams.put("amount", amount);
        paymentParams.put("currency", "INR");
        paymentParams.put("description", productInfo); // any info describing the product
        paymentParams.put("email", email);
        paymentParams.put("name", payerName);
        paymentParams.put("phone", phone);
        // City, country and zip code are fixed values, not taken from the intent.
        paymentParams.put("city", "Springfield");
        paymentParams.put("country", "India");
        paymentParams.put("zip_code", "100001");
        // The return URL is derived from the configured base URL of the current API environment.
        paymentParams.put("return_url", ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "/mobile/traknpay/checkout/final");
        paymentParams.put("udf1", "WAP");

        HashFetchTask hashFetchTask = new HashFetchTask();
        // Uses plain execute, so the task queues on AsyncTask's default serial executor.
        hashFetchTask.execute();
    }

    /**
     * Null or whitespace-only counts as blank; setupWebView uses this to send "" instead of a
     * missing value.
     */
    public boolean isBlank(String value) {
        return value == null || value.trim().equals("");
    }

    /**
     * Builds a page whose body onload submits form1 at once, so the WebView POSTs each entry as a
     * hidden input to the gateway's payment request endpoint. Each element of params must be a
     * Map.Entry. Values pass through String.valueOf and then HTML encoding, so a null value
     * becomes the text "null"; keys are inserted without encoding.
     */
    public void loadPaymentForm(WebView webview, Collection params) {
        StringBuilder form = new StringBuilder();
        form.append("<html>" +
                "<head>" +
                    "<meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">" +
                "</head>" +
                "<body onload='form1.submit()'>");
        form.append(String.format("<form id='form1' action='%s' method='%s'>", "https://biz.traknpay.in/v2/paymentrequest", "post"));
        for (Iterator iterator = params.iterator(); iterator.hasNext();) {
            Map.Entry param = (Map.Entry) iterator.next();
            // values are escaped so quotes or markup in them cannot break the form
            form.append(String.format("<input name='%s' type='hidden' value='%s' />", param.getKey(), TextUtils.htmlEncode(String.valueOf(param.getValue()))));
        }
        form.append("</form>Redirecting to payment gateway...</body></html>");
        // With a null base URL the page has no web origin, but the form's absolute action still
        // sends the POST to the gateway.
        webview.loadDataWithBaseURL(null, form.toString(), "text/html", "utf-8", null);
    }

    private class HashFetchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // The dialog is reused if it already exists, and it cannot be cancelled, so the user
            // cannot dismiss it while the hash request is running.
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(TrackAndPayActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(StringRes.initiating_payment, "initiating_payment"));
            }
            if(!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Nulling the field after dismissing it makes a later run build a fresh dialog.
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // "true" means the hash was stored; anything else ends the checkout with a toast.
            if(s.equals("true")) {
                setupWebView();
            }
            else {
                Toast.makeText(context, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            ApiResponse merchantKeyResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            try {
                // Posts the same paymentParams that later fill the form. Only status 200 counts as
                // success; any other code, or an exception that leaves the default response,
                // yields "false".
                merchantKeyResponse = ApiClient.post("/traknpay/hash", paymentParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if(merchantKeyResponse.getStatusCode() == 200) {
                hash = merchantKeyResponse.getBody();
                return "true";
            }
            return "false";
        }
    }

    public class PaymentJsBridge {
        Context context;

        PaymentJsBridge(Context c) {
            context = c;
        }

        /**
         * Both cancel and failure simply close the checkout with no result passed on.
         */
        @JavascriptInterface
        public void cancel() {
            finish();
        }

        @JavascriptInterface
        public void failure() {
            finish();
        }

        /**
         * Clears the stored utm_params, builds the success message from currency and amount, and
         * forwards order, promo, buyer and item details to PostPaymentActivity. PROMO_DISCOUNT,
         * TOTAL_PAYABLE_AMOUNT and ITEMS are read again from the launching intent. SUB_TOTAL joins
         * symbol and amount, e.g. "$" and "1234.50" give "$1234.50".
         */
        @JavascriptInterface
        public void success() {
            session.putString("utm_params", "");

            String message = appLevel.getFormattedLocalizedString(StringRes.payment_success_msg,"payment_success_msg", currency, amount);
            Intent intent = new Intent(TrackAndPayActivity.this, PostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("RESPONSE", "success");
            intent.putExtra("MESSAGE", message);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
            intent.putExtra("SUB_TOTAL", currency+amount);
            intent.putExtra("EMAIL_ID", email);
            intent.putExtra("NAME", payerName);
            intent.putExtra("PHONE_NUMBER", phone);
            intent.putExtra("PAYMENT_GATEWAY", "traknpay");
            intent.putExtra("ITEM_COUNT", itemCount);
            intent.putExtra("ITEM_IDS", itemIds);
            intent.putExtra("ITEMS",getIntent().getParcelableArrayListExtra("ITEMS"));
            startActivity(intent);
            finish();
        }
    }

    private void setupWebView() {
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // No caching plus clearing history and cache means each checkout loads the form page
        // fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // The bridge is registered before the form is loaded so the gateway's pages can call it.
        webView.addJavascriptInterface(new PaymentJsBridge(context), "TraknPay");

        Map params = new HashMap();

        // Each known key is copied with null or whitespace values replaced by "", and the fetched
        // hash is added last. loadPaymentForm iterates this map's entrySet in HashMap order.
        params.put("api_key", isBlank((String) paymentParams.get("api_key")) ? "" : paymentParams.get("api_key"));
        params.put("mode", isBlank((String) paymentParams.get("mode")) ? "" : paymentParams.get("mode"));
        params.put("currency", isBlank((String) paymentParams.get("currency")) ? "" : paymentParams.get("currency"));
        params.put("amount", isBlank((String) paymentParams.get("amount")) ? "" : paymentParams.get("amount"));
        params.put("name", isBlank((String) paymentParams.get("name")) ? "" : paymentParams.get("name"));
        params.put("email", isBlank((String) paymentParams.get("email")) ? "" : paymentParams.get("email"));
        params.put("phone", isBlank((String) paymentParams.get("phone")) ? "" : paymentParams.get("phone"));
        params.put("city", isBlank((String) paymentParams.get("city")) ? "" : paymentParams.get("city"));
        params.put("country", isBlank((String) paymentParams.get("country")) ? "" : paymentParams.get("country"));
        params.put("zip_code", isBlank((String) paymentParams.get("zip_code")) ? "" : paymentParams.get("zip_code"));
        params.put("description", isBlank((String) paymentParams.get("description")) ? "" : paymentParams.get("description"));
        params.put("order_id", isBlank((String) paymentParams.get("order_id")) ? "" : paymentParams.get("order_id"));
        params.put("udf1", isBlank((String) paymentParams.get("udf1")) ? "" : paymentParams.get("udf1"));

        params.put("return_url", isBlank((String) paymentParams.get("return_url")) ? "" : paymentParams.get("return_url"));
        params.put("hash", hash);

        loadPaymentForm(webView, params.entrySet());
    }
}
