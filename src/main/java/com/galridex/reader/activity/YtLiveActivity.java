/*
 * Decides once, in onCreate, between a message screen and a playing web view, reading every choice
 * from the launching intent's extras; nothing here checks them again while the screen stays open.
 * Both message cases go through showMessage, which hides the web view. Only the playing case turns
 * on JavaScript and DOM storage and sets the two clients. The web view is destroyed along with the
 * activity.
 */
package com.galridex.reader.activity;

import com.galridex.reader.R;
import com.galridex.reader.home.activities.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galridex.reader.utility.AppUtils;

/**
 * A live class streamed on YouTube or another web player (URL), under ITEM_TITLE. Before it goes
 * live (TIME_TO_LIVE seconds left) the PRE_LIVE_MESSAGE and START_DATE show instead, and once the
 * stream has ended (IS_STREAM_ENDED) the POST_LIVE_MESSAGE. IS_YOUTUBE_PLAYER plays the URL's
 * YouTube video in its embed player; otherwise the URL's page is shown.
 */
public class YtLiveActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yt_live);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("ITEM_TITLE"));
        }
        webView = findViewById(R.id.webview);
        TextView messageView = findViewById(R.id.message_text);

        String url = getIntent().getStringExtra("URL");
        // The ended flag is checked first, so a stream marked ended shows its closing message even
        // when TIME_TO_LIVE is still positive; a missing TIME_TO_LIVE counts as 0 and falls
        // through to playing.
        if (getIntent().getBooleanExtra("IS_STREAM_ENDED", false)) {
            showMessage(messageView, getIntent().getStringExtra("POST_LIVE_MESSAGE"));
        } else if (getIntent().getLongExtra("TIME_TO_LIVE", 0) > 0) {
            String startDate = getIntent().getStringExtra("START_DATE");
            String message = getIntent().getStringExtra("PRE_LIVE_MESSAGE");
            // A null message becomes empty, and the date gets its own line only when present:
            // message "Soon" with date "Monday" shows "Soon\nMonday", while a null message with no
            // date shows an empty text.
            showMessage(messageView, (message == null ? "" : message) + (startDate == null || startDate.isEmpty() ? "" : "\n" + startDate));
        } else {
            messageView.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            if (getIntent().getBooleanExtra("IS_YOUTUBE_PLAYER", false)) {
                // Autoplay in this address can start without a tap because media playback was
                // allowed without a user gesture just above.
                webView.loadUrl("https://www.youtube.com/embed/" + AppUtils.extractYoutubeId(url) + "?autoplay=1");
            } else {
                webView.loadUrl(url);
            }
        }
    }

    private void showMessage(TextView messageView, String message) {
        webView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
