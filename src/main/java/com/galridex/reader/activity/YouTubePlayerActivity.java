package com.galridex.reader.activity;

import com.galridex.reader.R;
import com.galridex.reader.home.activities.BaseActivity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

/**
 * Plays a course video that the in-app player can't: VIDEO_ID by ITEM_TYPE in a web view under
 * ITEM_TITLE. "youtube" and "vimeo" get their embed players (vimeo with VIMEO_H_PARAM when given),
 * "embedCode" is the organisation's embed HTML (or a link), anything else is a page link.
 */
public class YouTubePlayerActivity extends BaseActivity {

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
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        String video = getIntent().getStringExtra("VIDEO_ID");
        String type = getIntent().getStringExtra("ITEM_TYPE");
        String embed = embedUrl(video, type, getIntent().getStringExtra("VIMEO_H_PARAM"));
        if (embed != null) {
            webView.loadUrl(embed);
        } else if (video.trim().startsWith("<")) {
            webView.loadDataWithBaseURL("https://localhost/", video, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(video);
        }
    }

    /** The embed player's address for a youtube or vimeo id; null for other types. */
    static String embedUrl(String videoId, String type, String vimeoHParam) {
        if ("youtube".equalsIgnoreCase(type)) {
            return "https://www.youtube.com/embed/" + videoId;
        }
        if ("vimeo".equalsIgnoreCase(type)) {
            return "https://player.vimeo.com/video/" + videoId
                    + (vimeoHParam == null || vimeoHParam.isEmpty() ? "" : "?h=" + vimeoHParam);
        }
        return null;
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
