/*
 * Shows a comments thread for one page URL inside a WebView. onCreate reads "page_url" and
 * "page_title" from the intent extras, then buildCommentsHtml inlines the bundled jQuery and adds
 * scripts that load a remote JavaScript SDK and render its comments plugin for that URL. The HTML
 * is loaded with the page URL as its base. A progress bar appears when loading starts and is
 * hidden six seconds after it finishes.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.RawRes;
import com.galridex.reader.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.reader.utility.EdgeToEdgeKt;

import java.io.IOException;
import java.io.InputStream;

public class NewsDiscussionActivity extends AppCompatActivity {

	private String pageUrl;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_news_discussion);
		RelativeLayout rootView = findViewById(IdRes.rl_main);
		EdgeToEdgeKt.enableEdgeToEdge(NewsDiscussionActivity.this,rootView,false);
		Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
		progressBar = (ProgressBar) findViewById(IdRes.news_progress_bar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		WebView webView = (WebView) findViewById(IdRes.news_discussion_webview);

		webView.getSettings().setSupportZoom(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// Of the two zoom settings applied in onCreate, the later setSupportZoom(false) is the one
		// in effect.
		webView.setFocusable(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new WebViewClient() {


			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				// The bar is hidden 6000 ms after the frame finishes rather than at once; the
				// Handler posts to the main thread's looper.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				},6000);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				progressBar.setVisibility(View.VISIBLE);
			}


		});
		Bundle extras = getIntent().getExtras();
		// With no extras, pageUrl stays null, and null is then passed as the base URL and into the
		// HTML.
		if (extras != null) {
			pageUrl = extras.getString("page_url");
			getSupportActionBar().setTitle(extras.getString("page_title"));

		}
		String html = buildCommentsHtml(pageUrl);
		// Using pageUrl as the base URL makes the inline page resolve relative references against
		// that page's address.
		webView.loadDataWithBaseURL(pageUrl, html, "text/html", "UTF-8", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * If the raw resource cannot be read, the IOException is logged and str stays empty, so the
	 * page is built without inline jQuery.
	 */
	private String buildCommentsHtml(String pageUrl) {

		InputStream inputStream;

		String str = "";
		inputStream = getResources().openRawResource(RawRes.jquery_min);
		try {
			// The buffer is sized from available() and filled with a single read, and the bytes
			// are decoded with the platform default charset.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			str = "\n\n<script type=\"text/javascript\">\n" + new String(buffer) + "\n</script>\n";
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The first script waits for document ready, loads the SDK with caching on, initializes it
		// and asks for the login status; the second inserts an SDK script tag unless an element
		// with id facebook-jssdk already exists. The plugin's data-href is the HTML-encoded page
		// URL, so a "&" in it becomes "&amp;", and it lists five posts.
		return "<html><head>"
				+ str
				+ "<meta property=\"fb:app_id\" content=\"YOUR_FACEBOOK_APP_ID\" />"
				+ "<script type=\"text/javascript\">"
				+ "$(document).ready(function() {"
				+ "$.ajaxSetup({ cache: true });"
				+ "$.getScript('https://connect.facebook.net/en_US/sdk.js', function(){"
				+ "FB.init({appId: 'YOUR_FACEBOOK_APP_ID',version: 'v2.5'});"
				+ "$('#loginbutton,#feedbutton').removeAttr('disabled');"
				+ "FB.getLoginStatus(updateStatusCallback);"
				+ "});"
				+ "});"
				+ "</script>"
				+ "<script>(function(d, s, id) { var js, fjs = d.getElementsByTagName(s)[0];"
				+ "if (d.getElementById(id)) return;"
				+ "js = d.createElement(s); js.id = id;"
				+ "js.src = \"https://connect.facebook.net/en_US/sdk.js#xfbml=1&version=v2.5\";"
				+ "fjs.parentNode.insertBefore(js, fjs);"
				+ "}(document, 'script', 'facebook-jssdk'));"
				+ "</script>"
				+ "</head>"
				+ "<body>"
				+ "<div id=\"fb-root\"></div>"
				+ "<div class=\"fb-comments\" data-href=\""
				+ (pageUrl != null ? TextUtils.htmlEncode(pageUrl) : pageUrl)
				+ "\" data-numposts=\"5\"></div> "
				+ "</body></html>";
	}
}
