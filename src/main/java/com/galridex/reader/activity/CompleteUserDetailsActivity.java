/*
 * Collects the remaining profile details for an account whose email is already held in the
 * session: name, password, an optional referral code, a phone number with country code, and extra
 * fields built at runtime from the profile config's userProfileFields entries flagged
 * isPartOfSignup. Each extra field's input view is tagged with its key so that submitForm can find
 * it again and copy its value into the shared userData object. When phone verification is enabled,
 * submitting first opens an OTP sheet and sends a code, and the sheet's onSubmit callback
 * resubmits with the typed code. The final step fetches IP info, posts userData to the user's
 * profile endpoint, reloads the profile into the session and opens the home screen. Image fields
 * upload as soon as they are picked, and the server's file name is kept until submission.
 */
package com.galridex.reader.activity;

import AppResources.StringRes;
import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.IntegerRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import imageoptions.ImageOptions;
import api.ApiClient;
import api.ApiResponse;
import navigation.TabType;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.OtpBottomSheet;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.retrofit.ErrorDetails;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CategoryRepository;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the OTP sheet's listener: the sheet calls onSubmit with the typed code and onResend to
 * request a new one, and both calls lead back into submitForm.
 */
public class CompleteUserDetailsActivity extends AppCompatActivity implements OtpBottomSheet.OtpListener {

    private EditText nameEdt, passwordEdt, phoneEdt, referralCodeEdt;
    private LinearLayout dynamicFieldsContainer;
    /**
     * Filled by submitForm and then SignUpTask on each attempt and never reset, so a key written
     * on an earlier attempt keeps its value unless a later attempt writes the same key again.
     */
    private JSONObject userData = new JSONObject();
    /**
     * Shared by showProgress, SignUpTask and the upload task; only the upload task sets it back to
     * null after dismissing it.
     */
    public ProgressDialog progressDialog;
    private TextInputLayout passwordLayout, nameLayout;
    /**
     * Set only when fetchUserData succeeds; SignUpTask sends it as ipInfo when it is non-null.
     */
    private JSONObject userInfo = null;
    private SessionUtility session; // session utility

