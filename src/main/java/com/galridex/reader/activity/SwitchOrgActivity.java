/*
 * Lets the user enter an organisation's website code, looks it up on the server, and on success
 * switches the app over to that organisation. onCreate builds the form and the clickable terms and
 * privacy label, and wires the submit button to submitWebsiteCode. submitWebsiteCode checks the
 * input and the network, then starts OrgLookupTask. The task shows a spinner on the disabled
 * button, fetches the org record on a pool thread, and returns either the first domain name or the
 * literal string "false". onPostExecute restores the button and, on success, clears stored books,
 * localized strings and the session token, saves the new domain and client configuration, and
 * opens the splash screen.
 */
package com.galridex.reader.activity;

import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import kotlin.Unit;

import com.galridex.reader.R;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.EdgeToEdgeKt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.BookStorage;

import androidx.browser.customtabs.CustomTabsIntent;

import com.github.razir.progressbutton.ButtonTextAnimatorExtensionsKt;
import com.github.razir.progressbutton.DrawableButton;
import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.github.razir.progressbutton.ProgressButtonHolderKt;
import com.github.razir.progressbutton.ProgressParams;

public class SwitchOrgActivity extends AppCompatActivity {

	private EditText websiteCodeField;
	private TextInputLayout inputLayout;
	private ApplicationLevel appLevel;
	private SessionUtility session;
	private Button submitButton;
	/**
	 * Set in onCreate when the launching intent carries IS_FROM_HOME; onPostExecute uses it to
	 * choose between restarting the process and simply finishing.
	 */
	private boolean isFromHome = false;

