/*
 * Lets the user enter a coupon, or a credit code when the activity is opened with the IS_WALLET
 * extra set, posts it to the server on a background task and reports the outcome in a dialog.
 * onCreate wires the apply button to onApplyClicked, which checks the input and the network before
 * redeemCoupon starts an AsyncTask. The task picks the endpoint from the API version and wallet
 * mode, sets couponRedeemed on success, and onPostExecute resets the form and shows the message.
 * Confirming a success either returns result code 100 with IS_COUPON_SUCCESS to the caller in
 * wallet mode or restarts HomeActivity in a fresh task.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import kotlin.Unit;

import com.galridex.reader.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;
import api.ApiResponse;

import com.github.razir.progressbutton.ButtonTextAnimatorExtensionsKt;
import com.github.razir.progressbutton.DrawableButton;
import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.github.razir.progressbutton.ProgressButtonHolderKt;

import navigation.TabType;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCouponActivity extends AppCompatActivity {
    private Button applyButton;
    private EditText couponEditText;
    View couponContainer;
    private SessionUtility sessionUtility;
    private ApplicationLevel applicationLevel;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Written on the background thread when the server accepts the code, then read and cleared by
     * the dialog's OK handler, where it decides whether the screen is left.
     */
    private boolean couponRedeemed = false;
    /**
     * Stays false unless the launching intent carries IS_WALLET. It selects the prompts, the
     * endpoint and the way the activity exits.
     */
    private boolean isWallet = false;

    /**
     * Empty input only shows a prompt that matches the mode. When the device is offline a toast is
     * shown and the button stays enabled.
     */
    private void onApplyClicked(View v) {
        String couponText = couponEditText.getText().toString();
        if (couponText.length() > 0) {
            if (!AppUtils.isNetworkAvailable(RedeemCouponActivity.this)) {
                Toast.makeText(RedeemCouponActivity.this, applicationLevel.getLocalizedString(StringRes.nointernet, "nointernet"), Toast.LENGTH_LONG).show();
            } else {
                // The button stays disabled until onPostExecute re-enables it, so there is no
                // second tap while a request runs.
                applyButton.setEnabled(false);
                redeemCoupon(couponText);
            }
        } else {
            if (isWallet) {
                Toast.makeText(RedeemCouponActivity.this, applicationLevel.getLocalizedString(StringRes.enter_credit_code_msg, "enter_credit_code_msg"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RedeemCouponActivity.this, applicationLevel.getLocalizedString(StringRes.enter_access_code_msg, "enter_access_code_msg"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The anonymous task keeps its outcome text in message, which doInBackground returns to
     * onPostExecute as the dialog text.
     */
    private void redeemCoupon(final String code) {
        new AsyncTask<Void, Void, String>() {
            private String message = "";

            protected String doInBackground(Void... voids) {
                String baseUrl = "";
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                HashMap<String, String> params = new HashMap<String, String>();

                // The endpoint is chosen as follows: V2 with a wallet gives creditcodes/redeem, V2
                // without a wallet gives v2/coupans/code, and V1 gives v1/coupans/code in both
                // modes.
                if (sessionUtility.isV2Api()) {
                    if (isWallet) {
                        baseUrl = baseUrl + "creditcodes/redeem";
                    } else {
                        baseUrl = baseUrl + "v2/coupans/code";
                    }
                } else {
                    baseUrl = baseUrl + "v1/coupans/code";
                }
                params.put("code", code);
                // Failures are only logged, so response keeps its default with an empty body.
                try {
                    response = ApiClient.post(baseUrl, params);
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                try {
                    JSONObject json = new JSONObject(response.getBody());
                    // The literal string "false" marks a rejection, and any other value counts as
                    // success. A body without a "response" key throws and falls into the catch
                    // below. The server's error text is preferred over its message text; if
                    // neither is present, message stays empty.
                    if (json.getString("response").equals("false")) {
                        if (json.has("error")) {
                            message = json.getString("error");
                        } else if (json.has("message")) {
                            message = json.getString("message");
                        }
                    } else {
                        if (isWallet) {
                            message = applicationLevel.getLocalizedString(StringRes.redeem_coupon_success_msg, "redeem_coupon_success_msg");
                        } else {
                            message = applicationLevel.getLocalizedString(StringRes.access_code_success_msg, "access_code_success_msg");
                        }
                        couponRedeemed = true;
                    }
                } catch (JSONException je) {
                    // Also reached when the call failed, through the default response's empty
                    // body: the dialog then says that something went wrong.
                    je.printStackTrace();
                    message = applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong");
                }
                return message;
            }

            // Restores the form whatever the outcome: the button is re-enabled and relabelled, the
            // keyboard is hidden and the field is cleared before the dialog appears.
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                applyButton.setEnabled(true);
                DrawableButtonExtensionsKt.hideProgress(applyButton, applicationLevel.getLocalizedString(R.string.apply, "apply"));
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                couponEditText.setText("");
                couponEditText.setFocusable(true);
                applyButton.setPressed(false);
                applyButton.setEnabled(true);
                // Because the dialog cannot be cancelled, OK is the only way to dismiss it, and
                // the flag is handled there.
                dialogBuilder = new AlertDialog.Builder(RedeemCouponActivity.this)
                        .setTitle("")
                        .setMessage(result)
                        .setCancelable(false)
                        .setPositiveButton(applicationLevel.getLocalizedString(StringRes.ok, "ok"), (dialog, which) -> {
                            if (couponRedeemed) {
                                // The flag is reset before leaving, so a later dialog on this
                                // instance is not treated as a success.
                                couponRedeemed = false;
                                if (isWallet) {
                                    Intent intent = new Intent();
                                    intent.putExtra("IS_COUPON_SUCCESS", true);
                                    // Reports success to the caller with result code 100.
                                    // onBackPressed uses the same code with the extra set to
                                    // false.
                                    setResult(100, intent);
                                    dialog.dismiss();
                                    finish();
                                } else {

                                    Intent i = new Intent(RedeemCouponActivity.this, HomeActivity.class);
                                    // CLEAR_TASK together with NEW_TASK discards the existing back
                                    // stack, so HomeActivity becomes the only activity in the new
                                    // task.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    // The library tab is opened when the storeCourses feature is
                                    // enabled or the V2 API is in use. Otherwise AppUtils supplies
                                    // the default tab.
                                    if (sessionUtility.isFeatureEnabled("storeCourses") || sessionUtility.isV2Api()) {
                                        i.putExtra("GO_TO_TAB", TabType.LIBRARY.name());
                                    } else {
                                        i.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(RedeemCouponActivity.this));
                                    }
                                    dialog.dismiss();
                                    finish();  // Always finish after dismissing
                                    startActivity(i);
                                }
                            } else {
                                dialog.dismiss();
                            }
                        });
                // The task can complete after the activity has started finishing or has been
                // destroyed (a rotation), and then no dialog is shown.
                if (!isFinishing() && !isDestroyed()) {
                    dialogBuilder.show();
                }
            }

            // Runs on the main thread before doInBackground. It shows a white, centered spinner
            // inside the pressed, disabled button.
            protected void onPreExecute() {
                super.onPreExecute();
                applyButton.setPressed(true);
                DrawableButtonExtensionsKt.showProgress(applyButton, builder -> {
                    builder.setProgressColor(Color.WHITE);
                    builder.setGravity(DrawableButton.GRAVITY_CENTER);
                    return Unit.INSTANCE;
                });
                applyButton.setEnabled(false);
            }

        }.execute(null, null, null);
    }

    /**
     * Returns true without inflating any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_redeem_coupon);
        com.galridex.reader.utility.EdgeToEdgeKt.enableEdgeToEdge(this, (android.widget.FrameLayout) findViewById(IdRes.container), false);
        applicationLevel = ApplicationLevel.getInstance();
        couponContainer = findViewById(IdRes.coupom_container);
        couponEditText = findViewById(IdRes.redeemCoupanEditText);
        applyButton = findViewById(IdRes.applyCouponButton);
        applyButton.setText(applicationLevel.getLocalizedString(StringRes.apply, "apply"));
        couponEditText.setHint(applicationLevel.getLocalizedString(StringRes.accesscodeenter, "accesscodeenter"));
        // Registers the button with the progress-button library for this activity, which
        // showProgress and hideProgress rely on. The text change animator fades the new label in
        // over 200 ms.
        ProgressButtonHolderKt.bindProgressButton(this, applyButton);
        ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(applyButton, params -> {
            params.setFadeInMills(200L);
            return Unit.INSTANCE;
        });
        sessionUtility = SessionUtility.getInstance(this);
        if (getIntent().hasExtra("IS_WALLET")) {
            isWallet = getIntent().getBooleanExtra("IS_WALLET", false);
        }
        // Wallet mode replaces the access-code hint set just above with the credit-code hint.
        if (isWallet) {
            couponEditText.setHint(applicationLevel.getLocalizedString(StringRes.enter_credit_code, "enter_credit_code"));
        }
        applyButton.setOnClickListener(v -> {
            this.onApplyClicked(v);
        });
    }

    @Override
    public void onBackPressed() {
        // In wallet mode the caller receives IS_COUPON_SUCCESS false under result code 100 before
        // the activity finishes. The default back handling then runs in both modes.
        if (isWallet) {
            Intent intent = new Intent();
            intent.putExtra("IS_COUPON_SUCCESS", false);
            setResult(100, intent);
            finish();
        }
        super.onBackPressed();
    }
}