    ApplicationLevel appLevel;
    String privacyUrl = "";
    String termsUrl = "";
    /**
     * hasSignupFields is true if any config entry is flagged isPartOfSignup, phone and fname
     * included; phoneRequired is true when one of those entries has the key phone.
     */
    private boolean hasSignupFields = false, phoneRequired = false, restrictPhoneLength = false;
    private CountryCodePicker countryCodePicker;
    String phoneDisplayName = "";
    /**
     * Code typed into the OTP sheet; submitForm sends it only when called with
     * otpVerifiedOrNotRequired set to true.
     */
    private String otp;
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    private RequestManager glideRequests;
    /**
     * Field key and preview image of the upload in progress, set by pickImage and read after the
     * picker returns; a later pick overwrites both, so only one upload is tracked at a time.
     */
    private String pendingUploadField;
    private ImageView pendingUploadImage;
    /**
     * Maps each file field key to the file name the server returned for it; submitForm sends that
     * name in place of the local path.
     */
    private HashMap uploadedFileNames = new HashMap<String, String>();
    private OtpSendTask otpTask;
    private OtpBottomSheet otpFragment;
    /**
     * Set by onResend so that the next OtpSendTask result hides the resend button on the new
     * sheet, then cleared.
     */
    boolean otpDismissed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_user_sign_up);
        EdgeToEdgeKt.enableEdgeToEdge(
                this, (ScrollView) this.findViewById(IdRes.scrollView), false);
        appLevel = ApplicationLevel.getInstance();

        this.session = SessionUtility.getInstance(getApplicationContext());
        this.glideRequests = Glide.with(this);

        this.passwordEdt = (EditText) this.findViewById(IdRes.signup_password);
        this.nameEdt = (EditText) this.findViewById(IdRes.fname);

        dynamicFieldsContainer = findViewById(IdRes.inner_container);
        LinearLayout phoneNumberContainer = findViewById(IdRes.phone_number_container);

        this.phoneEdt = (EditText) this.findViewById(IdRes.phone_number_edt);
        this.countryCodePicker = (CountryCodePicker) this.findViewById(IdRes.ccp);

        TextView termsOfUse = (TextView) this.findViewById(IdRes.terms_of_use);
        Button submitButton = (Button) this.findViewById(IdRes.signup_button);
        CheckBox marketingConsent = (CheckBox) this.findViewById(IdRes.marketing_consent);

        submitButton.setText(appLevel.getLocalizedString(StringRes.submit, "submit"));
        passwordEdt.setHint(appLevel.getLocalizedString(StringRes.choose_password, "choose_password"));

        // The email is not typed here; submitForm takes it from the session, so the email input
        // and the already-user controls are hidden.
        this.findViewById(IdRes.already_user_button).setVisibility(View.GONE);
        this.findViewById(IdRes.divider).setVisibility(View.GONE);
        this.findViewById(IdRes.input_layout_signup_email).setVisibility(View.GONE);
        TextView headerTextView = (TextView) this.findViewById(IdRes.header);
        headerTextView.setText(appLevel.getLocalizedString(StringRes.signup_complete_details, "signup_complete_details"));

        LinearLayout referralLayout = (LinearLayout) findViewById(IdRes.referral_code_layout);
        CheckBox referralCheckBox = (CheckBox) findViewById(IdRes.referral_checkbox);
        this.referralCodeEdt = (EditText) this.findViewById(IdRes.referral_code);

        this.nameLayout = (TextInputLayout) findViewById(IdRes.input_layout_fname);
        this.passwordLayout = (TextInputLayout) this.findViewById(IdRes.input_layout_signup_password);

        marketingConsent.setText(session.getMarketingConsentText());

        // Both fields get a watcher, but afterTextChanged only acts for the password field,
        // re-running validatePassword on every edit.
        passwordEdt.addTextChangedListener(new FieldTextWatcher(passwordEdt));
        nameEdt.addTextChangedListener(new FieldTextWatcher(nameEdt));

        nameEdt.setText(session.getString("fname"));

        // Phones are limited to 10 characters only when the packageName string resource contains
        // this marker; submitForm then also requires exactly 10.
        if (getResources().getString(StringRes.packageName).contains("sampleinstitute")) {
            restrictPhoneLength = true;
        }

        // With termsofuse set to url, both links come from config; otherwise both pages are built
        // from the app's base URL with a mobile flag.
        if (session.getConfigString("termsofuse").equalsIgnoreCase("url")) {
            termsUrl = session.getConfigString("termsofuseURL");
            privacyUrl = session.getConfigString("privacypolicyURL");
        } else {
            termsUrl = "https://" + appLevel.getBaseUrl() + "/termsofuse?mobile";
            privacyUrl = "https://" + appLevel.getBaseUrl() + "/privacypolicy?mobile";
        }

        // The span offsets below are tied to this exact sentence: "Terms of use" starts at offset
        // 32 and "Privacy Policy" runs from 49 to 63, the end of the string, so changing the
        // wording means recounting all six ranges.
        SpannableString spanText = new SpannableString("By clicking Sign Up, I agree to Terms of use and Privacy Policy");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent webView = new Intent(CompleteUserDetailsActivity.this, WebviewActivity.class);
                webView.putExtra("TITLE", CompleteUserDetailsActivity.this.getString(StringRes.termsofuse));
                webView.putExtra("URL", termsUrl);
                startActivity(webView);
            }
        };

        ClickableSpan secondSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent webView = new Intent(CompleteUserDetailsActivity.this, WebviewActivity.class);
                webView.putExtra("TITLE", CompleteUserDetailsActivity.this.getString(StringRes.privacypolicy));
                webView.putExtra("URL", privacyUrl);
                startActivity(webView);
            }
        };

        spanText.setSpan(clickableSpan, 32, 45, 0);
        spanText.setSpan(secondSpan, 49, 63, 0);

        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.galridex_blue)), 32, 45, 0);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.galridex_blue)), 49, 63, 0);

        spanText.setSpan(new UnderlineSpan(), 32, 45, 0);
        spanText.setSpan(new UnderlineSpan(), 49, 63, 0);

        // LinkMovementMethod is what makes the clickable spans respond to taps; without it the
        // text would show the colour and underline but do nothing.
        if (termsOfUse != null) {
            termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
            termsOfUse.setText(spanText, TextView.BufferType.SPANNABLE);
            termsOfUse.setSelected(true);
        }

        // The referral code box appears only while its checkbox is ticked, but SignUpTask reads
        // the box's text whether or not it is visible.
        if (session.isReferralEnabled()) {
            referralLayout.setVisibility(View.VISIBLE);
            referralCheckBox.setOnClickListener(this::onReferralCheckChanged);
        } else {
            referralLayout.setVisibility(View.GONE);
        }

        // A JSONException from any entry stops building the remaining fields; it is only logged,
        // so the screen still shows whatever was built before it.
        try {
            JSONObject userConfig = session.getUserProfileConfig();

            if (userConfig.has("userProfileFields")) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                JSONArray userProfileFields = userConfig.getJSONArray("userProfileFields");

                // One params object is shared by every list container: width from the integer
                // resource in dp, height 40 dp. The margins below are raw pixels, since setMargins
                // does not convert.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(CompleteUserDetailsActivity.this,
                        getResources().getInteger(IntegerRes.login_screen_editbox_width)),
                        AppUtils.dpToPx(CompleteUserDetailsActivity.this, 40));

                layoutParams.setMargins(0, 25, 0, 0);

                for (byte b = 0; b < userProfileFields.length(); b += 1) {
                    JSONObject currentField = userProfileFields.getJSONObject(b);

                    // Only flagged entries are rendered, and submitForm applies the same filter
                    // and skips, so both loops see the same fields.
                    if (currentField.optBoolean("isPartOfSignup", false)) {
                        hasSignupFields = true;

                        String key = currentField.getString("key");

                        // Phone uses the fixed phone container and country picker instead of a
                        // generated view; only its display name is kept, for use as the hint.
                        if (key.equalsIgnoreCase("phone")) {
                            phoneRequired = true;
                            phoneDisplayName = currentField.getString("displayName");
                            continue;
                        }

                        // The name already has a fixed input, so no dynamic view is made for it.
                        if (key.equalsIgnoreCase("fname"))
                            continue;

                        if (currentField.has("type") && currentField.getString("type").equalsIgnoreCase("list")) {
                            LinearLayout dynamicListContainer = (LinearLayout) inflater.inflate(LayoutRes.dynamic_spinner, null);
                            dynamicListContainer.setLayoutParams(layoutParams);
                            Spinner spinner = (Spinner) dynamicListContainer.findViewById(IdRes.list_spinner);
                            spinner.setTag(key);
                            // The list options come from parseOptions, given the display name and
                            // listValues; submitForm treats a selection whose text equals the
                            // display name as nothing chosen.
                            List<String> itemList = (List) AppUtils.parseOptions(currentField.getString("displayName"), currentField.getJSONArray("listValues"));
                            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, itemList);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);
                            dynamicFieldsContainer.addView(dynamicListContainer);
                            continue;
                        }

                        // Each radio button gets a generated id so the RadioGroup can track which
                        // one is checked; submitForm looks the checked button up by that id.
                        if (currentField.has("type") && currentField.getString("type").equalsIgnoreCase("radio")) {
                            LinearLayout radioContainer = (LinearLayout) inflater.inflate(LayoutRes.dynamic_radio_button_container, null);

                            LinearLayout.LayoutParams radioLayoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(CompleteUserDetailsActivity.this,
                                    getResources().getInteger(IntegerRes.login_screen_editbox_width)), LinearLayout.LayoutParams.WRAP_CONTENT);

                            radioLayoutParams.setMargins(10, 25, 0, 0);
                            radioContainer.setLayoutParams(radioLayoutParams);
                            TextView radioLabel = (TextView) radioContainer.findViewById(IdRes.radio_button_label);
                            radioLabel.setText(currentField.getString("displayName"));

                            RadioGroup radioGroup = (RadioGroup) radioContainer.findViewById(IdRes.radio_group);
                            radioGroup.setTag(key);

                            JSONArray listValues = currentField.getJSONArray("listValues");

                            for (int index = 0; index < listValues.length(); index++) {
                                RadioButton button = new RadioButton(this);
                                button.setId(View.generateViewId());
                                button.setText(listValues.getString(index));
                                radioGroup.addView(button);
                            }

                            dynamicFieldsContainer.addView(radioContainer);
                            continue;
                        }

                        // File fields show a read-only looking text box plus an upload button; the
                        // text box carries the key tag, and a successful upload writes the local
                        // file name into it, which submitForm treats as filled.
                        if (currentField.has("type") && currentField.getString("type").equalsIgnoreCase("file")) {
                            LinearLayout uploadContainer = (LinearLayout) inflater.inflate(LayoutRes.dynamic_file_upload_container, null);

                            LinearLayout.LayoutParams uploadLayoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(CompleteUserDetailsActivity.this,
                                    getResources().getInteger(IntegerRes.login_screen_editbox_width)), LinearLayout.LayoutParams.WRAP_CONTENT);

                            uploadLayoutParams.setMargins(0, 25, 0, 20);
                            uploadContainer.setLayoutParams(uploadLayoutParams);

                            ImageView imageView = (ImageView) uploadContainer.findViewById(IdRes.img_file);
                            EditText uploadEditText = (EditText) uploadContainer.findViewById(IdRes.upload_button_label);
                            Button uploadButton = (Button) uploadContainer.findViewById(IdRes.dynamic_upload_button);

                            uploadEditText.setHint(currentField.getString("displayName"));
                            uploadEditText.setTag(key);
                            uploadButton.setText(appLevel.getLocalizedString(StringRes.upload, "upload"));
                            // The lambda captures this field's key and preview image, so each
                            // upload button feeds its own field through pickImage.
                            uploadButton.setOnClickListener((view) -> onUploadClick(key, imageView, view));

                            dynamicFieldsContainer.addView(uploadContainer);
                            continue;
                        }

                        // Any other type, or no type, becomes a plain text box; the tag goes on
                        // the inner EditText, which findViewWithTag on the container still finds
                        // because it searches descendants.
                        View dynamicEditTextLayout = inflater.inflate(LayoutRes.dynamic_edit_text, null);
                        EditText dynamicEditText = dynamicEditTextLayout.findViewById(IdRes.edit_text_view);

                        dynamicEditText.setHint(currentField.getString("displayName"));
                        dynamicEditText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        dynamicEditText.setTag(key);

                        if (currentField.optString("type").equalsIgnoreCase("number"))
                            dynamicEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        else
                            dynamicEditText.setInputType(InputType.TYPE_CLASS_TEXT);

                        // A date field gets text input from the branch above but is made
                        // non-focusable, so a tap opens the date picker instead of the keyboard
                        // and the text is only set by the picker.
                        if (currentField.optString("type").equalsIgnoreCase("date")) {
                            dynamicEditText.setFocusable(false);
                            dynamicEditText.setOnClickListener((view) -> showDatePicker(dynamicEditText, view));
                        }

                        dynamicFieldsContainer.addView(dynamicEditTextLayout);
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Registering the phone box lets the picker work with the typed number; the default
        // country comes from AppUtils before any saved phone is split.
        if (phoneRequired) {
            countryCodePicker.registerPhoneNumberTextView(this.phoneEdt);
            countryCodePicker.setDefaultCountryUsingNameCodeAndApply(AppUtils.getDefaultCountryCode(this));

            String phone = session.getString("phone");

            // A saved phone that begins with the selected code has the code removed, so with code
            // "+1" a stored "+1" followed by digits shows just the digits; otherwise the stored
            // text is shown unchanged.
            if (!phone.isEmpty()) {
                String selectedCodeWithPlus = countryCodePicker.getSelectedCountryCodeWithPlus();

                if (phone.startsWith(selectedCodeWithPlus)) {
                    phone = phone.replace(selectedCodeWithPlus, "");
                    phoneEdt.setText(phone);
                } else {
                    phoneEdt.setText(phone);
                }
            } else {
                this.phoneEdt.setHint(phoneDisplayName);
            }

            phoneNumberContainer.setVisibility(View.VISIBLE);

            if (restrictPhoneLength) {
                limitPhoneLength();
            }
        } else {
            phoneNumberContainer.setVisibility(View.GONE);
        }

        submitButton.setOnClickListener((view) -> onSubmitClick(view));
    }

    /**
     * Shows or hides the referral code box to match the checkbox state.
     */
    private void onReferralCheckChanged(View view) {
        if (((CheckBox) view).isChecked()) {
            this.referralCodeEdt.setVisibility(View.VISIBLE);
        } else {
            this.referralCodeEdt.setVisibility(View.GONE);
        }
    }

    /**
     * The clicked view is not used; the key and image captured in onCreate decide which field the
     * picked file belongs to.
     */
    private void onUploadClick(String key, ImageView imageView, View view) {
        pickImage(key, imageView);
    }

    /**
     * Opens a picker starting at today's date and writes the choice back as year-month-day with
     * two-digit month and day.
     */
    private void showDatePicker(EditText editText, View view) {
        Calendar calendar = Calendar.getInstance();

        pickerYear = calendar.get(Calendar.YEAR);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(this, (view1, year, month, day) -> {
            // DatePickerDialog reports months from 0, so 1 is added: month index 2 with day 5 in
            // year Y becomes "Y-03-05".
            month += 1;
            String monthText = (month < 10) ? "0" + month : "" + month;
            String dayText = (day < 10) ? "0" + day : "" + day;
            editText.setText(year + "-" + monthText + "-" + dayText);
        }, pickerYear, pickerMonth, pickerDay);

        picker.show();
    }

    /**
     * A button press is an origin touchpoint with no OTP yet, so submitForm may start the OTP
     * flow.
     */
    private void onSubmitClick(View view) {
        submitForm(true, false);
    }

    /**
     * Records which field the next picked image belongs to, then opens the image picker only if
     * the storage permission is already held; otherwise it requests the permission with request
     * code 1 and returns without opening the picker.
     */
    private void pickImage(String key, ImageView imageView) {
        pendingUploadField = key;
        pendingUploadImage = imageView;

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // From API 33 the media read permission is checked instead of external storage write.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }

        if (!AppUtils.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.PICK");
            // Uses request code 0; onActivityResult does not check the code, only that the result
            // is RESULT_OK.
            startActivityForResult(Intent.createChooser(intent, appLevel.getLocalizedString(StringRes.select_image, "select_image")), 0);
        }
    }

    /**
     * Creates the dialog only once and applies the message only at creation, so a dialog that is
     * kept across calls keeps its first message; the upload task nulls it so that the next call
     * builds a fresh one.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(message);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Fails on empty or whitespace-only names, shows the error on the layout and focuses the box;
     * on success it clears and disables the error.
     */
    private boolean validateName() {
        if (nameEdt.getText().toString().trim().isEmpty()) {
            nameLayout.setError(appLevel.getLocalizedString(StringRes.valid_name_alert, "valid_name_alert"));
            requestFocus(nameEdt);
            return false;
        }

        nameLayout.setError((CharSequence) null);
        nameLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Checks in order: empty, then strong-password rules when the session requires them, then a
     * minimum of 6 characters, so a short password that fails the strength rule shows the strength
     * message first.
     */
    private boolean validatePassword() {
        String password = passwordEdt.getText().toString().trim();

        if (password.isEmpty()) {
            passwordLayout.setError(appLevel.getLocalizedString(StringRes.please_enter_password, "please_enter_password"));
            requestFocus(passwordEdt);
            return false;
        }

        if (session.isStrongPasswordRequired() && !AppUtils.isValidPassword(password)) {
            passwordLayout.setError(appLevel.getLocalizedString(StringRes.error_password_character, "error_password_character"));
            requestFocus(passwordEdt);
            return false;
        }

        if (password.length() < 6) {
            passwordLayout.setError(appLevel.getLocalizedString(StringRes.error_password_length, "error_password_length"));
            requestFocus(passwordEdt);
            return false;
        }

        passwordLayout.setError((CharSequence) null);
        passwordLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Cancels any OTP send still running and closes an open sheet before showing it again, so only
     * one sheet and one send are active at a time.
     */
    private void startOtpFlow(String phone, String token) {
        if (otpTask != null)
            otpTask.cancel(true);

        if (otpFragment == null) {
            otpFragment = new OtpBottomSheet();
        } else {
            if (otpFragment.isAdded())
                otpFragment.dismiss();
        }

        otpFragment.setListener(this);
        otpFragment.setCancelable(false);
        otpFragment.show(getSupportFragmentManager(), otpFragment.getTag());

        // The task is given the full phone with country code and the session email, but
        // OtpSendTask only reads the phone.
        otpTask = this.new OtpSendTask();
        otpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone, token);
    }

    /**
     * Keeps the keyboard visible when focus moves to an invalid field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Closes the current sheet and drops it, so the resubmit below builds a new one; otpDismissed
     * makes that new send hide the resend button when it finishes.
     */
    @Override
    public void onResend() {
        if (otpFragment != null) {
            otpFragment.getDialog().dismiss();
            otpFragment = null;
        }

        otpDismissed = true;
        submitForm(true, false);
    }

    /**
     * Replaces any existing input filters on the phone box with a single 10-character limit.
     */
    public void limitPhoneLength() {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(10);
        this.phoneEdt.setFilters(filterArray);
    }

    /**
     * originTouchpoint is true for button presses and resends, letting the OTP flow start;
     * otpVerifiedOrNotRequired is true only when called from onSubmit with a typed code, and
     * decides whether otp is sent.
     */
    private void submitForm(boolean originTouchpoint, boolean otpVerifiedOrNotRequired) {

        // Short-circuits: the password is only checked once the name passes, so just one field
        // shows an error at a time.
        if (!validateName() || !validatePassword()) {
            return;
        }

        if (phoneRequired) {
            String phone = phoneEdt.getText().toString();

            if (phone.isEmpty()) {
                Toast.makeText(this, appLevel.getLocalizedString(StringRes.valid_phone_number_alert, "valid_phone_number_alert"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (restrictPhoneLength && phoneEdt.getText().length() != 10) {
                Toast.makeText(this, appLevel.getLocalizedString(StringRes.valid_10_digit_phone_number_alert, "valid_10_digit_phone_number_alert"), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        final String userName = this.session.getEmail();
        final String password = this.passwordEdt.getText().toString();
        final String fName = nameEdt.getText().toString();

        //  storing the user values in the data object
        if (this.hasSignupFields) {
            try {
                JSONArray userProfileFields = this.session.getUserProfileConfig().getJSONArray("userProfileFields");

                // Each missing required field appends ", " and its display name; the leading comma
                // is cut before showing.
                String requiredFields = "";

                for (byte b = 0; b < userProfileFields.length(); b++) {
                    JSONObject currentField = userProfileFields.getJSONObject(b);

                    if (!currentField.optBoolean("isPartOfSignup", false))
                        continue;

                    String key = currentField.getString("key");
                    boolean isRequired = currentField.optBoolean("isRequired", false);

                    if (key.equalsIgnoreCase("fname"))
                        continue;

                    // With code "+1" and typed text "55 01", rawPhone is "+155 01", which has at
                    // least 5 characters, so spaces are removed and "+15501" is stored.
                    if (key.equalsIgnoreCase("phone")) {
                        if (!phoneEdt.getText().toString().isEmpty()) {
                            String rawPhone = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneEdt.getText();
                            if (rawPhone.length() >= 5) {
                                rawPhone = rawPhone.replaceAll(" ", "");
                                userData.put(key, rawPhone);
                            }

                            // the server checks the typed code ("otp") and marks the phone verified itself
                            this.userData.put("phoneVerified", false);
                            // org.json removes a key when put is given null, so before the OTP is
                            // typed no otp key is sent, and afterwards the typed code is sent.
                            this.userData.put("otp", otpVerifiedOrNotRequired ? otp : null);
                        } else {
                            userData.put("phone", "");
                        }

                        continue;
                    }

                    // The lookup relies on the key tags set in onCreate; a key with no matching
                    // view yields null and none of the branches below runs.
                    View editView = this.dynamicFieldsContainer.findViewWithTag(key);

                    // File fields must be checked before the general EditText branch, since their
                    // view is also an EditText; a filled box sends the server file name, not the
                    // displayed local name.
                    if (editView instanceof EditText && currentField.has("type") && currentField.getString("type").equalsIgnoreCase("file")) {
                        int inputLength = ((EditText) editView).getText().length();

                        if (inputLength > 0) {
                            userData.put(key, this.uploadedFileNames.get(key));
                        } else if (isRequired) {
                            requiredFields += ", " + currentField.getString("displayName");
                        }
                    } else if (editView instanceof EditText) {
                        int inputLength = ((EditText) editView).getText().length();

                        if (inputLength > 0) {
                            this.userData.put(key, ((EditText) editView).getText());
                        } else {
                            if (isRequired) {
                                requiredFields += ", " + currentField.getString("displayName");
                            }
                        }
                    } else if (editView instanceof Spinner) {
                        // A selection equal to the display name counts as empty only for required
                        // fields; for optional ones that text is stored as the value.
                        Spinner spinner = ((Spinner) editView);
                        String selectedValue = spinner.getSelectedItem().toString();

                        if (isRequired && selectedValue.equalsIgnoreCase(currentField.getString("displayName")))
                            requiredFields += ", " + currentField.getString("displayName");
                        else
                            this.userData.put(key, spinner.getSelectedItem().toString());
                    } else if (editView instanceof RadioGroup) {
                        // findViewById with the checked id returns null when nothing is checked,
                        // since getCheckedRadioButtonId then returns -1.
                        RadioGroup radioGroup = ((RadioGroup) editView);
                        RadioButton selectedButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        if (selectedButton != null) {
                            this.userData.put(key, selectedButton.getText().toString());
                        } else if (isRequired) {
                            requiredFields += ", " + currentField.getString("displayName");
                        }
                    }
                }

                // With "City" and "Grade" missing, requiredFields is ", City, Grade" and
                // substring(1) passes " City, Grade" into the message.
                if (requiredFields.length() != 0) {
                    String alertMessage = appLevel.getFormattedLocalizedString(
                            StringRes.please_enter_s, "please_enter_s", requiredFields.substring(1));
                    AppUtils.showAlert(this, appLevel.getLocalizedString(StringRes.error, "error"), alertMessage);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only a button press or resend starts the OTP flow; the call from onSubmit skips this
        // branch and goes straight to saving.
        if (originTouchpoint && phoneRequired && session.isFeatureEnabled("userMobileVerify")) {
            String phone = phoneEdt.getText().toString();

            if (phone.isEmpty()) {
                AppUtils.showAlert(this, appLevel.getLocalizedString(StringRes.error, "error"),
                        appLevel.getLocalizedString(StringRes.valid_phone_number_alert, "valid_phone_number_alert"));
            } else {
                startOtpFlow(countryCodePicker.getSelectedCountryCodeWithPlus() + phone, userName);
            }
        } else {
            showProgress(appLevel.getLocalizedString(StringRes.update_user_details, "update_user_details"));

            // Both callbacks start SignUpTask; a failed lookup just leaves userInfo as it was, so
            // saving never waits on IP info succeeding.
            CategoryRepository.INSTANCE.fetchUserData(new CategoryRepository.UserDataCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    userInfo = data;
                    new SignUpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userName, password, fName);
                }

                @Override
                public void onError(ErrorDetails errorDetails) {
                    new SignUpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userName, password, fName);
                }
            });
        }
    }

    /**
     * Sends an OTP request and returns "true", "false" or the server's message; onPostExecute uses
     * that to update or close the sheet.
     */
    private class OtpSendTask extends AsyncTask<String, String, String> {
        String phone;

        @Override
        protected String doInBackground(String... params) {
            ApiResponse res = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> resMap = new HashMap();
            phone = params[0];

            // The phone is only sent, with spaces removed, when it has at least 5 characters; the
            // token value is fixed and does not come from the params.
            if (phone.length() >= 5) {
                resMap.put("phone", params[0].replaceAll(" ", ""));
            }

            resMap.put("token", "YOUR_SIGNUP_OTP_TOKEN");

            try {
                res = ApiClient.post("v2/signup/mobile/sendotp", resMap);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Any non-200 status, or a failed request that leaves the default response, gives
            // "false"; a 200 body whose response field is false returns its message, and a body
            // that cannot be parsed also gives "false".
            if (res.getStatusCode() == 200) {
                try {
                    JSONObject resObj = new JSONObject(res.getBody());
                    if (!resObj.getBoolean("response")) {
                        return resObj.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }

                return "true";
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            // This is the first send after a resend, so the new sheet's resend button is hidden.
            if (otpDismissed) {
                otpDismissed = false;
                otpFragment.hideResendButton();
            }

            // "false" closes the sheet with a generic toast; any other text than "true" is the
            // server's message, which also closes the sheet and is shown as is.
            if (result.equals("true")) {
                otpFragment.showStatusMessage(appLevel.getFormattedLocalizedString(StringRes.otp_sent_on, "otp_sent_on", phone));
            } else if (result.equals("false")) {
                if (otpFragment != null && otpFragment.getDialog() != null) {
                    otpFragment.getDialog().dismiss();
                    otpFragment = null;
                }

                Toast.makeText(CompleteUserDetailsActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            } else {
                if (otpFragment != null && otpFragment.getDialog() != null) {
                    otpFragment.getDialog().dismiss();
                    otpFragment = null;
                }

                Toast.makeText(CompleteUserDetailsActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps the typed code and resubmits with the OTP flag set, which sends otp and goes straight
     * to saving.
     */
    @Override
    public void onSubmit(String enteredOTP) {
        this.otp = enteredOTP;
        submitForm(false, true);
    }

    private class FieldTextWatcher implements TextWatcher {
        private View view;

        private FieldTextWatcher(View textBox) {
            this.view = textBox;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (this.view.getId() == IdRes.signup_password) {
                CompleteUserDetailsActivity.this.validatePassword();
            }
        }
    }

    /**
     * Saves the collected details to the user's profile, then reloads the profile into the
     * session; returns "true", "invalid_otp" on HTTP 403, or "false".
     */
    private class SignUpTask extends AsyncTask<String, String, String> {
        String referralCode;

        /**
         * The referral text is read here, on the main thread, since doInBackground must not touch
         * views.
         */
        SignUpTask() {
            this.referralCode = referralCodeEdt.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> resMap = new HashMap();

            try {
                // The session is cleared first; the org prefix, referral flag and UTM source below
                // are read after this call.
                session.clearSession();
                // The account name joins the org prefix and the session email with a dash: prefix
                // P and email E give "P-E".
                String username = session.getOrgPrefix() + "-" + params[0];
                userData.put("password", params[1]);
                userData.put("email", username);
                userData.put("type", "external");
                userData.put("role", "student");
                userData.put("fname", params[2]);
                userData.put("signUp", "true");

                try {
                    if (userInfo != null)
                        userData.put("ipInfo", userInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (session.isReferralEnabled() && !referralCode.isEmpty()) {
                    userData.put("referralCode", referralCode);
                }

                if (!session.getUtmSource().isEmpty())
                    userData.put("utmSource", session.getUtmSource());

                // The whole userData object, dynamic fields and account fields together, goes as
                // one JSON string under the userData form key.
                resMap.put("userData", userData.toString());
                String url = "/users/" + appLevel.getUserId() + "/profile";
                // update the info
                ApiResponse response = ApiClient.post(url, resMap);
                // Success needs both the profile update and the reload of the user by id to return
                // 200; only then are the new profile and password stored in the session.
                if (response.getStatusCode() == 200) {
                    resMap.clear();
                    response = ApiClient.get("/user/getById", resMap);

                    if (response.getStatusCode() == 200) {
                        session.setUserProfile(response.getBody());
                        session.setPassword(params[1]);

                        return "true";
                    }

                } else if (response.getStatusCode() == 403) {
                    return "invalid_otp";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "false";
        }

        /**
         * Shows the same progress dialog as the submit path; showProgress does not show it twice
         * if it is already up.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CompleteUserDetailsActivity.this.showProgress(appLevel.getLocalizedString(StringRes.update_user_details, "update_user_details"));
        }

        /**
         * Dismisses the progress dialog but keeps the object, so later showProgress calls reuse it
         * with its old message.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog dg = CompleteUserDetailsActivity.this.progressDialog;
            if (dg != null && dg.isShowing()) {
                dg.dismiss();
            }

            if (result.equals("true")) {
                View view = CompleteUserDetailsActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) CompleteUserDetailsActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                Intent intent = new Intent(CompleteUserDetailsActivity.this, HomeActivity.class);
                intent.putExtra("GO_TO_TAB", TabType.LIBRARY.name());
                // NEW_TASK with CLEAR_TASK removes this screen from the stack, so back from home
                // cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (result.equals("invalid_otp")) {
                Toast.makeText(CompleteUserDetailsActivity.this, appLevel.getLocalizedString(StringRes.invalid_otp, "invalid_otp"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CompleteUserDetailsActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Turns the picked image into a small bitmap and starts its upload; any result that does not
     * yield a bitmap shows the unsupported-file toast.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;

            String realPath = "";

            if (data.getData() != null) {
                Uri selectedImageUri = data.getData();
                // The _data column gives a file path; if the provider has no such column or no
                // row, the path stays null and nothing is uploaded.
                String[] filePathColumn = {"_data"};

                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);

                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex("_data");
                    String filePath = (columnIndex >= 0 && cursor.moveToFirst()) ? cursor.getString(columnIndex) : null;

                    cursor.close();

                    if (filePath == null || filePath.length() <= 0) {
                        realPath = "";
                    } else {
                        // Only the last path segment is kept as the upload name: "/dir/photo.jpg"
                        // becomes "photo.jpg".
                        realPath = filePath.substring(filePath.lastIndexOf("/") + 1);
                        BitmapFactory.Options bfo = new BitmapFactory.Options();
                        // The first decode reads only the size; the sample factor is then capped
                        // at 8, so a helper result of 16 still decodes at one eighth of the width
                        // and height.
                        bfo.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, bfo);
                        int reduceRatio = AppUtils.calculateInSampleSize(bfo, 120, 120);

                        if (reduceRatio > 8) {
                            reduceRatio = 8;
                        }

                        bfo.inSampleSize = reduceRatio;
                        bfo.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(filePath, bfo);
                    }
                }

                String fileType = getContentResolver().getType(data.getData());

                // Uploads only when a bitmap was decoded, a file name was found and a field is
                // pending; the bytes sent are the re-encoded downsampled bitmap, not the original
                // file.
                if (bitmap != null && !realPath.isEmpty() && pendingUploadField != null && pendingUploadField.length() > 0) {
                    uploadFile(pendingUploadField, realPath, fileType, AppUtils.bitmapToBytes(bitmap, 100));
                }
            }

            if (bitmap == null) {
                Toast.makeText(this, appLevel.getLocalizedString(StringRes.unsupported_file_alert, "unsupported_file_alert"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * super is not called, so back does nothing but show the toast, keeping the user on this
     * screen until the details are saved.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, appLevel.getLocalizedString(StringRes.complete_profile_alert2, "complete_profile_alert2"), Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the image bytes as multipart to the field's upload endpoint, then records the server's
     * file name and shows a preview; this task uses plain execute, not the thread-pool executor
     * the other tasks use.
     */
    public void uploadFile(String fieldKey, String realPathFile, String fileType, byte[] outStream) {
        new AsyncTask<Void, Void, String>() {
            String uploadedFileName;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CompleteUserDetailsActivity.this.showProgress(appLevel.getLocalizedString(StringRes.updating, "updating"));
            }

            // Returns "true" only on a 200 response whose body has fileName; any error, including
            // a missing field, gives "false".
            protected String uploadInBackground(Void... voids) {
                try {
                    String url = "/users/" + fieldKey + "/uploadField";
                    HashMap resMap = new HashMap();
                    ApiResponse response = ApiClient.postMultipart(url, resMap, outStream, realPathFile, fileType);

                    if (response.getStatusCode() == 200) {
                        JSONObject resObj = new JSONObject(response.getBody());
                        uploadedFileName = resObj.getString("fileName");
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return "false";
            }

            // Dismisses the progress dialog and sets the field to null, so the next showProgress
            // builds a new dialog with its own message.
            protected void handleResult(String result) {
                super.onPostExecute(result);
                Dialog dg = CompleteUserDetailsActivity.this.progressDialog;

                if (dg != null && dg.isShowing()) {
                    dg.dismiss();
                    CompleteUserDetailsActivity.this.progressDialog = null;
                }

                if (result.equalsIgnoreCase("true")) {
                    uploadedFileNames.put(fieldKey, this.uploadedFileName);
                    // Writing the local file name into the tagged box is what makes submitForm
                    // treat this file field as filled.
                    EditText editTextUpload = (EditText) dynamicFieldsContainer.findViewWithTag(fieldKey);
                    editTextUpload.setText(realPathFile);

                    if (pendingUploadImage == null)
                        return;

                    // If the name already has a "?v=" query, auth details are appended with "&",
                    // otherwise a new query starts with "?": "a.jpg?v=3" becomes
                    // "a.jpg?v=3&authToken=…".
                    if (this.uploadedFileName.contains("?v=")) {
                        this.uploadedFileName = this.uploadedFileName + "&authToken=" + appLevel.getSessionId() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrganisationId() + "&mobile=mobile";
                    } else {
                        this.uploadedFileName = this.uploadedFileName + "?authToken=" + appLevel.getSessionId() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrganisationId() + "&mobile=mobile";
                    }

                    // The preview is fetched from the profile images path under the base URL,
                    // using the name with auth details appended; uploadedFileNames keeps the plain
                    // server name.
                    String previewUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "profile/images/" + this.uploadedFileName;

                    // Integer.MIN_VALUE is Glide's original-size value, so the preview loads at
                    // full size into the pending image view.
                    CompleteUserDetailsActivity.this
                            .glideRequests
                            .load(previewUrl)
                            .transition(ImageOptions.defaultTransition())
                            .override(Integer.MIN_VALUE)
                            .into(pendingUploadImage);

                    pendingUploadImage.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(CompleteUserDetailsActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                return uploadInBackground(params);
            }

            // Both lifecycle hooks just delegate to the named helpers above.
            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }
        }.execute(null, null, null);
    }
}