	/**
	 * The keyboard is forced visible only when the view actually took focus, so the field showing
	 * the error is ready for typing.
	 */
	private void requestFocus(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Empty input sets an inline error and stops, and no network shows a toast and stops; only a
	 * non-empty code with network starts a lookup. The text is not trimmed here, so
	 * whitespace-only input passes this check and is trimmed later in the task's request path.
	 */
	private void submitWebsiteCode() {
		String websiteCode = websiteCodeField.getText().toString();
		if (websiteCode.isEmpty()) {
			inputLayout.setError(appLevel.getLocalizedString(StringRes.valid_website_code_alert, "valid_website_code_alert"));
			requestFocus(websiteCodeField);
			return;
		}
		
		if(!AppUtils.isNetworkAvailable(SwitchOrgActivity.this)){
			Toast.makeText(this, getString(StringRes.no_internet_connection2), Toast.LENGTH_SHORT).show();
			return;
		}
		
		OrgLookupTask task = new OrgLookupTask();
		// Runs on the shared thread pool instead of the default serial executor; further taps are
		// blocked because onPreExecute disables the button on the UI thread before the request
		// starts.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, websiteCode);
		
	}

	private void onSubmitClicked(View v) {
		submitWebsiteCode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appLevel = ApplicationLevel.getInstance();
		setContentView(LayoutRes.activity_switch_org);

		ScrollView scroller = (ScrollView) findViewById(IdRes.scrollview);
		EdgeToEdgeKt.enableEdgeToEdge(SwitchOrgActivity.this, scroller, false);

		inputLayout = (TextInputLayout) findViewById(IdRes.input_layout_website_code);
		websiteCodeField = (EditText) findViewById(IdRes.website_code);
		submitButton = (Button) findViewById(IdRes.submit_button);
		TextView textViewTermsAndPrivacy = (TextView) findViewById(IdRes.terms_and_privacy_label);
		session = SessionUtility.getInstance(this);

		SpannableString ss = new SpannableString(getString(StringRes.terms_and_privacy_label));
		// Opens the terms page in a custom tab when AppUtils supplies a launcher; otherwise it
		// falls back to WebviewActivity with TITLE and URL extras.
		ClickableSpan termsOfUseClick = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				CustomTabsIntent customTabLauncher = AppUtils.getCustomTabLauncher(SwitchOrgActivity.this);
				if(customTabLauncher != null){
					customTabLauncher.launchUrl(SwitchOrgActivity.this, Uri.parse("https://platform.example/legal/terms"));
				}else{
					Intent intent = new Intent(SwitchOrgActivity.this, WebviewActivity.class);
					intent.putExtra("TITLE", getString(StringRes.termsofuse));
					intent.putExtra("URL", "https://platform.example/legal/terms");
					startActivity(intent);
				}
			}
		};
		ClickableSpan privacyPolicyClick = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				CustomTabsIntent customTabLauncher = AppUtils.getCustomTabLauncher(SwitchOrgActivity.this);
				if(customTabLauncher != null){
					customTabLauncher.launchUrl(SwitchOrgActivity.this, Uri.parse("https://platform.example/legal/privacy"));
				}else{
					Intent intent = new Intent(SwitchOrgActivity.this, WebviewActivity.class);
					intent.putExtra("TITLE", getString(StringRes.privacypolicy));
					intent.putExtra("URL", "https://platform.example/legal/privacy");
					startActivity(intent);
				}
			}
		};

		// Click, colour and underline spans use fixed character ranges 54–70 and 75–89 of the
		// terms_and_privacy_label text. Any wording or translation change must move these ranges.
		// setSpan throws if an end is past the string length.
		ss.setSpan(termsOfUseClick, 54, 70, 0);
		ss.setSpan(privacyPolicyClick, 75, 89, 0);

		// Terms of use
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.colorPrimary)), 54, 70,
				0);

		// Privacy Policy
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.colorPrimary)), 75, 89,
				0);

		ss.setSpan(new UnderlineSpan(), 54, 70, 0);
		ss.setSpan(new UnderlineSpan(), 75, 89, 0);

		if (textViewTermsAndPrivacy != null) {
			// LinkMovementMethod is what routes taps on the text to the ClickableSpan onClick
			// handlers; without it the spans only render.
			textViewTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
			textViewTermsAndPrivacy.setText(ss, TextView.BufferType.SPANNABLE);
			textViewTermsAndPrivacy.setSelected(true);
		}

		// intent from home activity
		if (getIntent().hasExtra("IS_FROM_HOME")) {
			isFromHome = true;
		}

		// The progress-button helpers are bound to the button once here, before OrgLookupTask
		// calls showProgress and hideProgress on it.
		ProgressButtonHolderKt.bindProgressButton(this, submitButton);

		ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(submitButton);

		submitButton.setOnClickListener(v -> {
			onSubmitClicked(v);
		});
	}

	/**
	 * Returns the org's domain name on success and "false" otherwise. orgConfig is filled on the
	 * worker thread before a domain is returned, and is read later in onPostExecute.
	 */
	private class OrgLookupTask extends AsyncTask<String, Void, String> {

		JSONObject orgConfig = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			submitButton.setPressed(true);
			DrawableButtonExtensionsKt.showProgress(submitButton, (ProgressParams i) ->{
				i.setProgressColor(Color.WHITE);
				i.setGravity(DrawableButton.GRAVITY_CENTER);
				return Unit.INSTANCE;
			});
			submitButton.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... strings) {
			// Starts from a response with an empty body and the default code, so if the request
			// throws, the checks below run on this default instead of null.
			ApiResponse response = new ApiResponse("",AppUtils.DEFAULT_RESPONSE_CODE);
			Map<String, String> headers = new HashMap<>();										
			try {
				response = ApiClient.get("t/api/public/v3/org/"+strings[0].trim(), headers);				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Requires both status 200 and a non-empty body. A missing or empty domainName array,
			// or a missing fmcWebConfig, raises JSONException, which falls through to "false".
			if (response.getStatusCode() == 200 && !response.getBody().isEmpty()) {
				try {
					JSONObject jObj = new JSONObject(response.getBody());
					JSONArray domainNames = jObj.getJSONArray("domainName");
					String domainName = domainNames.getString(0);
					// useDefaultFirebase defaults to true when absent. In that case the client
					// settings bundled in string resources are used; only an explicit false makes
					// the server's fmcWebConfig object be taken as-is.
					boolean useDefaultFirebase = jObj.optBoolean("useDefaultFirebase", true);
					if (useDefaultFirebase) {
						orgConfig = new JSONObject();
						orgConfig.put("apiKey", getString(StringRes.apiKey));
						orgConfig.put("authDomain", getString(StringRes.authDomain));
						orgConfig.put("databaseURL", getString(StringRes.databaseURL));
						orgConfig.put("projectId", getString(StringRes.projectId));
						orgConfig.put("storageBucket", getString(StringRes.storageBucket));
						orgConfig.put("messagingSenderId", getString(StringRes.messagingSenderId));
						orgConfig.put("appId", getString(StringRes.appId));
					} else {
						orgConfig = jObj.getJSONObject("fmcWebConfig");						
					}
					// Only the first entry of domainName is used; any others are ignored.
					return domainName;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return "false";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			
			submitButton.setEnabled(true);
			// hideProgress replaces the spinner with the submit label again, undoing onPreExecute.
			DrawableButtonExtensionsKt.hideProgress(submitButton, getString(R.string.submit));
			submitButton.setPressed(false);
			submitButton.setEnabled(true);
			
			// Any result other than "false", compared ignoring case, is treated as the new domain
			// name.
			if (!s.equalsIgnoreCase("false")) {
				// hide the soft keyboard
				View view = SwitchOrgActivity.this.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// Books, cached localized strings and the session token belong to the previous
				// organisation, so they are cleared before the new domain and configuration are
				// stored.
				BookStorage.clear(SwitchOrgActivity.this);

				appLevel.clearLocalizedStrings();

				session.setSessionToken("");

				// set the server domain name
				session.setDomainName(s);
				// orgConfig is non-null here, because doInBackground returns a domain only after
				// assigning it.
				session.setFirebaseConfig(orgConfig.toString());
				
				// From home, the splash screen starts in a new task and the process exits,
				// dropping all in-memory state such as singletons so they start fresh. Otherwise
				// this screen just finishes and the splash screen takes over.
				if (isFromHome) {
					Intent intent = new Intent(SwitchOrgActivity.this, SplashScreenActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					SwitchOrgActivity.this.finish();
					Runtime.getRuntime().exit(0);						
				} else {
					Intent intent = new Intent(SwitchOrgActivity.this, SplashScreenActivity.class);
					startActivity(intent);
					SwitchOrgActivity.this.finish();
				}
			} else {
				// Shown for every failure path: network error, non-200 status, empty body or
				// unparseable JSON.
				AppUtils.showAlert(SwitchOrgActivity.this, appLevel.getLocalizedString(StringRes.website_not_found, "website_not_found"),
						appLevel.getLocalizedString(StringRes.error_website_not_found, "error_website_not_found"));
			}
		}

	}
}
