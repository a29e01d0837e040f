/*
 * Runs a Paytm payment for an order that an earlier screen has already created. onCreate resolves
 * the merchant ID, reads the buyer, promo and total details from the launching intent, and formats
 * the amount, all before starting CheckoutInitTask. That task fetches a transaction token in the
 * background, then on the UI thread either starts the SDK transaction or shows an error and
 * finishes. The SDK callback then routes a success code to PostPaymentActivity with the order
 * details, while failure, cancellation or back-press closes this screen.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import api.ApiClient;
import api.ApiResponse;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.Logger2;
import com.galridex.reader.utility.SessionUtility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmActivity extends BasePaymentActivity {

    private ApplicationLevel applicationLevel;
    private String orderId;
    /**
     * Written by CheckoutInitTask on a background thread and read by startPaytmTransaction only
     * after onPostExecute reports success.
     */
    private String txnToken;
    private String merchantId;
    private SessionUtility session;
    private String email = "", phoneNumber = "", name = "";
    private String promoCode = "", promoCodeId = "";
    /**
     * Total payable as a two-decimal string with a dot separator, shared by the SDK order, the
     * success message and SUB_TOTAL.
     */
    private String amount;
    private String currency = "";
    private int itemCount;
    private String itemIds = "";

    /**
     * Request code handed to TransactionManager.startTransaction.
     */
    Integer requestCode = 2;

    /**
     * Fetches the Paytm transaction token for the order, then starts the transaction.
     */
    private class CheckoutInitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // The single "mobile" entry is the only form data sent with the init request.
            Map<String,String> params = new HashMap<>();
            try {
                params.put("mobile", "mobile");
                ApiResponse response = ApiClient.post("paytm/" + orderId + "/checkout/init", params);

                // Any non-200 status, a body without body.txnToken, or any exception ends as
                // "false", so the UI closes instead of starting a transaction without a token.
                if (response.getStatusCode() == 200) {
                    JSONObject object = new JSONObject(response.getBody());
                    object = object.getJSONObject("body");
                    txnToken = object.getString("txnToken");
                    return "true";
                } else {
                    return "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the transaction and the toast start from there; the string
            // result is compared literally against "true".
            if (result.equals("true")) {
                startPaytmTransaction();
            } else {
                Toast.makeText(PaytmActivity.this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void onCancel() {
        finish();
    }

    private void openPostPaymentScreen() {
        // Clears the stored "utm_params" value once the payment has succeeded.
        session.putString("utm_params", "");
        String successMsg = applicationLevel.getFormattedLocalizedString(StringRes.payment_success_msg, "payment_success_msg", currency, amount);

        Intent intent = new Intent(PaytmActivity.this, PostPaymentActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("RESPONSE", "success");
        intent.putExtra("MESSAGE", successMsg);
        intent.putExtra("PROMO_CODE", promoCode);
        intent.putExtra("PROMO_CODE_ID", promoCodeId);
        // The promo discount, total and items are copied straight from the launching intent, so
        // PostPaymentActivity gets the same values this screen was started with.
        intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0));
        intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
        // Symbol and formatted amount are joined with no space, e.g. symbol "₹" and amount
        // "149.50" give "₹149.50".
        intent.putExtra("SUB_TOTAL", currency + amount);
        intent.putExtra("EMAIL_ID", email);
        intent.putExtra("NAME", name);
        intent.putExtra("PHONE_NUMBER", phoneNumber);
        intent.putExtra("PAYMENT_GATEWAY", "paytm");
        intent.putExtra("ITEM_COUNT", itemCount);
        intent.putExtra("ITEM_IDS", itemIds);
        intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so going back from the result
        // screen does not return to the payment flow.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        this.requestCode.intValue();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_razor_pay);
        EdgeToEdgeKt.enableEdgeToEdge(this, (RelativeLayout) findViewById(IdRes.rl_main), false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        applicationLevel = ApplicationLevel.getInstance();
        session = SessionUtility.getInstance(this);
        if (session.hasPaymentConfig()) {
            try {
                String userCountryCode = session.getCountryCode();
                JSONObject merchantData = null;
                // Per-country merchant data is used only when country gateways are enabled, a
                // country code exists and "checkoutV2" is false; otherwise the top-level config
                // object supplies paytmMerchantId.
                if (session.isCountryPaymentGatewayEnabled() && userCountryCode != null && !session.getBoolean("checkoutV2",false)) {
                    merchantData = session.getConfigObject().getJSONObject("countryPG").getJSONObject(userCountryCode);
                } else {
                    merchantData = session.getConfigObject();
                }
                merchantId = merchantData.getString("paytmMerchantId");

            } catch (JSONException e) {
                // If the config lacks the expected keys, merchantId stays null and the order is
                // still built with it.
                e.printStackTrace();
            }
        } else {
            // Without any payment config, the merchant ID comes from the string resource instead.
            merchantId = getResources().getString(StringRes.mid);
        }

        Intent intent = this.getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        // An absent ITEM_COUNT extra defaults to one item.
        itemCount = intent.getIntExtra("ITEM_COUNT", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        currency = session.getCurrencySymbol();
        // An empty session currency symbol falls back to the string resource.
        if (currency.isEmpty()) {
            currency = getResources().getString(StringRes.currency_symbol);
        }
        double amountPaise = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0);
        // Locale.US forces a dot separator, and the pattern gives exactly two decimals with no
        // grouping, e.g. 149.5 becomes "149.50" and 1234.567 becomes "1234.57".
        DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        amount = formatter.format(amountPaise);

        // The thread-pool executor lets this task run in parallel with other AsyncTasks instead of
        // queuing behind them on the serial executor.
        new CheckoutInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void startPaytmTransaction() {
        // The callback URL is built from the organisation domain and the order ID, so both must be
        // set before this runs.
        String callbackUrl = "https://" + SessionUtility.getInstance(this).getOrgDomainName() + "/readerapi/webhook/paytm/transaction/" + orderId + "/status/get";
        PaytmOrder paytmOrder = new PaytmOrder(orderId, merchantId, txnToken, amount, callbackUrl);
        TransactionManager transactionManager = new TransactionManager(paytmOrder, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                Logger2.log("onTransactionResponse", "Payment Transaction : " + bundle);
                if (bundle != null) {
                    try {
                        String msg = "";
                        String statusCode = "";
                        String status = "";
                        // The SDK result may arrive either as a JSON string under "response" or as
                        // flat bundle keys; both paths fill the same three values.
                        if (bundle.containsKey("response")) {
                            JSONObject response = new JSONObject(bundle.getString("response"));
                            statusCode = response.getString("RESPCODE");
                            msg = response.getString("RESPMSG");
                            status = response.getString("STATUS");

                        } else {
                            statusCode = bundle.getString("RESPCODE");
                            msg = bundle.getString("RESPMSG");
                            status = bundle.getString("STATUS");
                        }

                        // Only response code "01" counts as success. A TXN_FAILURE status shows
                        // the gateway message before closing, and any other outcome closes the
                        // screen silently.
                        if (statusCode.equalsIgnoreCase("01")) {
                            openPostPaymentScreen();
                        } else if (status != null && status.equalsIgnoreCase("TXN_FAILURE")) {
                            Toast.makeText(PaytmActivity.this, msg, Toast.LENGTH_LONG).show();
                            onCancel();
                        } else {
                            onCancel();
                        }
                    } catch (JSONException e) {
                        // A malformed response JSON is only logged, and the screen stays open.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void networkNotAvailable() {

            }

            @Override
            public void onErrorProceed(String s) {

            }

            @Override
            public void clientAuthenticationFailed(String s) {

            }

            @Override
            public void someUIErrorOccurred(String s) {
                Logger2.log("someUIErrorOccurred", "Payment Transaction : " + s);
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {

            }

            @Override
            public void onBackPressedCancelTransaction() {
                onCancel();
            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                // Only shows a toast; unlike a back-press, this callback does not finish the
                // activity.
                Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
            }

        });
        // With app invoke disabled, the SDK opens the payment page set on the next line rather
        // than handing off to an installed Paytm app.
        transactionManager.setAppInvokeEnabled(false);
        transactionManager.setShowPaymentUrl("https://securegw.paytm.in/theia/api/v1/showPaymentPage");
        transactionManager.startTransaction(this, requestCode);
    }
}
