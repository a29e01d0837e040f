/*
 * Shows an about page in a WebView with a custom toolbar title and icon. The URL comes from
 * config: the site root when UIConfig websiteV2 is set, a configured "aboutusURL" when "aboutus"
 * equals "url", and otherwise the base URL's /aboutus?mobile page. The WebViewClient shows the
 * progress bar while a page loads and hides it when loading ends. It sends social and messenger
 * links to outside apps, then reloads the about page. All other links load inside the same
 * WebView.
 */
package com.galridex.reader.home.activities;

import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import com.galridex.reader.R;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

public class AboutUsActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Static accessors that the anonymous WebViewClient below uses to reach this activity's views.
     */
    static WebView getWebView(final AboutUsActivity aboutUsActivity) {
        return aboutUsActivity.webView;
    }

    static ProgressBar getProgressBar(final AboutUsActivity aboutUsActivity) {
        return aboutUsActivity.progressBar;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_about_us);
        RelativeLayout rlMain = findViewById(IdRes.rl_main);
        EdgeToEdgeKt.enableEdgeToEdge(this,rlMain,false);
        webView = findViewById(IdRes.webview);
        progressBar = findViewById(IdRes.webview_progress_bar);

        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        final String aboutUsUrl,aboutUsUrlF;
        SessionUtility sessionUtility = SessionUtility.getInstance(this);
        if (sessionUtility.getConfigBoolean("UIConfig", "websiteV2", false))
            aboutUsUrl = "https://" + appLevel.getBaseUrl();
        else if (sessionUtility.getConfigString("aboutus").equalsIgnoreCase("url")) {
            aboutUsUrl = sessionUtility.getConfigString("aboutusURL");
        } else
            aboutUsUrl = "https://" + appLevel.getBaseUrl() + "/aboutus?mobile";

        Toolbar tool_bar = findViewById(IdRes.tool_bar);
        final TextView toolbarTitle = tool_bar.findViewById(IdRes.txt_title);
        toolbarTitle.setText(ApplicationLevel.getInstance().getLocalizedString(StringRes.aboutus, "aboutus"));
        toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_about_new, 0, 0, 0);
        setSupportActionBar(tool_bar);
        // Hides the action bar's own title so that only the custom txt_title view shows the label.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        AppUtils.setToolbarTitleWithIcon(this, ApplicationLevel.getInstance().getLocalizedString(StringRes.aboutus, "aboutus"), DrawableRes.ic_about_us_big_new);
        aboutUsUrlF = aboutUsUrl;
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Always fetches from the network, so edits to the about page show up without clearing a
        // cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        // JavaScript and DOM storage are on for the page's scripts, while every form of file and
        // file-URL access is turned off.
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Remote Chrome debugging of this WebView is on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                getProgressBar(AboutUsActivity.this).setVisibility(View.GONE);
                getWebView(AboutUsActivity.this).requestFocus();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Passes null instead of the favicon to the default handler.
                super.onPageStarted(view, url, null);
                getProgressBar(AboutUsActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never navigates on its own. Ordinary links
                // are loaded explicitly through view.loadUrl, and a null URL loads nothing.
                if (url != null) {
                    // Social and messenger links open in their own apps, then the page is reloaded
                    if (url.startsWith("whatsapp://") || url.startsWith("tg:join") || url.startsWith("tg://join")
                            || url.contains("youtube.com") || url.contains("tg:resolve") || url.startsWith("https://t.me/")
                            || url.contains("instagram.com") || url.contains("linkedin.com") || url.contains("facebook.com")
                            || url.contains("wa.link") || url.contains("twitter.com")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK starts the outside app in its own task; SINGLE_TOP reuses its
                        // top activity if it is already showing.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app handles the link; stay on the about page.
                        }
                        // Reloads the about page, including when no app could take the link.
                        getWebView(AboutUsActivity.this).loadUrl(aboutUsUrlF);
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });
        webView.loadUrl(aboutUsUrl);
    }
}
