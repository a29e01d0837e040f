/*
 * Runs a two-step contact verification screen. The user enters an email address, or a phone number
 * with a country code when the launching intent carries an IS_MOBILE extra, requests a code, and
 * then submits it. Each network call runs in an AsyncTask inner class on the thread pool executor:
 * doInBackground returns a status string, and the post-execute handler switches on it to show a
 * toast, move the ViewFlipper to the code page, or save the verified value in the session and
 * finish. The tasks share the pdia dialog field and the enteredValue field, which sendCode sets
 * and the submit step reads. When mustVerify is set, both skip buttons are hidden and Back does
 * nothing.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyEmailActivity extends AppCompatActivity {

    private ApplicationLevel appLevel;

    private ViewFlipper viewFlipper;
    private EditText emailField, codeField;
    private TextInputLayout emailLayout, codeLayout;
    private TextView messageText;
    private SessionUtility session;
    /**
     * One dialog is shared by all four tasks. Each task creates it only when the field is null, so
     * the message set at creation sticks. Each result handler dismisses it and sets it back to
     * null, so the next task builds a new one with its own message.
     */
    private ProgressDialog pdia;
    /**
     * Holds the email, or the phone number with its country code prefixed. sendCode sets it on
     * every attempt, even when validation then rejects the value. The background requests and the
     * success handlers read it, and the success handlers store it in the session.
     */
    private String enteredValue;
    /**
     * Kept only so that a new OTP request can cancel the previous one before it starts.
     */
    private SendOtpTask sendOtpTask;

    /**
     * In phone mode this is always true. In email mode it comes from the session flag read in
     * onCreate.
     */
    private boolean mustVerify = false;

    /**
     * Set only by the presence of the IS_MOBILE extra. The extra's value is never read.
     */
    private boolean isMobile = false;

    private EditText phoneField;

    private CountryCodePicker countryCodePicker;

    @Override
    public void onBackPressed() {
        hideKeyboard();
        if(!mustVerify)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE blocks screenshots and hides the window content in the recents list, but
        // only while a sync is in progress at creation time.
        if (appLevel.isSyncInProgress()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(LayoutRes.activity_verify_email);
        EdgeToEdgeKt.enableEdgeToEdge(this, (FrameLayout)findViewById(IdRes.fl_main), false);

        viewFlipper = (ViewFlipper)findViewById(IdRes.verify_email_view_flipper);
        Button btnSkip = (Button)findViewById(IdRes.skip_button);
        Button btnSkip2 = (Button)findViewById(IdRes.skip_button2);
        Button btnSendCode = (Button)findViewById(IdRes.send_code_button);
        Button btnVerifyCode = (Button)findViewById(IdRes.verify_code_button);
        messageText = (TextView) findViewById(IdRes.text_label);
        TextView labelText = (TextView) findViewById(IdRes.label);
        TextView remarkText = (TextView) findViewById(IdRes.remark);

        codeField = (EditText)findViewById(IdRes.verification_code);
        emailField = (EditText)findViewById(IdRes.email_id);
        phoneField = (EditText)findViewById(IdRes.phone_number_edit);
        countryCodePicker = (CountryCodePicker)findViewById(IdRes.ccp);
        emailLayout = (TextInputLayout)findViewById(IdRes.input_layout_email);
        LinearLayout ll = (LinearLayout)findViewById(IdRes.phone_number_container);
        codeLayout = (TextInputLayout)findViewById(IdRes.input_layout_verify_code);

        emailField.setHint(appLevel.getLocalizedString(StringRes.enter_email_id, "enter_email_id"));
        phoneField.setHint(appLevel.getLocalizedString(StringRes.enter_phone_number, "enter_phone_number"));
        btnSkip.setText(appLevel.getLocalizedString(StringRes.skip, "skip"));
        btnSkip2.setText(appLevel.getLocalizedString(StringRes.skip, "skip"));
        btnSendCode.setText(appLevel.getLocalizedString(StringRes.send_code, "send_code"));
        btnVerifyCode.setText(appLevel.getLocalizedString(StringRes.submit, "submit"));

        // These watchers re-run validation after every edit, so the error under a field appears or
        // clears as the user types.
        emailField.addTextChangedListener(new InputValidationWatcher(emailField));
        codeField.addTextChangedListener(new InputValidationWatcher(codeField));

        session = SessionUtility.getInstance(this);

        if (getIntent().hasExtra("IS_MOBILE")) {
            isMobile = true;
        }

        if (isMobile) {
            mustVerify = true;
            labelText.setText(appLevel.getLocalizedString(StringRes.verify_phone_label, "verify_phone_label"));
            remarkText.setText(appLevel.getLocalizedString(StringRes.verify_phone_remark, "verify_phone_remark"));
            countryCodePicker.registerPhoneNumberTextView(phoneField);
            // The default country is applied before the saved phone is read, so the prefix check
            // below compares against that country's code.
            countryCodePicker.setDefaultCountryUsingNameCodeAndApply(AppUtils.getDefaultCountryCode(this, null));
            String phone = session.getString("phone");
            if (!phone.isEmpty()) {
                String code = countryCodePicker.getSelectedCountryCodeWithPlus();
                // For example, a saved "+911234567890" with "+91" selected fills the field with
                // "1234567890". A number with a different prefix is shown unchanged.
                if (phone.startsWith(code)) {
                    phone = phone.replace(code, "");
                }
                phoneField.setText(phone);
            }
            codeField.setHint(appLevel.getLocalizedString(StringRes.enter_otp_alert, "enter_otp_alert"));
            // Numeric input brings up a number keypad for the OTP. Email mode below switches the
            // same field back to plain text.
            codeField.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            emailField.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
        } else {
            labelText.setText(appLevel.getLocalizedString(StringRes.verify_email_label, "verify_email_label"));
            remarkText.setText(appLevel.getLocalizedString(StringRes.verify_email_remark, "verify_email_remark"));
            emailField.setText(session.getEmail());
            codeField.setHint(appLevel.getLocalizedString(StringRes.enter_verification_code, "enter_verification_code"));
            codeField.setInputType(InputType.TYPE_CLASS_TEXT);
            emailField.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            // Email verification is compulsory only when the session flag says so. A missing flag
            // falls back to whatever SessionUtility.getBoolean returns.
            mustVerify = session.getBoolean("userEmailVerifyCompulsory");
        }

        if (mustVerify) {
            //This condition will hide the skip button if verification is compulsory
            btnSkip.setVisibility(View.GONE);
            btnSkip2.setVisibility(View.GONE);
        }

        // Both skip buttons hide the keyboard and close the screen without saving anything.
        btnSkip.setOnClickListener(this::onFirstSkipClicked);

        btnSkip2.setOnClickListener(this::onSecondSkipClicked);

        btnSendCode.setOnClickListener(this::onSendCodeClicked);

        btnVerifyCode.setOnClickListener(this::onVerifyClicked);

    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void onFirstSkipClicked(View v) {
        hideKeyboard();
        finish();
    }

    private void onSecondSkipClicked(View v) {
        hideKeyboard();
        finish();
    }

    private void onSendCodeClicked(View v) {
        sendCode();
    }

    private void onVerifyClicked(View v) {
        // The code is passed as typed, without trimming. The watcher's empty-field error does not
        // stop this call.
        String code = codeField.getText().toString();
        verifyCode(code);
    }

    /**
     * In phone mode the only check is for empty text. The number is then prefixed with the
     * selected code, so "7700 900123" with "+44" becomes "+447700 900123"; requestOtp strips the
     * spaces later. In email mode, AppUtils.isValidEmail gates the request, and a rejection shows
     * the error under the field and focuses it.
     */
    private void sendCode() {
        if (isMobile) {
            enteredValue = phoneField.getText().toString();
            if (enteredValue.isEmpty()) {
                AppUtils.showAlert(VerifyEmailActivity.this, appLevel.getLocalizedString(R.string.error, "error"), appLevel.getLocalizedString(R.string.valid_phone_number_alert, "valid_phone_number_alert"));
                return;
            }
            enteredValue = countryCodePicker.getSelectedCountryCodeWithPlus()+enteredValue;
            // Cancelling the earlier task means only the latest request drives the UI. A cancelled
            // AsyncTask gets onCancelled instead of onPostExecute, so its result handler never
            // runs.
            if(sendOtpTask !=null){
                sendOtpTask.cancel(true);
            }
            sendOtpTask = new SendOtpTask();
            sendOtpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, enteredValue);
        } else {
            enteredValue = emailField.getText().toString();

            if (!AppUtils.isValidEmail(enteredValue)) {
                emailLayout.setError(appLevel.getLocalizedString(StringRes.valid_email_id_alert, "valid_email_id_alert"));
                requestFocus(emailField);
                return;
            }
            // No handle is kept for the email task, so each tap starts an independent request.
            new SendEmailVerifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reads emailField in both modes and picks only the error text by mode. Text that is empty
     * after trimming sets the error, requests focus and returns false. Otherwise the error is
     * cleared and its space removed. The watcher ignores the return value.
     */
    private boolean validateContactField() {
        if (emailField.getText().toString().trim().isEmpty()) {
            if (isMobile) {
                emailLayout.setError(appLevel.getLocalizedString(StringRes.valid_phone_number_alert, "valid_phone_number_alert"));
            } else {
                emailLayout.setError(appLevel.getLocalizedString(StringRes.valid_email_id_alert, "valid_email_id_alert"));
            }
            requestFocus(emailField);
            return false;
        } else {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same pattern for the code field. An empty or whitespace-only code shows the mode-specific
     * prompt, and anything else clears the error and its space.
     */
    private boolean validateCodeField() {
        if (codeField.getText().toString().trim().isEmpty()) {
            if (isMobile) {
                codeLayout.setError(appLevel.getLocalizedString(StringRes.enter_otp_alert, "enter_otp_alert"));
            } else {
                codeLayout.setError(appLevel.getLocalizedString(StringRes.please_enter_verification_code, "please_enter_verification_code"));
            }
            requestFocus(codeField);
            return false;
        } else {
            codeLayout.setError(null);
            codeLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Phone mode passes the stored full number first and the code second, and UpdatePhoneTask
     * reads them in that order. Email mode sends only the code.
     */
    private void verifyCode(String code) {
        if (isMobile) {
            new UpdatePhoneTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, enteredValue, code);
            return;
        }
        new VerifyEmailCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
    }

    private class SendEmailVerifyTask extends AsyncTask<Object, String, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            return requestEmailVerification();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (pdia == null) {
                pdia = new ProgressDialog(VerifyEmailActivity.this);
                pdia.setCancelable(false);
                pdia.setCanceledOnTouchOutside(false);
                pdia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdia.setMessage(appLevel.getLocalizedString(StringRes.sending_verification_code, "sending_verification_code"));
            }
            if (!pdia.isShowing())
                pdia.show();
        }

        @Override
        protected void onPostExecute(Object data) {
            String result = (String) data;
            handleEmailResult(result);
        }

        /**
         * Maps the outcome to a status string. No network gives "no_internet". A 200 whose trimmed
         * body equals the auth-mismatch text returns that text, and any other 200 gives "true". A
         * 409 gives "409", and every other status gives "false". If the post throws, the default
         * response built before the try stays in place and its status decides the result.
         */
        private String requestEmailVerification(){
            if (!AppUtils.isNetworkAvailable(VerifyEmailActivity.this)) {
                return "no_internet";
            }
            String result = "false";
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("email", enteredValue);
            // pubId is added to the request only when the session holds a non-empty value.
            if(session.getPubId().length()>0) {
                param.put("pubId", session.getPubId());
            }
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            try {
                response = ApiClient.post( "/users/emailVerify/sendEmail",param);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {

                String res = response.getBody();
                if (res.trim().equals("Auth token do not match")) {
                    result = res;
                } else {
                    result = "true";
                }

            }else if (response.getStatusCode() == 409) {
                result = "409";
            }else{
                result ="false";
            }

            return result;
        }

        private void handleEmailResult(String result) {
            super.onPostExecute(result);
            // Nulling the field after dismissing lets the next task build a fresh dialog with its
            // own message.
            if (pdia != null && pdia.isShowing()) {
                pdia.dismiss();
                pdia = null;
            }


            switch (result) {
                case "true":
                    Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.code_sent, "code_sent"), Toast.LENGTH_SHORT).show();
                    String text;
                    if (isMobile) {
                        text = appLevel.getFormattedLocalizedString(StringRes.otp_sent_on, "otp_sent_on", enteredValue);
                    } else {
                        String codeSVText = appLevel.getLocalizedString(StringRes.code_sent_on_email_label, "code_sent_on_email_label");
                        String msg = appLevel.getLocalizedString(StringRes.check_spam_folder_label, "check_spam_folder_label");
                        // The address is shown in bold after the localized label, followed by the
                        // spam-folder hint in italics; Html.fromHtml renders this markup.
                        text = "<p>"+codeSVText+"<b>" + enteredValue + "</b>.</p><p><i>"+msg+"</i></p>";
                    }
                    messageText.setText(Html.fromHtml(text));
                    // Success moves the flipper to the page where the code is entered.
                    viewFlipper.showNext();
                    break;

                case "409":
                    Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.email_already_exists_alert, "email_already_exists_alert"), Toast.LENGTH_SHORT).show();
                    break;

                case "no_internet":
                    Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    break;

                case "Auth token do not match":
                    // On an auth-token mismatch, the task marks itself cancelled, hands off to
                    // AppUtils.handleAuthTokenMismatch, and closes the screen.
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(VerifyEmailActivity.this);
                    finish();
                    break;

                case "false":
                default:
                    Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    private class VerifyEmailCodeTask extends AsyncTask<Object, String, Object> {

        private String errorMessage = "";

        @Override
        protected Object doInBackground(Object... params) {
            return checkCode(((String)params[0]));
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (pdia == null) {
                pdia = new ProgressDialog(VerifyEmailActivity.this);
                pdia.setCancelable(false);
                pdia.setCanceledOnTouchOutside(false);
                pdia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdia.setMessage(appLevel.getLocalizedString(StringRes.verifying_your_email, "verifying_your_email"));
            }
            if (!pdia.isShowing())
                pdia.show();
        }

        @Override
        protected void onPostExecute(Object data) {
            String result = (String) data;
            handleCodeResult(result);
        }

        /**
         * The auth-mismatch text is checked before parsing, because that plain-text body is not
         * JSON. On a 200, a body such as {"response":false,"message":"Code expired"} gives "ERROR"
         * with that message, while a body with no response key counts as true through the
         * optBoolean default. A 409 gives "409", a 500 gives "ERROR" with the server message or a
         * fallback, and any other status gives "false". A body that fails to parse leaves the
         * result as "", which the handler shows as the generic error.
         */
        private String checkCode(String code) {

            String result = "";
            if (AppUtils.isNetworkAvailable(VerifyEmailActivity.this)) {
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("code", code);
                // The device id is sent with the code on each verification request.
                param.put("deviceId", AppUtils.getDeviceId(VerifyEmailActivity.this));
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                try {
                    response = ApiClient.post( "/users/emailVerify/verifyCode",param);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200 && response.getBody().trim().equals("Auth token do not match")) {
                    return response.getBody();
                }
                try {
                    JSONObject json = new JSONObject(response.getBody());
                    if (response.getStatusCode() == 200) {

                        result = json.optBoolean("response",true)?"true":
                                "ERROR";
                        if (result.equals("ERROR")) {
                            errorMessage = json.optString("message",appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"));
                        }
                    } else if (response.getStatusCode() == 409) {
                        result = "409";
                    } else if (response.getStatusCode() == 500) {
                        result = "ERROR";
                        errorMessage = json.optString("message",appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"));
                    } else {
                        result ="false";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = "no_internet";
            }
            return result;

        }

        private void handleCodeResult(String result) {
            super.onPostExecute(result);
            if (pdia != null && pdia.isShowing()) {
                pdia.dismiss();
                pdia = null;
            }

            if (result.equals("Auth token do not match")) {
                cancel(true);
                AppUtils.handleAuthTokenMismatch(VerifyEmailActivity.this);
                finish();
            } else if (result.equals("409")) {
                Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.email_already_exists_alert, "email_already_exists_alert"), Toast.LENGTH_SHORT).show();
            } else if (result.equals("ERROR")) {
                Toast.makeText(VerifyEmailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            } else if (result.equals("true") && enteredValue != null && !enteredValue.isEmpty()) {
                hideKeyboard();
                session.putBoolean("emailVerified", true);
                session.setEmail(enteredValue);
                Toast.makeText(VerifyEmailActivity.this,appLevel.getLocalizedString(StringRes.email_verified_successfully, "email_verified_successfully"), Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("no_internet")) {
                Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }

        }
    }

    private class SendOtpTask extends AsyncTask<String, String, String> {

        private String errorMessage;
        @Override
        protected String doInBackground(String... params) {
            return requestOtp(params);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (pdia == null) {
                pdia = new ProgressDialog(VerifyEmailActivity.this);
                pdia.setCancelable(false);
                pdia.setCanceledOnTouchOutside(false);
                pdia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdia.setMessage(appLevel.getLocalizedString(StringRes.sending_verification_code, "sending_verification_code"));
            }
            if (!pdia.isShowing())
                pdia.show();
        }

        @Override
        protected void onPostExecute(String data) {
            String result = (String) data;
            handleOtpResult(result);
        }

        /**
         * Spaces are stripped before sending, so "+44 7700 900123" becomes "+447700900123". Any
         * non-200 status leaves "false". On a 200, a true response flag gives "true", and a false
         * or missing flag gives "123" with the server message or the fallback. A body that fails
         * to parse gives "false".
         */
        private String requestOtp(String... params){
            if (!AppUtils.isNetworkAvailable(VerifyEmailActivity.this)) {
                return "no_internet";
            }
            String result = "false";
            JSONObject json = null;
            HashMap<String, Object> sendParams = new HashMap<String, Object>();
            sendParams.put("phone", params[0].replaceAll(" ",""));
            sendParams.put("token", "YOUR_API_TOKEN");
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            try {
                response = ApiClient.post( "v2/signup/mobile/sendotp",sendParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    json = new JSONObject(response.getBody());
                    JSONObject obj = new JSONObject(json.toString());

                    boolean resp = obj.optBoolean("response");
                    if (resp) {
                        result = "true";
                    } else {
                        errorMessage = json.optString("message",appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"));
                        result = "123";
                    }
                } catch (JSONException e) {
                    result = "false";
                    e.printStackTrace();
                }

            }
            return result;
        }

        private void handleOtpResult(String result) {
            if (pdia != null && pdia.isShowing()) {
                pdia.dismiss();
                pdia = null;
            }


            switch (result) {
                case "true":
                    Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.code_sent, "code_sent"), Toast.LENGTH_SHORT).show();
                    String text = appLevel.getFormattedLocalizedString(StringRes.otp_sent_on, "otp_sent_on", enteredValue);
                    // Phone mode shows the formatted message as plain text, not HTML.
                    messageText.setText(text);
                    viewFlipper.showNext();
                    break;

                case "no_internet":
                    Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    break;

                case "Auth token do not match":
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(VerifyEmailActivity.this);
                    finish();
                    break;

                case "123":
                    Toast.makeText(VerifyEmailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;

                case "false":
                default:
                    Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    /**
     * Submits the phone number and OTP together in a profile update. A 200 marks the phone
     * verified locally, and a 403 is reported as an invalid OTP.
     */
    private class UpdatePhoneTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return updatePhone(params);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (pdia == null) {
                pdia = new ProgressDialog(VerifyEmailActivity.this);
                pdia.setCancelable(false);
                pdia.setCanceledOnTouchOutside(false);
                pdia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdia.setMessage(appLevel.getLocalizedString(StringRes.verifying_your_phone, "verifying_your_phone"));
            }
            if (!pdia.isShowing())
                pdia.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pdia != null && pdia.isShowing()) {
                pdia.dismiss();
                pdia = null;
            }
            if (result.equals("true")) {
                hideKeyboard();
                session.putBoolean("phoneVerified", true);
                // The stored phone keeps its country-code prefix. That is why onCreate strips the
                // selected code before filling the field.
                session.putString("phone", enteredValue);
                Toast.makeText(VerifyEmailActivity.this,appLevel.getLocalizedString(StringRes.phone_verified_successfully, "phone_verified_successfully"), Toast.LENGTH_LONG).show();
                finish();
            } else if (result.equals("invalid_otp")) {
                Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.invalid_otp, "invalid_otp"), Toast.LENGTH_LONG).show();
            } else if (result.equals("no_internet")) {
                Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(VerifyEmailActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        private String updatePhone(String[] params) {
            String result = "false";
            if (AppUtils.isNetworkAvailable(VerifyEmailActivity.this)) {
                Map<String, Object> options = new HashMap<String, Object>();
                JSONObject orderJSON = new JSONObject();
                try {
                    // the server checks the typed code and marks the phone verified itself
                    orderJSON.put("otp", params[1]);
                    orderJSON.put("phone", params[0]);
                    options.put("userData", orderJSON.toString());
                    // The user id from ApplicationLevel forms the request path. Any exception,
                    // whether from building the JSON or from the post, leaves the result as
                    // "false".
                    ApiResponse response = ApiClient.post( "/users/" + appLevel.getUserId() + "/profile",options);
                    if (response.getStatusCode() == 200) {
                        result = "true";
                    } else if (response.getStatusCode() == 403) {
                        result = "invalid_otp";
                    } else {
                        result = "false";
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else {
                result = "no_internet";
            }
            return result;
        }
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * One watcher class serves both fields. It chooses the validator by the watched view's id and
     * acts only after the text has changed.
     */
    private class InputValidationWatcher implements TextWatcher {

        private final View view;

        private InputValidationWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void afterTextChanged(Editable editable) {
            if (view.getId() == IdRes.email_id) {
                validateContactField();
            } else if (view.getId() == IdRes.verification_code) {
                validateCodeField();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated here. Returning true still lets the menu be displayed, and it
        // shows as empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Only the reference is dropped here. Any open dialog was already dismissed in onPause.
        pdia = null;
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed but the reference is kept. A task started after resuming
        // therefore finds a non-null pdia and shows that same dialog again with its original
        // message. The result handler of a task still running finds it not showing, so it does not
        // null the field.
        if (pdia != null) {
            pdia.dismiss();
        }
    }
}
