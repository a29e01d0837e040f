/*
 * Modal dialog telling the user the terms of use changed, with tappable links to the terms and
 * privacy pages and an accept button. The message is built in loadTermsText once the view exists,
 * with clickable, coloured, underlined spans laid over fixed character ranges. Accepting starts
 * ConsentTask to post consent in the background, records the terms version in SessionUtility under
 * a role-dependent key, and dismisses at once without waiting for the server.
 */
package com.galridex.reader.fragments;

import appresources.ColorRes;
import appresources.IdRes;
import appresources.LayoutRes;
import appresources.StringRes;
import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.R;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.material.button.MaterialButton;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TermsUpdatedDialog extends DialogFragment {
    public TermsUpdatedDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.dialog_terms_updated, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        MaterialButton btnAccept = rootView.findViewById(IdRes.btn_accept);
        btnAccept.setOnClickListener(v -> {
            ConsentTask task = new ConsentTask();
            // Runs on the shared thread pool so it can proceed alongside other AsyncTasks. Its
            // result is not awaited, since dismiss follows straight away and onPostExecute does
            // nothing.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            SessionUtility prefs = SessionUtility.getInstance(requireActivity());

            String pref;

            // Users with role course-admin track acceptance under graphyTermsOfUseVersion, and all
            // others under termsOfUseVersion.
            if (!prefs.getString("role").equals("course-admin")) {
                pref = "termsOfUseVersion";
            } else {
                pref = "graphyTermsOfUseVersion";
            }

            // The configured version, or 0 if none, is copied into the stored value for the same
            // key. This marks that version as accepted locally even if the consent post fails.
            int currentVersion = prefs.getConfigInt(pref, 0);
            prefs.putInt(pref, currentVersion);
            dismiss();
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null when the fragment is not shown as a dialog; otherwise the window
        // gets full width and a height that fits the content.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Load terms of use and privacy policy links
     */
    private void loadTermsText() {
        // getView is non-null only after onCreateView has returned, which is why this runs from
        // onViewCreated.
        AppCompatTextView txtMain = getView().findViewById(IdRes.txt_terms_desc);
        SessionUtility pref = SessionUtility.getInstance(requireActivity());
        String orgUrl = pref.getOrgDomainName();

        if (!orgUrl.startsWith("http")) {
            orgUrl = "https://" + pref.getOrgDomainName();
        }

        final String termsUrl = orgUrl + "/termsofuse?mobile";
        final String policyUrl = orgUrl + "/privacypolicy?mobile";

        SpannableString mainText = new SpannableString(getString(StringRes.terms_updated_message));

        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // A custom tab is preferred; when AppUtils returns no launcher, the page opens in
                // WebviewActivity with a title and URL instead.
                CustomTabsIntent launcher = AppUtils.getCustomTabLauncher(requireActivity());
                if (launcher != null) {
                    launcher.launchUrl(requireActivity(), Uri.parse(termsUrl));
                } else {
                    Intent webActivityIntent = new Intent(requireActivity(), WebviewActivity.class);
                    webActivityIntent.putExtra("TITLE", getString(StringRes.termsofuse));
                    webActivityIntent.putExtra("URL", termsUrl);
                    startActivity(webActivityIntent);
                }
            }
        };
        ClickableSpan policyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                CustomTabsIntent launcher = AppUtils.getCustomTabLauncher(requireActivity());
                if (launcher != null) {
                    launcher.launchUrl(requireActivity(), Uri.parse(policyUrl));
                } else {
                    Intent webActivityIntent = new Intent(requireActivity(), WebviewActivity.class);
                    webActivityIntent.putExtra("TITLE", getString(StringRes.privacypolicy));
                    webActivityIntent.putExtra("URL", policyUrl);
                    startActivity(webActivityIntent);
                }
            }
        };
        // Offsets are end-exclusive: characters 18 to 37 link to the terms and 43 to 56 to the
        // policy. In every language the localized message must be at least 57 characters long,
        // with the link words at exactly these positions.
        mainText.setSpan(termsClickableSpan, 18, 38, 0);
        mainText.setSpan(policyClickableSpan, 43, 57, 0);

        mainText.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.galridex_blue)), 18, 38, 0);
        mainText.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.galridex_blue)), 43, 57, 0);

        mainText.setSpan(new UnderlineSpan(), 18, 38, 0);
        mainText.setSpan(new UnderlineSpan(), 43, 57, 0);

        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        txtMain.setMovementMethod(LinkMovementMethod.getInstance());
        txtMain.setText(mainText, TextView.BufferType.SPANNABLE);
        txtMain.setSelected(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadTermsText();
    }

    /**
     * Sends the user's consent to the updated terms
     */
    private class ConsentTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> postData = new HashMap<>();
            try {
                // Posts an empty body; an exception leaves the default response, which is then
                // judged by its status code like any other.
                apiResponse = ApiClient.post("users/giveConsent", postData);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // Returns 200 or failure, but onPostExecute below ignores the value.
            if (apiResponse.getStatusCode() == 200) {
                return "200";
            } else {
                return "failure";
            }
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }
}
