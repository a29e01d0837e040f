package com.galridex.reader.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * A Zoom live class. The Zoom meeting SDK (ZOOM_MEETING_ID, ZOOM_JWT_TOKEN, KEY, SECRET) is not
 * served, so the class is joined through its meeting URL (extra "URL") in a custom tab.
 */
public class ZoomLiveClassActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        if (url != null && !url.isEmpty()) {
            new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(url));
        }
        finish();
    }
}
