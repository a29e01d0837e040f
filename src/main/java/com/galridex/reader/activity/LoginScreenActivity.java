/*
 * Runs the sign-in screen: it logs a user in by email and password, by Google or by Facebook, or
 * hands off to SSOActivity when the session config enables SSO. onCreate copies the routing extras
 * (cart, course URL, tab, book flag) into fields, sets which controls are visible from session
 * config strings, and wires the click handlers. Each login path ends in an AsyncTask that posts to
 * the "login" endpoint off the UI thread, stores tokens in ApplicationLevel and SessionUtility,
 * and then fetches the user profile. Back on the UI thread, the task reconciles download folders
 * on disk and uses the routing fields to pick the next screen. All three task types share the
 * progressDialog field.
 */
package com.galridex.reader.activity;

import com.galridex.reader.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseStorage;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.GoogleSignInHelper;
import com.galridex.reader.utility.KeyboardVisibilityHelper;
import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;
import api.ApiResponse;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LoginScreenActivity extends AppCompatActivity {

    private TextInputLayout emailLayout, passwordLayout;
    private EditText emailField, passwordField;
    /**
     * cartReady, courseWebUrl and goToTab come from the launching intent. After a successful login
     * they decide the destination: a course URL wins first, then a cartReady of "true", then
     * bookEntityFlag, and otherwise HomeActivity with goToTab.
     */
    private String cartReady, courseWebUrl, goToTab;
    /**
     * One dialog is shared by the reset, email and social tasks. onPreExecute creates it only when
     * the field is null, and a task's result handler dismisses it and nulls the field so the next
     * task builds a fresh one.
     */
    private ProgressDialog progressDialog;
    /**
     * When true, and neither a course URL nor a "true" cart applies, a successful login just
     * finishes this activity and returns to whatever launched it.
     */
    private boolean bookEntityFlag;
    private ApplicationLevel appLevel;
    private GoogleSignInClient googleSignInClient;
    private LoginManager facebookLoginManager;
    private CallbackManager facebookCallbackManager;
    /**
     * Set only from the ERROR_MESSAGE extra. onCreate shows it as an alert as its last step when
     * it is non-empty.
     */
    private String errorMessage = null;
    /**
     * Cached from the session in onCreate. A value of "coaching" makes every 403 login response
     * show a plain error alert instead of the dialog that offers sign-up.
     */
    private String appType = "";
    /**
     * Stays empty unless alternate login support is on. A non-empty value skips the email-format
     * check in attemptLogin, switches the error messages to the parameterized form, and lets an
     * identifier without an '@' reach the server without the org prefix.
     */
    private String emailHint = "";
    private SessionUtility session;
    /**
     * The single read permission passed to LoginManager.logInWithReadPermissions when the Facebook
     * button is tapped.
     */
    private String facebookPermission = "email";

    /**
     * The Facebook SDK returns its login result through this legacy callback. Forwarding it to
     * facebookCallbackManager is what fires the FacebookCallback registered in setupFacebookLogin.
     * The manager is null unless setupFacebookLogin ran, so the null check keeps the email-only
     * setup working.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed, before it reaches STARTED, which the Activity Result API requires. The sign-in
     * intent launched from onGoogleLoginClick returns here and goes on to onGoogleResult.
     */
    ActivityResultLauncher<Intent> googleSignInLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onGoogleResult(result));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        session = SessionUtility.getInstance(this);
        // While a sync is in progress the window gets FLAG_SECURE, which blocks screenshots and
        // hides the window content in the recent-apps view.
        if (appLevel.isSyncInProgress()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, so cartReady may be null. The
        // other routing fields are only assigned when their extra is present and otherwise keep
        // their defaults.
        cartReady = intent.getStringExtra("IS_CART_READY");

        if (intent.hasExtra("ERROR_MESSAGE"))
            errorMessage = intent.getStringExtra("ERROR_MESSAGE");

        if (intent.hasExtra("COURSE_WEB_URL")) {
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL");
        }

        if (intent.hasExtra("GO_TO_TAB")) {
            goToTab = intent.getStringExtra("GO_TO_TAB");
        }

        if (intent.hasExtra("BOOK_ENTITY_FLAG")) {
            bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false);
        }
        // When SSO is enabled, the routing extras are forwarded to SSOActivity and this activity
        // finishes. The logout URL is added only when is_logout is true, and the course URL only
        // when the book flag is also set. The SSO login URL always comes from the session config.
        if (session.getBoolean("ssoEnabled", false)) {
            Intent in = new Intent(this, SSOActivity.class);
            in.putExtra("IS_CART_READY", cartReady);
            in.putExtra("GO_TO_TAB", goToTab);
            if (intent.hasExtra("is_logout") && intent.getBooleanExtra("is_logout", false)) {
                in.putExtra("LOGOUT_URL", session.getConfigString("ssoLogoutUrl"));
            }
            if (bookEntityFlag && intent.hasExtra("COURSE_WEB_URL")) {
                in.putExtra("COURSE_WEB_URL", intent.getStringExtra("COURSE_WEB_URL"));
            }
            in.putExtra("URL", session.getConfigString("ssoLoginUrl"));
            startActivity(in);
            finish();
        }
        appLevel = ApplicationLevel.getInstance();
        setContentView(R.layout.activity_login_screen);
        RelativeLayout rlMain = findViewById(R.id.rl_main);
        EdgeToEdgeKt.enableEdgeToEdge(this, rlMain, false);
        // From API 33 (TIRAMISU) on, WRITE_EXTERNAL_STORAGE is dropped and only READ_PHONE_STATE
        // is requested. The request uses code 1 and runs only if AppUtils reports that some
        // permission in the array is missing.
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{android.Manifest.permission.READ_PHONE_STATE};
        }
        if (!AppUtils.hasPermissions(this, perms)) {
            ActivityCompat.requestPermissions(this, perms, 1);
        }
        TextView loginLabel = findViewById(R.id.loginLabel);
        loginLabel.setText(appLevel.getLocalizedString(R.string.log_in, "log_in"));
        MaterialButton loginButton = findViewById(R.id.loginButton);
        LinearLayoutCompat signUpLay = findViewById(R.id.ll_signup);
        AppCompatTextView signUpLabel = findViewById(R.id.signUpLabel);
        AppCompatTextView signUpText = findViewById(R.id.signUp_text);
        TextView instituteLoginButton = findViewById(R.id.institute_login_button);
        TextView forgotPassword = findViewById(R.id.forgotPassword);
        LinearLayout lineLayout = findViewById(R.id.login_signup_seperator);
        passwordField = findViewById(R.id.password);
        emailField = findViewById(R.id.emailId);
        emailLayout = findViewById(R.id.input_layout_email);
        passwordLayout = findViewById(R.id.input_layout_password);
        LinearLayoutCompat llSocialLogin = findViewById(R.id.ll_social_login);
        AppCompatImageButton googleLoginButton = findViewById(R.id.googleLoginButton);
        AppCompatImageButton facebookLoginButton = findViewById(R.id.fbLoginButton);

        // The keyboard's Done action runs the same attemptLogin as the login button. Returning
        // true consumes the action, and any other action is left to the default handling.
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                attemptLogin();
                return true;
            }
            return false;
        });
        // The social-login row is hidden while the soft keyboard is visible and shown again when
        // it closes, which keeps the row out of the shrunken layout during typing.
        KeyboardVisibilityHelper.observe(this, visible -> {
            Log.d("keyboard", "keyboard visible: " + visible);
            if (visible) {
                llSocialLogin.setVisibility(View.GONE);
            } else {
                llSocialLogin.setVisibility(View.VISIBLE);
            }
        });
        loginButton.setText(appLevel.getLocalizedString(R.string.login, "login"));
        signUpLabel.setText(appLevel.getLocalizedString(R.string.signup_label, "signup_label"));
        signUpText.setText(appLevel.getLocalizedString(R.string.signup_, "signup_"));
        passwordField.setHint(appLevel.getLocalizedString(R.string.password, "password"));
        forgotPassword.setText(appLevel.getLocalizedString(R.string.forgotpassword, "forgotpassword"));
        emailField.setHint(appLevel.getLocalizedString(R.string.email, "email"));
        // The watchers re-run validation after every edit, so a field's error appears as soon as
        // the field becomes blank and clears once it has text.
        emailField.addTextChangedListener(new FieldValidationWatcher(emailField));
        passwordField.addTextChangedListener(new FieldValidationWatcher(passwordField));
        // With alternate login on, the hint becomes the localized email label, a slash, and the
        // configured display name. Storing it in emailHint is what switches attemptLogin,
        // validateEmail and loginWithEmail to alternate-identifier behaviour.
        if (session.getConfigString("alternateLoginSupport").equalsIgnoreCase("true")) {
            emailHint = appLevel.getLocalizedString(R.string.email, "email") + "/" + session.getConfigString("altLoginDispName");
            emailField.setHint(emailHint);
        }
        // The separator starts hidden and is shown when either social button is shown. The
        // coaching branch below hides it again.
        lineLayout.setVisibility(View.GONE);

        // The Google button needs both the flag and a non-empty Android client id, because
        // setupGoogleSignIn passes that id to requestIdToken. The same guard decides whether
        // googleSignInClient is ever created, so the button's click handler depends on it.
        if (session.getConfigString("loginWithGoogle").equalsIgnoreCase("true") && !TextUtils.isEmpty(session.getConfigString("googleLoginClientIdAndroid"))) {
            googleLoginButton.setVisibility(View.VISIBLE);
            setupGoogleSignIn();
            lineLayout.setVisibility(View.VISIBLE);
        }
        if (session.getConfigString("loginWithFb").equalsIgnoreCase("true")) {
            facebookLoginButton.setVisibility(View.VISIBLE);
            lineLayout.setVisibility(View.VISIBLE);
            setupFacebookLogin();
        }
        // The institute button is always hidden here, even though its click handler is still
        // attached below.
        instituteLoginButton.setVisibility(View.GONE); // now this login button becomes invisible
        TextView additionalRemark = findViewById(R.id.additional_remark);
        // The extra remark is shown only when the packageName string resource contains a
        // particular substring, and is hidden otherwise.
        if (getResources().getString(R.string.packageName).contains("exampleacademy"))
            additionalRemark.setVisibility(View.VISIBLE);
        else
            additionalRemark.setVisibility(View.GONE);

        // Coaching apps hide sign-up and the separator and always use the default tab, replacing
        // any GO_TO_TAB extra. Other apps fill in the default tab only when no tab was passed and
        // V2 is enabled.
        appType = session.getAppType();
        if (session.getAppType().equals("coaching")) {
            signUpLay.setVisibility(View.GONE);
            lineLayout.setVisibility(View.GONE);
            goToTab = AppUtils.getDefaultTab(this);
        } else if (goToTab == null || goToTab.isEmpty()) {
            if (session.isV2Enabled())
                goToTab = AppUtils.getDefaultTab(this);
        }

        googleLoginButton.setOnClickListener(this::onGoogleLoginClick);
        facebookLoginButton.setOnClickListener(this::onFacebookLoginClick);
        instituteLoginButton.setOnClickListener(this::onInstituteLoginClick);
        loginButton.setOnClickListener(this::onLoginClick);
        forgotPassword.setOnClickListener(this::onForgotPasswordClick);
        signUpLay.setOnClickListener(this::onSignUpClick);
        if (errorMessage != null && errorMessage.length() > 0)
            AppUtils.showAlert(this, appLevel.getLocalizedString(R.string.error, "error"), errorMessage);
    }

    /**
     * googleSignInClient is assigned only in setupGoogleSignIn, which runs only when the Google
     * button was made visible. The launched intent returns through googleSignInLauncher.
     */
    private void onGoogleLoginClick(View v) {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        googleSignInLauncher.launch(signInIntent);
    }

    private void onFacebookLoginClick(View v) {
        facebookLoginManager.logInWithReadPermissions(this, Arrays.asList(facebookPermission));
    }

    /**
     * The institute login flow receives the cart and book flag, but not the tab or the course URL,
     * and this activity finishes so back does not return here.
     */
    private void onInstituteLoginClick(View v) {
        Intent instituteLogin = new Intent(LoginScreenActivity.this, InstituteUserLoginActivity.class);
        instituteLogin.putExtra("IS_CART_READY", cartReady);
        instituteLogin.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
        startActivity(instituteLogin);
        finish();
    }

    private void onLoginClick(View v) {
        attemptLogin();
    }

    /**
     * An empty field and a malformed address both produce the same valid-email alert and stop the
     * reset. A valid address leads to a cancelable confirmation dialog with a single neutral OK
     * button. Only OK calls onResetConfirmed, and dismissing the dialog does nothing.
     */
    private void onForgotPasswordClick(View v) {
        final String emailAddress = emailField.getText().toString().trim();
        String error = "";
        if (emailAddress.length() == 0)
            error = appLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert");
        else if (!AppUtils.isValidEmail(emailAddress))
            error = appLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert");

        if (error.length() != 0) {
            AppUtils.showAlert(this, appLevel.getLocalizedString(R.string.error, "error"), error);
            return;
        }
        AlertDialog.Builder confirmPasswordReset = new AlertDialog.Builder(this);
        confirmPasswordReset.setTitle(appLevel.getLocalizedString(R.string.reset_password, "reset_password"))
                .setMessage(appLevel.getLocalizedString(R.string.resetpasswordconfmsg, "resetpasswordconfmsg"))
                .setCancelable(true)
                .setNeutralButton(appLevel.getLocalizedString(R.string.ok, "ok"), (dialog, id) -> onResetConfirmed(emailAddress, dialog, id)).show();

    }

    /**
     * Starts PasswordResetTask only when AppUtils reports a network connection, and otherwise
     * shows the no-internet toast. The address captured when the dialog opened is the one sent.
     */
    private void onResetConfirmed(String emailAddress, DialogInterface dialog, int id) {
        if (AppUtils.isNetworkAvailable(LoginScreenActivity.this)) {
            new PasswordResetTask().execute(new String[]{emailAddress});
        } else {
            Toast.makeText(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Forwards every routing extra to UserSignUpActivity and finishes this activity.
     * overridePendingTransition runs after finish so the slide animation applies to the transition
     * out of this screen.
     */
    private void onSignUpClick(View v) {
        Intent it = new Intent(this, UserSignUpActivity.class);
        it.putExtra("IS_CART_READY", cartReady);
        it.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
        it.putExtra("GO_TO_TAB", goToTab);
        if (courseWebUrl != null) {
            it.putExtra("COURSE_WEB_URL", courseWebUrl);
        }
        startActivity(it);
        finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }

    /**
     * Calls GoogleSignInHelper.logout before creating the callback manager and registering the
     * callback. The callback is declared with a raw FacebookCallback type, so onSuccess receives
     * an Object that is cast to LoginResult.
     */
    private void setupFacebookLogin() {
        GoogleSignInHelper.logout();
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginManager = LoginManager.getInstance();
        facebookLoginManager.registerCallback(facebookCallbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                onLoginSuccess((LoginResult) o);
            }

            @Override
            public void onCancel() {
                Log.d("LoginScreenActivity", "onCancel: ");
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.please_login_via_email, "please_login_via_email"), Toast.LENGTH_LONG).show();
                exception.printStackTrace();
            }

            // A successful Facebook login triggers an asynchronous Graph "me" request that asks
            // only for the id field. Its completion callback, onMeCompleted, gets both the login
            // result (for the token) and the response (for the id).
            public void onLoginSuccess(LoginResult loginResult) {
                Log.d("LoginScreenActivity", "onSuccess: " + loginResult.toString());
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> onMeCompleted(loginResult, object, response));
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Sends a three-element array of "fb", the Graph user id and the access token to
            // SocialLoginTask. Any exception, for example a response without a JSON body or
            // without an id, is only printed, and no login task starts.
            private void onMeCompleted(LoginResult loginResult, org.json.JSONObject object, GraphResponse response) {
                try {
                    String user = response.getJSONObject().getString("id");
                    String access_token = loginResult.getAccessToken().getToken();
                    new SocialLoginTask().execute(new String[]{"fb", user, access_token});

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Signs out through GoogleSignInHelper with the configured client id, then builds options that
     * request the email and an ID token for that client id. The ID token is what
     * handleGoogleSignIn sends to the server.
     */
    private void setupGoogleSignIn() {
        GoogleSignInHelper.signOutFromGoogle(session.getConfigString("googleLoginClientIdAndroid"));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(session.getConfigString("googleLoginClientIdAndroid"))
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Any result code other than RESULT_OK, including a user cancel, shows the "please login via
     * email" toast. Only an OK result has its signed-in account task read.
     */
    private void onGoogleResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            handleGoogleSignIn(GoogleSignIn.getSignedInAccountFromIntent(result.getData()));
        } else {
            // signIn failed
            Toast.makeText(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.please_login_via_email, "please_login_via_email"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getResult throws ApiException when sign-in failed, and that exception is only printed. A
     * missing ID token shows the toast and stops. Otherwise a two-element array of "google" and
     * the token goes to SocialLoginTask, which treats any group other than "fb" as the ID-token
     * path.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> task) {

        try {
            GoogleSignInAccount acct = task.getResult(ApiException.class);
            String user = "google";
            String access_token = acct.getIdToken();
            if (access_token == null) {
                Toast.makeText(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.please_login_via_email, "please_login_via_email"), Toast.LENGTH_LONG).show();
                return;
            }
            new SocialLoginTask().execute(new String[]{user, access_token});
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops the shared dialog reference so a task finishing later finds it null and skips
     * dismissing.
     */
    @Override
    public void onDestroy() {
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Dismisses a showing dialog when the activity pauses but keeps the reference. The next task's
     * onPreExecute therefore reuses that dialog object and shows it again with the message it was
     * created with.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Both validators run in order through a short-circuit, so the password error is set only
     * after the email field is non-blank. The format check runs only when emailHint is empty. For
     * example, "student42" is rejected in email mode but accepted under alternate login. The
     * password is sent untrimmed, and the keyboard is hidden before the task starts.
     */
    private void attemptLogin() {
        if (!validateEmail() || !validatePassword()) return;

        String emailAddress = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (emailHint.isEmpty() && !AppUtils.isValidEmail(emailAddress)) {
            String error = appLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert");
            emailLayout.setError(error);
            requestFocus(emailField);
            return;
        }
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            new EmailLoginTask().execute(new String[]{emailAddress, password});
        } else {
            Toast.makeText(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks two levels under the user folder: every course directory is added to the session's
     * downloads, even if it has no books, and every book directory inside is marked DOWNLOADED
     * with -1. For example, user/c1/b1, user/c1/b2 and an empty user/c2 add two courses, mark two
     * books and return true. A folder with only empty course directories returns false.
     */
    private boolean recordDownloadedBooks(File coursesPath) {
        File[] courses = coursesPath.listFiles();
        boolean foundBook = false;
        for (File course : courses) {
            if (course.isDirectory()) {
                File[] booksPath = course.listFiles();
                session.addCourseToDownloads(course.getName());
                for (File book : booksPath) {
                    if (book.isDirectory()) {
                        CourseStorage.updateBookStatus(session, course.getName(), book.getName(), "DOWNLOADED", -1);
                        foundBook = true;
                    }
                }
            }
        }
        return foundBook;
    }

    /**
     * Only blankness is checked here. Under alternate login the error names the configured
     * identifier through the parameterized string. Clearing the error and disabling it collapses
     * the space the error text took below the field.
     */
    private boolean validateEmail() {
        String emailAddress = emailField.getText().toString().trim();
        if (emailAddress.trim().isEmpty()) {
            String errorKey = emailHint.length() == 0 ? appLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert") :
                    appLevel.getFormattedLocalizedString(R.string.please_enter_post_parameter, "please_enter_post_parameter", emailHint);
            emailLayout.setError(errorKey);
            requestFocus(emailField);
            return false;
        } else {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The trim is used only to test for blankness, so a password of spaces is rejected here while
     * a password with surrounding spaces is still sent as typed.
     */
    private boolean validatePassword() {
        if (passwordField.getText().toString().trim().isEmpty()) {
            passwordLayout.setError(appLevel.getLocalizedString(R.string.please_enter_password, "please_enter_password"));
            requestFocus(passwordField);
            return false;
        } else {
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The soft-input mode is switched to always-visible only when the view actually accepted
     * focus, so the keyboard opens on the field that now shows the error.
     */
    private void requestFocus(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * One watcher class serves both fields. afterTextChanged picks the validator by the watched
     * view's id, so a watcher attached to any other view does nothing.
     */
    private class FieldValidationWatcher implements TextWatcher {
        private View view;

        private FieldValidationWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (view.getId() == R.id.emailId) {
                validateEmail();
            } else if (view.getId() == R.id.password) {
                validatePassword();
            }

        }
    }

    private class PasswordResetTask extends AsyncTask {
        String email = "", message = "";

        protected String requestPasswordReset(String... credentials) {
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params = new HashMap<>();
            String path = session.isV2Enabled() ? "users/resetPassword/v2" : "users/resetPassword/v1";
            String parameterized = session.getOrgPrefix() + "-";
            params.put("email", parameterized + credentials[0]);
            try {
                response = ApiClient.post(path, params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    org.json.JSONObject result = new org.json.JSONObject(response.getBody());
                    if (result.has("status") && result.getString("status").equals("123")) {
                        message = appLevel.getLocalizedString(R.string.valid_user_alert, "valid_user_alert");
                    }
                    if (result.has("email")) {
                        email = result.getString("email");
                    }
                    if (result.has("message")) {
                        message = result.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "true";
            } else
                return "500";
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPasswordReset((String[]) params);
        }

        /**
         * Closes the shared dialog first. On "true", a missing server email falls back to the
         * trimmed field text, and a missing message becomes the formatted success text with that
         * email. When the activity is finishing, a toast replaces the alert. On "500" the
         * no-user-exists alert is shown.
         */
        protected void onResetResult(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result.equals("true")) {
                if (email.isEmpty())
                    email = emailField.getText().toString().trim();
                if (message.isEmpty())
                    message = appLevel.getFormattedLocalizedString(R.string.reset_password_success_msg, "reset_password_success_msg", email);
                if (!isFinishing()) {
                    AppUtils.showAlert(LoginScreenActivity.this,
                            appLevel.getLocalizedString(R.string.reset_password, "reset_password"), message);
                } else {
                    Toast.makeText(LoginScreenActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } else if (result.equals("500")) {
                AppUtils.showAlert(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.error, "error"),
                        appLevel.getLocalizedString(R.string.no_user_exist_msg, "no_user_exist_msg"));
            } else {
                AppUtils.showAlert(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.error, "error"),
                        appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onResetResult((String) result);
        }

        /**
         * Builds the spinner only when no dialog exists. Its message is set only at creation, so a
         * reused dialog keeps whichever text it was first built with.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(LoginScreenActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(R.string.resetting_password, "resetting_password"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

    }

    /**
     * Holds the raw response and the identifiers across doInBackground and onPostExecute.
     * errorText and errorCode are filled only from a 403 body and are read by onLoginResult.
     */
    private class EmailLoginTask extends AsyncTask {
        ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        String loginEmail = "", password = "", errorText;
        int errorCode = 0;

        public EmailLoginTask() {
        }

        /**
         * Opens sign-up with the same routing extras as onSignUpClick, but without finishing, so
         * this screen stays on the back stack.
         */
        private void openSignUp(DialogInterface dialog, int id) {
            dialog.dismiss();
            Intent it = new Intent(LoginScreenActivity.this, UserSignUpActivity.class);
            it.putExtra("IS_CART_READY", cartReady);
            it.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
            it.putExtra("GO_TO_TAB", goToTab);
            if (courseWebUrl != null) {
                it.putExtra("COURSE_WEB_URL", courseWebUrl);
            }
            startActivity(it);
        }

        protected String loginWithEmail(String... credentials) {
            Map<String, String> params = new HashMap<>();
            if (emailHint.length() != 0 && credentials[0].indexOf('@') <= 0) {
                params.put("email", credentials[0]);
                session.setEmail(credentials[0]);
            } else {
                String temp = session.getOrgPrefix() + "-";
                loginEmail = temp + credentials[0];
                session.setEmail(loginEmail);
                params.put("email", loginEmail);
            }
            password = credentials[1];
            params.put("password", password);
            params.put("app", "android");
            params.put("model", appLevel.getAppId());
            params.put("deviceId", AppUtils.getDeviceId(LoginScreenActivity.this));
            params.put("osversion", appLevel.getUserAgent());
            if (session.getPubId().length() > 0) {
                params.put("pubId", session.getPubId());
            }
            // A thrown IO or state error leaves the default ApiResponse, whose status code then
            // decides which branch below runs.
            try {
                response = ApiClient.post("login", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            try {
                // getString throws if _id, userId or authToken is missing, and the catch below
                // turns that into "false". The microservice and community tokens use optString, so
                // their absence stores empty strings.
                if (response.getStatusCode() == 200) {
                    org.json.JSONObject result = new org.json.JSONObject(response.getBody());
                    if (result.has("userEmail")) {
                        loginEmail = result.getString("userEmail");
                    }
                    appLevel.setOrganisationId(result.getString("_id"));
                    appLevel.setUserId(result.getString("userId"));
                    appLevel.setSessionAuthToken(result.getString("authToken"));
                    appLevel.setMicroToken(result.optString("microserviceAuthToken"));
                    appLevel.setCommunityToken(result.optString("communityToken"));
                    if (result.has("booksLastReadLocation")) {
                        session.setBooksLastReadLocation(result.getJSONObject("booksLastReadLocation").toString());
                    }
                    // A downloadedBooks array is stored and synced for the user and takes
                    // precedence. downloadedCourses is stored only when downloadedBooks is absent.
                    if (result.has("downloadedBooks")) {
                        session.setDownloadedBooks(result.getJSONArray("downloadedBooks").toString());
                        session.syncDownloadedBooks(LoginScreenActivity.this, result.getString("userId"));
                    } else if (result.has("downloadedCourses")) {
                        session.setDownloadedCourses(result.getJSONArray("downloadedCourses").toString());
                    }
                    session.saveLoginDetails(loginEmail, password, result.optString("phone", ""), "", result.getString("userId"), result.getString("authToken"));
                    AppUtils.applyLoginState(session.getLoginState());
                } else if (response.getStatusCode() == 403) {
                    // The body is parsed twice, once for message and once for errorCode. If either
                    // key is missing, the JSONException reaches the outer catch, and the result
                    // becomes "false" instead of "403".
                    errorText = new org.json.JSONObject(response.getBody()).getString("message");
                    errorCode = new org.json.JSONObject(response.getBody()).getInt("errorCode");
                    return "403";
                } else
                    return "false";

                // The profile is fetched with empty params after the tokens are already stored in
                // appLevel and the session. A non-200 profile response returns "false" even though
                // those login details have already been saved.
                params.clear();
                response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                try {
                    response = ApiClient.get("user/getById", params);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response.getBody());
                    if (jsonObject.has("loginToken")) {
                        session.setLoginToken(jsonObject.getString("loginToken"));
                    }
                    session.setUserProfile(jsonObject.toString());
                    return "true";
                } else {
                    return "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loginWithEmail((String[]) params);
        }

        /**
         * finish() is called first, and starting the next activity afterwards still works.
         * Analytics identify and track run only when enabled. Download folders are reconciled
         * before routing. The destination order is course URL, then a cartReady of "true", then
         * bookEntityFlag (just finish), and otherwise HomeActivity with the task cleared.
         */
        protected void onLoginResult(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result.equals("true")) {
                finish();
                if (appLevel.isAnalyticsEnabled()) {
                    Analytics.with(LoginScreenActivity.this)
                            .identify(appLevel.getUserId(),
                                    new Traits().putEmail(session.getEmail())
                                            .putName(session.getUserField("fname"))
                                            .putPhone(session.getUserField("phone"))
                                            .putCreatedAt(AppUtils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa")), null);
                    Analytics.with(LoginScreenActivity.this).track("user_sign_in",
                            new com.segment.analytics.Properties().putValue("userId", appLevel.getUserId())
                                    .putValue("createdAt", AppUtils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa"))
                                    .putValue("deviceCategory", session.getString("device_category")).putValue("deviceType", "Android"));
                }
                // With no saved download location, the default directory is used with "Download"
                // renamed to ".Download" unless it already contains ".Download", so ".../Download"
                // becomes ".../.Download". The location is saved without the user id, and
                // persisted, only when the scan finds at least one book folder.
                if (session.getDownloadLocation("").isEmpty()) {
                    String path = CourseStorage.getDownloadDirectory(LoginScreenActivity.this);
                    if (!path.contains(".Download"))
                        path = path.replace("Download", ".Download");
                    final String parameterized = path + "/" + appLevel.getUserId();
                    File coursesPath = new File(parameterized);
                    if (coursesPath.exists()) {
                        if (recordDownloadedBooks(coursesPath)) {
                            session.setDownloadLocation(path, "");
                            session.persistDownloadState();
                        }
                    }
                } else {
                    // With a saved location, the user id is appended unless the path already
                    // contains it. A rescan happens only when the disk has more book folders than
                    // the session records, for example three folders against two recorded.
                    int coursesCount = CourseStorage.getDownloadedBookCount(session);
                    String path = session.getDownloadLocation("");
                    final String parameterized = path.contains(appLevel.getUserId()) ? path : session.getDownloadLocation("") + "/" + appLevel.getUserId();
                    File coursesPath = new File(parameterized);
                    if (coursesPath.exists()) {
                        if (countSubfolders(coursesPath) > coursesCount) {
                            recordDownloadedBooks(coursesPath);
                        }
                    }
                }
                if (courseWebUrl != null) {
                    Intent it = AppUtils.getCourseIntent(LoginScreenActivity.this);
                    it.putExtra("COURSE_WEB_URL", courseWebUrl);
                    startActivity(it);
                } else if (cartReady.equals("true")) {
                    Intent it = new Intent(LoginScreenActivity.this, BillingDetailsActivity.class);
                    startActivity(it);
                    finish();
                } else if (bookEntityFlag) {
                    finish();
                } else {
                    Intent in = new Intent(LoginScreenActivity.this, HomeActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    in.putExtra("IS_FROM_LOGIN_REGISTER", true);
                    in.putExtra("GO_TO_TAB", goToTab);
                    startActivity(in);
                    finish();
                }
            } else if (result.equals("404")) {
                // Under alternate login the wrong-credentials text names the configured
                // identifier. Otherwise the plain email-or-password message is used.
                String error = emailHint.length() == 0 ? appLevel.getLocalizedString(R.string.wrong_email_or_password_msg, "wrong_email_or_password_msg") :
                        appLevel.getFormattedLocalizedString(R.string.wrong_email_or_password_parameterized_msg, "wrong_email_or_password_parameterized_msg", emailHint);
                Toast.makeText(LoginScreenActivity.this, error, Toast.LENGTH_LONG).show();
            } else if (result.equals("403") && !isFinishing()) {
                if (errorCode == 100 || errorCode == 102 || appType.equals("coaching")) {
                    AppUtils.showAlert(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.error, "error"), errorText);
                } else {
                    AlertDialog.Builder alertLogin = new AlertDialog.Builder(LoginScreenActivity.this);
                    alertLogin.setTitle(appLevel.getLocalizedString(R.string.authentication_error, "authentication_error")).setMessage(errorText).setCancelable(true)
                            .setPositiveButton(appLevel.getLocalizedString(R.string.signup, "signup"), (dialog, id) -> openSignUp(dialog, id))
                            .setNegativeButton(appLevel.getLocalizedString(R.string.try_again, "try_again"), (dialog, id) -> dialog.dismiss()).show();
                }
            } else {
                Toast.makeText(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoginResult((String) result);
        }

        /**
         * Same dialog handling as the reset task, with the loading message used only when the
         * dialog is first created.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(LoginScreenActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(R.string.loading, "loading"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Keeps the provider group and its credentials, plus any email and first name from the server,
     * so a new-account result can pass them on to UserSignUpActivity.
     */
    private class SocialLoginTask extends AsyncTask {
        ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        String errorText;
        int errorCode = 0;
        String email = "", firstName = "", group = "", fbUserId = "", fbAccessToken = "", idToken = "";

        public SocialLoginTask() {
        }

        private void openSignUp(DialogInterface dialog, int id) {
            dialog.dismiss();
            Intent it = new Intent(LoginScreenActivity.this, UserSignUpActivity.class);
            it.putExtra("IS_CART_READY", cartReady);
            it.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
            it.putExtra("GO_TO_TAB", goToTab);
            if (courseWebUrl != null) {
                it.putExtra("COURSE_WEB_URL", courseWebUrl);
            }
            startActivity(it);
        }

        /**
         * credentials[0] is the group. For "fb" the array is group, user id and access token. Any
         * other group is read as group followed by a Google ID token. The device and publisher
         * params match the email login.
         */
        protected String loginWithSocial(String... credentials) {
            Map<String, String> params = new HashMap<>();
            group = credentials[0];
            params.put("group", group); // fb or google
            if (credentials[0].equals("fb")) {
                params.put("userID", credentials[1]); // fb id
                params.put("accessToken", credentials[2]); // fb access token
                fbUserId = credentials[1];
                fbAccessToken = credentials[2];
            } else {
                idToken = credentials[1];
                params.put("id_token", idToken); // google id token
            }
            params.put("app", "android");
            params.put("model", appLevel.getAppId());
            params.put("deviceId", AppUtils.getDeviceId(LoginScreenActivity.this));
            params.put("osversion", appLevel.getUserAgent());
            if (session.getPubId().length() > 0) {
                params.put("pubId", session.getPubId());
            }
            try {
                response = ApiClient.post("login", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            try {
                if (response.getStatusCode() == 200) {
                    org.json.JSONObject result = new org.json.JSONObject(response.getBody());

                    // When the server reports newAccount as true, the optional email and fname are
                    // captured and the method returns before any token or session state is
                    // written.
                    if (result.has("newAccount")) {
                        if (result.getBoolean("newAccount")) {
                            if (result.has("email"))
                                email = result.getString("email");
                            if (result.has("fname"))
                                firstName = result.getString("fname");

                            //to show signup page
                            return "status_new_account";
                        }
                    }

                    if (result.has("userEmail")) {
                        email = result.getString("userEmail");
                    }
                    // As in the email flow, a missing _id, userId or authToken throws and the
                    // catch below turns it into "false".
                    appLevel.setOrganisationId(result.getString("_id"));
                    appLevel.setUserId(result.getString("userId"));
                    appLevel.setSessionAuthToken(result.getString("authToken"));
                    appLevel.setMicroToken(result.optString("microserviceAuthToken"));
                    appLevel.setCommunityToken(result.optString("communityToken"));
                    if (result.has("booksLastReadLocation")) {
                        session.setBooksLastReadLocation(result.getJSONObject("booksLastReadLocation").toString());
                    }
                    if (result.has("downloadedBooks")) {
                        session.setDownloadedBooks(result.getJSONArray("downloadedBooks").toString());
                        session.syncDownloadedBooks(LoginScreenActivity.this, result.getString("userId"));
                    } else if (result.has("downloadedCourses")) {
                        session.setDownloadedCourses(result.getJSONArray("downloadedCourses").toString());
                    }
                    // Passes the provider group ("fb" or "google") in the argument where the email
                    // flow passes the password, then sets the session email separately.
                    session.saveLoginDetails(email, credentials[0], result.optString("phone", ""), "", result.getString("userId"), result.getString("authToken"));
                    session.setEmail(email);
                    AppUtils.applyLoginState(session.getLoginState());
                } else if (response.getStatusCode() == 403) {
                    // Unlike the email flow, each key is parsed only when its name appears
                    // somewhere in the raw body. An absent key therefore leaves errorText null or
                    // errorCode 0 and still returns "403".
                    if (response.getBody().contains("message"))
                        errorText = new org.json.JSONObject(response.getBody()).getString("message");
                    if (response.getBody().contains("errorCode"))
                        errorCode = new org.json.JSONObject(response.getBody()).getInt("errorCode");
                    return "403";
                } else
                    return "false";

                // Profile fetch identical to the email flow: tokens are already stored, and only a
                // 200 response yields "true".
                params.clear();
                response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                try {
                    response = ApiClient.get("user/getById", params);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response.getBody());
                    if (jsonObject.has("loginToken")) {
                        session.setLoginToken(jsonObject.getString("loginToken"));
                    }
                    session.setUserProfile(jsonObject.toString());
                    return "true";
                } else {
                    return "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loginWithSocial((String[]) params);
        }

        protected void onLoginResult(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A new account goes to sign-up with the task cleared, carrying the group, first name,
            // email and the provider credentials under their request keys. The method then returns
            // before the normal success routing.
            if (result.equals("status_new_account")) {
                Intent it = new Intent(LoginScreenActivity.this, UserSignUpActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                it.putExtra("group", group);
                it.putExtra("FNAME", firstName);
                it.putExtra("EMAIL_ID", email);

                if (group.equals("fb")) {
                    it.putExtra("userID", fbUserId);
                    it.putExtra("accessToken", fbAccessToken);
                } else {
                    it.putExtra("id_token", idToken);
                }

                startActivity(it);
                finish();
                return;
            }

            // Success handling mirrors the email task: finish, optional analytics, download-folder
            // reconciliation, then routing in the same priority order.
            if (result.equals("true")) {
                finish();
                if (appLevel.isAnalyticsEnabled()) {
                    Analytics.with(LoginScreenActivity.this)
                            .identify(appLevel.getUserId(),
                                    new Traits().putEmail(session.getEmail())
                                            .putName(session.getUserField("fname"))
                                            .putPhone(session.getUserField("phone"))
                                            .putCreatedAt(AppUtils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa")), null);
                    Analytics.with(LoginScreenActivity.this).track("user_sign_in",
                            new com.segment.analytics.Properties().putValue("userId", appLevel.getUserId())
                                    .putValue("createdAt", AppUtils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa"))
                                    .putValue("deviceCategory", session.getString("device_category")).putValue("deviceType", "Android"));
                }
                // Same default-directory scan as the email flow. The location is saved and
                // persisted only when at least one book folder is found under the user id.
                if (session.getDownloadLocation("").isEmpty()) {
                    String path = CourseStorage.getDownloadDirectory(LoginScreenActivity.this);
                    if (!path.contains(".Download"))
                        path = path.replace("Download", ".Download");
                    final String parameterized = path + "/" + appLevel.getUserId();
                    File coursesPath = new File(parameterized);
                    if (coursesPath.exists()) {
                        if (recordDownloadedBooks(coursesPath)) {
                            session.setDownloadLocation(path, "");
                            session.persistDownloadState();
                        }
                    }
                } else {
                    // Rescans only when the disk holds more book folders than the session has
                    // recorded for this user.
                    int coursesCount = CourseStorage.getDownloadedBookCount(session);
                    String path = session.getDownloadLocation("");
                    final String parameterized = path.contains(appLevel.getUserId()) ? path : session.getDownloadLocation("") + "/" + appLevel.getUserId();
                    File coursesPath = new File(parameterized);
                    if (coursesPath.exists()) {
                        if (countSubfolders(coursesPath) > coursesCount) {
                            recordDownloadedBooks(coursesPath);
                        }
                    }
                }
                if (courseWebUrl != null) {
                    Intent it = AppUtils.getCourseIntent(LoginScreenActivity.this);
                    it.putExtra("COURSE_WEB_URL", courseWebUrl);
                    startActivity(it);
                } else if (cartReady.equals("true")) {
                    Intent it = new Intent(LoginScreenActivity.this, BillingDetailsActivity.class);
                    startActivity(it);
                    finish();
                } else if (bookEntityFlag) {
                    finish();
                } else {
                    Intent in = new Intent(LoginScreenActivity.this, HomeActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    in.putExtra("IS_FROM_LOGIN_REGISTER", true);
                    in.putExtra("GO_TO_TAB", goToTab);
                    startActivity(in);
                    finish();
                }
            } else if (result.equals("404")) {
                // The message choice depends on emailHint, just as in the email task.
                String error = emailHint.length() == 0 ? appLevel.getLocalizedString(R.string.wrong_email_or_password_msg, "wrong_email_or_password_msg") :
                        appLevel.getFormattedLocalizedString(R.string.wrong_email_or_password_parameterized_msg, "wrong_email_or_password_parameterized_msg", emailHint);
                Toast.makeText(LoginScreenActivity.this, error, Toast.LENGTH_LONG).show();
            } else if (result.equals("403") && !isFinishing()) {
                if (errorCode == 100 || errorCode == 102 || appType.equals("coaching")) {
                    AppUtils.showAlert(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.error, "error"), errorText);
                } else {

                    AlertDialog.Builder alertLogin = new AlertDialog.Builder(LoginScreenActivity.this);
                    alertLogin.setTitle(appLevel.getLocalizedString(R.string.authentication_error, "authentication_error")).setMessage(errorText).setCancelable(true)
                            .setPositiveButton(appLevel.getLocalizedString(R.string.signup, "signup"), (dialog, id) -> openSignUp(dialog, id))
                            .setNegativeButton(appLevel.getLocalizedString(R.string.try_again, "try_again"), (dialog, id) -> dialog.dismiss()).show();
                }
            } else {
                Toast.makeText(LoginScreenActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoginResult((String) result);
        }

        /**
         * Shares the same dialog field and creation rule as the other two tasks.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(LoginScreenActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(R.string.loading, "loading"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Counts book-level directories two levels below the user folder, using the same walk as
     * recordDownloadedBooks but with no side effects. For user/c1/b1, user/c1/b2 and user/c2/b3 it
     * returns 3, which onLoginResult compares with the recorded count.
     */
    private int countSubfolders(File coursesPath) {
        File[] courses = coursesPath.listFiles();
        int coursesCount = 0;
        for (File course : courses) {
            if (course.isDirectory()) {
                File[] booksPath = course.listFiles();
                for (File book : booksPath) {
                    if (book.isDirectory()) {
                        coursesCount++;
                    }
                }
            }
        }
        return coursesCount;
    }
}
