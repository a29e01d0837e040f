/*
 * Runs a web checkout with the eSewa payment gateway. onCreate collects the merchant code, the
 * currency symbol and the order and customer details, and loadPaymentPage then posts an
 * auto-submitting form to the gateway inside the WebView. When the WebView is about to open the
 * checkout-final callback address, the page is hidden and PaymentVerifyTask fetches that address
 * off the main thread. A "true" response leads to openSuccessScreen, which forwards the order
 * details to PostPaymentActivity. Any other outcome shows an error toast and closes the screen.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import api.ApiClient;
import api.ApiResponse;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EsevaActivity extends BasePaymentActivity {

    private WebView           webView;
    private ProgressBar       progressBar;
    private ApplicationLevel  app;
    private Context           context;
    private String            email                = "";
    private String            merchantCode          = "";
    private String            promoCode            = "";
    private String            promoCodeId          = "";
    private String            orderId ;
    private String            amount;
    private String            promoDiscount;
    private String            currencySymbol = "";
    private String            phone          = "";
    private String            customerName   = "";
    private int               itemCount;
    private String            itemIds        = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pay_stack);
        webView = findViewById(IdRes.webview);
        progressBar = findViewById(IdRes.progress_bar);
        app = ApplicationLevel.getInstance();

        EdgeToEdgeKt.enableEdgeToEdge(this, (FrameLayout) findViewById(IdRes.fl_main), false);

        SessionUtility sessionUtility = SessionUtility.getInstance(this);

        if (sessionUtility.hasPaymentConfig()) {

            try {

                String country = sessionUtility.getCountryCode();
                JSONObject config = sessionUtility.getConfigObject();

                // The per-country entry is used only when country gateways are enabled, a country
                // code exists and checkoutV2 is false. A missing key throws JSONException, which
                // is caught, and merchantCode then stays an empty string.
                if (sessionUtility.isCountryPaymentGatewayEnabled() && country != null && !sessionUtility.getBoolean("checkoutV2", false)) {
                    config = config.getJSONObject("countryPG").getJSONObject(country);
                }

                merchantCode = config.getString("esewaMerchantCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a stored payment config, the merchant code comes from the merchant_key
            // string resource.
            merchantCode = getResources().getString(StringRes.merchant_key);
        }

        currencySymbol = sessionUtility.getCurrencySymbol();

        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(StringRes.currency_symbol);
        }

        // Kept so the verify task's toast has a Context to use.
        context = this;

        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        customerName = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        // A missing ITEM_COUNT defaults to 1.
        itemCount = intent.getIntExtra("ITEM_COUNT", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");

        // The US symbols make the decimal separator always '.', whatever the device locale, and
        // "#.00" always gives two decimals. For example, 1234.5 becomes "1234.50" and 0 becomes
        // ".00".
        DecimalFormat format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        promoDiscount = format.format(intent.getDoubleExtra("PROMO_DISCOUNT", 0));
        amount = format.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));

        loadPaymentPage();
    }

    private void loadPaymentPage() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The success and failure addresses sent below are the same path, so any return
                // from the gateway ends up here. Returning true stops the WebView from loading it,
                // and the task requests it instead.
                if (url.contains("esewa/mobile/checkout/final")) {
                    webView.setVisibility(View.GONE);
                    PaymentVerifyTask paymentVerifyTask = new PaymentVerifyTask();
                    paymentVerifyTask.execute(url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, null);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        // JavaScript must be on for the form's onload submit to run. The cleared cache, the
        // cleared history and LOAD_NO_CACHE keep a stored gateway page from being shown.
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);

        Map<String, String> mapData = new HashMap<>();
        // amt and tAmt both carry the same formatted amount, and txAmt, psc and pdc are sent as
        // "0".
        mapData.put("amt", amount);
        mapData.put("tAmt", amount);
        mapData.put("txAmt", "0");
        mapData.put("psc", "0");
        mapData.put("pdc", "0");
        ApiUrls apiUrls = ApiUrls.instance;
        // fu and su both point at the backend's checkout-final path, which is exactly the text
        // shouldOverrideUrlLoading looks for.
        mapData.put("fu", apiUrls.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "esewa/mobile/checkout/final");
        mapData.put("su", apiUrls.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "esewa/mobile/checkout/final");
        // udf1 carries the organisation id, pid the order id and scd the merchant code.
        mapData.put("udf1", app.getOrganisationId());
        mapData.put("pid", orderId);
        mapData.put("scd", merchantCode);
        postPaymentForm(webView, "https://esewa.com.np/epay/main", mapData.entrySet());
    }

    /**
     * Builds an HTML page holding one hidden input per entry and a body onload that submits the
     * form, so loading it into the WebView sends a POST to url. String.valueOf turns a null value
     * into the text "null"; for example, a missing orderId is sent as pid "null".
     */
    public void postPaymentForm(WebView webView, String url, Collection<Map.Entry<String, String>> postData) {
        StringBuilder dataBuilder = new StringBuilder();
        dataBuilder.append("<html><head>");
        dataBuilder.append("<meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\"></head>");
        dataBuilder.append("<body onload='form1.submit()'>");
        dataBuilder.append(String.format("<form id='form1' action='%s' method='%s'>", url, "post"));
        for (Map.Entry<String, String> item : postData) {
            // values are escaped so they cannot break out of the attribute
            String value = TextUtils.htmlEncode(String.valueOf(item.getValue()));
            dataBuilder.append(String.format("<input name='%s' type='hidden' value='%s' />", item.getKey(), value));
        }

        dataBuilder.append("</form>Redirecting to payment gateway...</body></html>");
        webView.loadData(dataBuilder.toString(), "text/html", "utf-8");
    }

    private class PaymentVerifyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return verifyPayment(urls);
        }

        protected String verifyPayment(String... urls) {
            // Starts with an empty-body response carrying the default code, so when get throws,
            // the status check below still has an object to read.
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            try {
                response = ApiClient.get(urls[0], null);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Only an HTTP 200 whose JSON body has "response" equal to "true" counts as paid. A
            // different code, a body that is not JSON or a missing key all give "false".
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject paymentResponse = new JSONObject(response.getBody());


                    // getString turns a JSON boolean into text, so both true and "true" pass this
                    // test.
                    if (paymentResponse.getString("response").equals("true")) {
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String status) {
            onVerificationResult(status);
        }

        /**
         * Called from onPostExecute, so it runs on the main thread and can touch views and start
         * activities.
         */
        protected void onVerificationResult(String status) {
            super.onPostExecute(status);
            progressBar.setVisibility(View.GONE);

            if (status.equals("true")) {
                openSuccessScreen();
            } else {
                Toast.makeText(context, app.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                // On failure the screen closes after the toast, which returns the user to the
                // previous screen.
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs before the background request while the WebView is already hidden, so the
            // spinner is the only thing shown during verification.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void openSuccessScreen() {
        // utm_params in the session is cleared only on a verified payment.
        SessionUtility.getInstance(this).putString("utm_params", "");
        String successMsg = app.getFormattedLocalizedString(StringRes.payment_success_msg, "payment_success_msg", currencySymbol, amount);

        Intent paymentSuccessIntent = new Intent(this, PostPaymentActivity.class);
        paymentSuccessIntent.putExtra("ORDER_ID", orderId);
        paymentSuccessIntent.putExtra("RESPONSE", "success");
        paymentSuccessIntent.putExtra("MESSAGE", successMsg);
        paymentSuccessIntent.putExtra("PROMO_CODE", promoCode);
        paymentSuccessIntent.putExtra("PROMO_CODE_ID", promoCodeId);
        // The formatted discount text is parsed back into a number; for example ".00" parses to
        // 0.0.
        paymentSuccessIntent.putExtra("PROMO_DISCOUNT", Double.parseDouble(promoDiscount));
        // TOTAL_PAYABLE_AMOUNT passes on the unformatted double from the incoming intent, while
        // SUB_TOTAL below is the symbol joined to the formatted text, such as "$" and "1234.50"
        // giving "$1234.50".
        double totalPayableAmount = getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0D);
        paymentSuccessIntent.putExtra("TOTAL_PAYABLE_AMOUNT", totalPayableAmount);
        paymentSuccessIntent.putExtra("SUB_TOTAL", currencySymbol + amount);
        paymentSuccessIntent.putExtra("EMAIL_ID", email);
        paymentSuccessIntent.putExtra("NAME", customerName);
        paymentSuccessIntent.putExtra("PHONE_NUMBER", phone);
        paymentSuccessIntent.putExtra("PAYMENT_GATEWAY", "esewa");
        paymentSuccessIntent.putExtra("ITEM_COUNT", itemCount);
        paymentSuccessIntent.putExtra("ITEM_IDS", itemIds);
        // The ITEMS list is forwarded as received and is null when the incoming intent has no
        // ITEMS extra.
        ArrayList<Parcelable> items = getIntent().getParcelableArrayListExtra("ITEMS");
        paymentSuccessIntent.putExtra("ITEMS", items);

        startActivity(paymentSuccessIntent);
        finish();
    }
}
