/*
 * Plays a SCORM player page in a web view that has JavaScript and DOM storage on, with a progress
 * bar shown until a page finishes loading. onCreate sets the session cookies for the URL's host
 * through signIn before it calls loadUrl. Back steps through the web view's history before it
 * leaves the screen.
 */
package com.galridex.reader.activity;

import com.galridex.reader.R;
import com.galridex.reader.home.activities.BaseActivity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;

/**
 * Plays a course's SCORM package: its player page (URL) in a web view under the item's TITLE. The
 * page is signed in through the same userId, orgId and authToken cookies the web content player
 * sets.
 */
public class ScormActivity extends BaseActivity {

    protected WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorm);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
        }
        progressBar = findViewById(R.id.webview_progress_bar);
        webView = findViewById(R.id.webview);
        // Script and DOM storage are switched on before loadUrl, so the page has both from its
        // first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // GONE rather than INVISIBLE, so the bar gives its space back. Later page loads do
                // not show it again.
                progressBar.setVisibility(View.GONE);
            }
        });
        String url = getIntent().getStringExtra("URL");
        // The cookies go in before loadUrl, so the first request to the host already carries them.
        signIn(url);
        webView.loadUrl(url);
    }

    /** Hands the session to the page's host as cookies. */
    protected void signIn(String url) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        String domain = Uri.parse(url).getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        // Each cookie is set for the URL's host with Path=/, so it goes with every path on that
        // host. The values are read from the ApplicationLevel singleton at the time of the call.
        cookieManager.setCookie(domain, "userId=" + appLevel.getUserId() + "; Path=/;");
        cookieManager.setCookie(domain, "orgId=" + appLevel.getOrganisationId() + "; Path=/;");
        cookieManager.setCookie(domain, "authToken=" + appLevel.getSessionId() + "; Path=/;");
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history and closes the screen only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
