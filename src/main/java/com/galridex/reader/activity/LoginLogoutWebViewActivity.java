package com.galridex.reader.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the organisation's message after sign-in (is_login) or before sign-out (is_logout) from
 * URL. Leaving the message before sign-out signs the user out when the home screen resumes.
 */
public class LoginLogoutWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void finish() {
        if (getIntent().getBooleanExtra("is_logout", false)) {
            HomeScreenActivity.logoutOnResume = true;
        }
        super.finish();
    }
}
