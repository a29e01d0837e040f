/*
 * Shows the refer-and-earn screen. onCreate fills the title, heading, invite button and stored
 * referral code, then builds an HTML list of terms from the referEarnSettings and walletSettings
 * sections of the session config and loads it into a WebView. The invite button calls
 * shareReferral, which reads the same config to compose a plain-text invite with the code, reward
 * amounts and a download link, and hands it to an ACTION_SEND receiver. The session utility and
 * currency name are captured once in onCreate and reused by every later share. A JSONException in
 * either path is printed, and the rest of that try block is skipped.
 */
package com.galridex.reader.fragments;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferNEarnActivity extends BaseActivity {

    private WebView webView;
    private TextView referralCodeView;
    private TextView pageTitleView;
    private Button moreOptionsButton;
    private ApplicationLevel appLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.refer_n_earn_fragment);
        referralCodeView = findViewById(IdRes.refral_code);

        LinearLayout llMain = findViewById(IdRes.ll_main);
        EdgeToEdgeKt.enableEdgeToEdge(this, llMain, false);

        AppUtils.setToolbarTitleWithIcon(ReferNEarnActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.referearn,"referearn"), R.drawable.ic_refer_and_earn_big_new);


        webView = findViewById(IdRes.webview);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        pageTitleView = findViewById(IdRes.page_title);
        moreOptionsButton = findViewById(IdRes.more_options_button);
        appLevel = ApplicationLevel.getInstance();
        pageTitleView.setText(appLevel.getLocalizedString(StringRes.rne_page_heading,"rne_page_heading"));
        moreOptionsButton.setText(appLevel.getLocalizedString(StringRes.invite_friends,"invite_friends"));
        SessionUtility sessionUtility = SessionUtility.getInstance(ReferNEarnActivity.this);
        // The referral code comes from the session here, while shareReferral later reads it back
        // from this view's text.
        referralCodeView.setText(sessionUtility.getString("referCode"));

        // The currency name is read once here, and every share uses this captured value; the terms
        // page below calls getCurrencyName() again for its conversion line.
        final SessionUtility utility = sessionUtility;
        final String currencyName = sessionUtility.getCurrencyName();
        moreOptionsButton.setOnClickListener(view -> shareReferral(utility, currencyName,view));

        try {
            // getJSONObject throws JSONException if referEarnSettings is absent, and getInt does
            // the same for a missing maxReferralCount; the catch below then leaves the WebView
            // without content.
            JSONObject settings = sessionUtility.getConfigObject();
            JSONObject referEarnSettings = settings.getJSONObject("referEarnSettings");

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder
                    .append("<html><body><p><b>")
                    .append(appLevel.getLocalizedString(StringRes.term_n_condition, "term_n_condition"))
                    .append("</b></p><ul >")
                    .append("<li style=\"margin-top: 15px;\">")
                    .append(appLevel.getFormattedLocalizedString(StringRes.refer_a_friend_message, "refer_a_friend_message", referEarnSettings.getInt("maxReferralCount")))
                    .append("</li><li style=\"margin-top: 15px;\">")
                    .append(appLevel.getLocalizedString(StringRes.unique_device_label, "unique_device_label"))
                    .append("</li>");

            // Each reward section is optional. A list item opens when either side's amount is
            // positive, and each phrase is appended only for an amount above zero; optInt treats a
            // missing or non-numeric value as 0. For example, referrer 50 and referee 0 add the
            // new-signup label followed by only the referrer phrase with 50 and the currency name.
            if(referEarnSettings.has("newSignup")){
                JSONObject newSignup = referEarnSettings.getJSONObject("newSignup");

                if(newSignup.optInt("referrer", 0)> 0 || newSignup.optInt("referee", 0) > 0){
                    stringBuilder
                            .append("<li style=\"margin-top: 15px;\">")
                            .append(appLevel.getLocalizedString(StringRes.new_signup_msg,"new_signup_msg"));
                }
                if(newSignup.optInt("referrer", 0)> 0){
                    stringBuilder
                            .append(appLevel.getFormattedLocalizedString(StringRes.referrer_msg, "referrer_msg", newSignup.getInt("referrer"), currencyName));
                }
                if(newSignup.optInt("referee", 0)> 0){
                    stringBuilder
                            .append(appLevel.getFormattedLocalizedString(StringRes.referee_msg, "referee_msg", newSignup.getInt("referee"), currencyName))
                            .append("</li>");

                }
            }

            // Same rule as the sign-up block, with the first-transaction label and the same
            // referrer and referee strings.
            if(referEarnSettings.has("firstTransaction")){
                JSONObject firstTransaction = referEarnSettings.getJSONObject("firstTransaction");

                 if(firstTransaction.optInt("referrer", 0) > 0 || firstTransaction.optInt("referee", 0) > 0) {
                        stringBuilder.append("<li style=\"margin-top: 15px;\">")
                                .append(appLevel.getLocalizedString(StringRes.rne_first_transaction_label, "rne_first_transaction_label"));
                }
                if(firstTransaction.optInt("referrer", 0) > 0){
                    stringBuilder
                            .append(appLevel.getFormattedLocalizedString(StringRes.referrer_msg, "referrer_msg", firstTransaction.getInt("referrer"), currencyName));
                }

                if(firstTransaction.optInt("referee", 0) > 0){
                    stringBuilder.append(appLevel.getFormattedLocalizedString(StringRes.referee_msg, "referee_msg", firstTransaction.getInt("referee"), currencyName))
                            .append("</li>");
                }
            }

                // An empty currency code falls back to INR, which then selects both the
                // credit-rate key and the symbol shown.
                String currencyCode = sessionUtility.getCurrencyCode();
                currencyCode = currencyCode.isEmpty() ? "INR":currencyCode;
                double creditValue = 1;

                // walletSettings must exist or JSONException skips loading the page; creditValue
                // is optional, and a missing entry for this currency keeps the rate at 1. For
                // example, creditValue {"INR": 0.5} with code INR makes the last item read "1
                // <currency name> = <INR symbol>0.5".
                if(sessionUtility.getConfigObject().getJSONObject("walletSettings").has("creditValue")){
                    creditValue = sessionUtility.getConfigObject().getJSONObject("walletSettings").getJSONObject("creditValue").optDouble(currencyCode, 1);
                }
            stringBuilder.append("<li style=\"margin-top: 15px;\"><b>1 ")
                    .append(sessionUtility.getCurrencyName()).append(" = ")
                    .append(AppUtils.getCurrencySymbol(currencyCode)).append(creditValue).append("</b>");


            // The base URL is the API base endpoint, so any relative references in the generated
            // HTML resolve against it.
            webView.loadDataWithBaseURL(ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()), stringBuilder.toString(), "text/html", "UTF-8", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the invite in three parts: a heading with the code shown in referralCodeView and the
     * app name, an optional reward sentence from referEarnSettings, and a download link. A
     * JSONException in the middle part only drops the reward sentence; the link is still appended
     * and the intent still sent.
     */
    private void shareReferral(SessionUtility sessionUtility, String currencyName, View view) {

        StringBuilder message = new StringBuilder();
        message.append(appLevel.getFormattedLocalizedString(StringRes.referral_message_heading, "referral_message_heading", referralCodeView.getText(), getString(StringRes.app_name)));

        try {
            JSONObject settings = sessionUtility.getConfigObject();
            JSONObject referEarnSettings = settings.getJSONObject("referEarnSettings");


            int referrer = 0;
            int referee = 0;
            String referrerString;

            // referrer is parsed from newSignup's referee value, and referee from
            // firstTransaction's referee value. getString also returns numbers as text, so 50 or
            // "50" both parse to 50; an empty string counts as 0, and an absent section leaves its
            // value at 0.
            if (referEarnSettings.has("newSignup")) {
                JSONObject newSignup = referEarnSettings.getJSONObject("newSignup");
                referrerString = newSignup.getString("referee");
                referrer = (referrerString.isEmpty()) ? 0 : Integer.parseInt(referrerString);
            }

            if (referEarnSettings.has("firstTransaction")) {
                JSONObject firstTransaction = referEarnSettings.getJSONObject("firstTransaction");
                String refereeString = firstTransaction.getString("referee");
                referee = (refereeString.isEmpty()) ? 0 : Integer.parseInt(refereeString);
            }

            // Only one variant is chosen: if both are positive, the combined message is used;
            // otherwise whichever one is positive is used, and with both at 0 no reward sentence
            // is added. For example, referrer 0 and referee 25 select the first-transaction
            // message with 25.
            if (referrer > 0 && referee > 0) {
                message.append(" ");
                message.append(appLevel.getFormattedLocalizedString(StringRes.referral_message, "referral_message", referrer, currencyName, referee, currencyName));
            } else if (referrer > 0) {
                message.append(" ");
                message.append(appLevel.getFormattedLocalizedString(StringRes.referral_message_signup, "referral_message_signup", referrer, currencyName));
            } else if (referee > 0) {
                message.append(" ");
                message.append(appLevel.getFormattedLocalizedString(StringRes.referral_message_first_transaction, "referral_message_first_transaction", referee, currencyName));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
            // The default link is the app's store page, built from the packageName string; a
            // non-empty referCodeDeepLink from the session replaces it.
            String appDownloadLink = "https://play.google.com/store/apps/details?id=" + getResources().getString(StringRes.packageName);

            if (sessionUtility.getString("referCodeDeepLink").length() > 0) {
                appDownloadLink = sessionUtility.getString("referCodeDeepLink");
            }

            message.append(" ").append(appLevel.getFormattedLocalizedString(StringRes.app_download_link, "app_download_link", appDownloadLink));

        // The whole message goes in EXTRA_TEXT of a plain-text ACTION_SEND, which is started
        // directly.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
        startActivity(sendIntent);
    }
}
