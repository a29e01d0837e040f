/*
 * Shows one article or blog entry in an embedded web view and lets the user share it, save it
 * offline or delete the saved copy. onCreate reads the entry from the launching intent: a
 * "blog_id" extra yields an empty RSSItem to be filled later, and otherwise a serialized "ITEM"
 * extra supplies the title and link. The saved flag is set from ArticleStore's saved links and
 * decides which of save or delete the menu shows. Saving and deleting run in AsyncTasks whose
 * results set that flag and call invalidateOptionsMenu.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.MenuRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import api.ApiClient;
import api.ApiResponse;
import articles.ArticleStore;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.NestedWebView;
import com.galridex.reader.entities.RSSItem;
import com.galridex.reader.fragments.BlogItemsFragment;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.ShareHelper;
import navigation.TabType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewsDetailActivity extends AppCompatActivity {

	/**
	 * Holds the entry being shown; SaveArticleTask fills its fields from the server when the
	 * activity was opened by blog id.
	 */
	private RSSItem item;
	private NestedWebView webview;
	private String articleTitle;
	/**
	 * Either the item's link or the raw "blog_id" extra; it is used as the path segment after
	 * "/blog/" and as the key in ArticleStore.
	 */
	private String articleLink;
	private ProgressBar progressBar;
	private ProgressDialog progressDialog;
	private boolean isSaved = false;
	/**
	 * True for both blog launch paths ("blog_id" or IS_FROM_BLOG); it controls menu visibility,
	 * the tab picked on back and the saved-data format.
	 */
	private boolean isFromBlog = false;
	/**
	 * True only when launched with "blog_id", meaning the item is empty and must be fetched from
	 * the server before it can be saved.
	 */
	private boolean isBlog = false;
	/**
	 * At most one save runs at a time; a new save cancels the previous task, and onDestroy cancels
	 * it too.
	 */
	private SaveArticleTask saveTask;

	private SessionUtility mSessionUtility;
	private ApplicationLevel appLevel;




	@Override
	public void onBackPressed() {
		// When nothing sits beneath this screen in the task, a home screen is started first so
		// that finishing here does not leave the app; blog entries land on the STORE tab and
		// others on REFERRERS.
		if (AppUtils.isOnlyActivityInTask(this)) {

			Intent home = new Intent(this, HomeActivity.class);
			if (isFromBlog) {
				home.putExtra("GO_TO_TAB", TabType.STORE.name());
			} else {
				home.putExtra("GO_TO_TAB", TabType.REFERRERS.name());
			}
			startActivity(home);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.mSessionUtility = SessionUtility.getInstance(this);
		appLevel = ApplicationLevel.getInstance();
		if (appLevel.isNotificationsEnabled())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(LayoutRes.activity_news_detail);

		RelativeLayout rootView = findViewById(IdRes.main_content);

		EdgeToEdgeKt.enableEdgeToEdge(NewsDetailActivity.this,rootView,false);


		Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
		toolbar.setVisibility(View.VISIBLE);
		setSupportActionBar(toolbar);

		// Read once here, so isSaved reflects the store at launch and later changes only through
		// the save and delete callbacks.
		ArrayList<String> saved_links = ArticleStore.getSavedLinks(NewsDetailActivity.this);
		Intent intent = getIntent();

		// Blog-id launches have no title yet, so the action bar shows an empty title.
		if (intent.hasExtra("blog_id")) {
			articleLink = intent.getStringExtra("blog_id");
			isFromBlog = true;
			articleTitle = "";
			isBlog = true;
			item = new RSSItem();
		} else {
			item = (RSSItem) intent.getSerializableExtra("ITEM");
			isFromBlog = intent.getBooleanExtra("IS_FROM_BLOG", false);
			articleTitle = item.getTitle();
			articleLink = item.getLink();
		}

		if (saved_links.contains(articleLink))
			isSaved = true;

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(articleTitle);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		webview = (NestedWebView) findViewById(IdRes.webview);

		// Third-party cookies have to be enabled for each WebView separately, so this call covers
		// only the article page.
		CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);


		progressBar = (ProgressBar) findViewById(IdRes.rss_progress_bar);
		progressBar.setVisibility(View.GONE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new ArticleWebViewClient());
		webview.setWebChromeClient(new WebChromeClient());
		String articleUrl = "https://" + mSessionUtility.getOrgDomainName() + "/blog/" + articleLink + "?mobile=true";
		webview.loadUrl(articleUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.news_detail, menu);
		menu.findItem(IdRes.news_download).setTitle(appLevel.getLocalizedString(StringRes.save, "save"));
		menu.findItem(IdRes.news_delete).setTitle(appLevel.getLocalizedString(StringRes.delete, "delete"));
		menu.findItem(IdRes.news_share).setTitle(appLevel.getLocalizedString(StringRes.share, "share"));
		// Blog entries start with save and delete hidden; onPrepareOptionsMenu shows save or
		// delete depending on whether the entry is saved.
		if (isFromBlog) {
			MenuItem save = menu.findItem(IdRes.news_download);
			save.setVisible(false);
			save = menu.findItem(IdRes.news_delete);
			save.setVisible(false);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// cancel(true) keeps onPostExecute from running on a destroyed activity; AsyncTask calls
		// onCancelled instead.
		if (saveTask != null) {
			saveTask.cancel(true);
		}
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key first steps back through the web view's own history and only leaves the
		// screen when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (item.getItemId() == IdRes.news_share) {
			// The deep link is preferred; otherwise the share URL is built like the loaded one but
			// without "?mobile=true", and an empty link gives an error toast.
			if (this.item.getDeepLink() != null && !this.item.getDeepLink().isEmpty()) {
				ShareHelper shareHelper = new ShareHelper();
				shareHelper.share(this, this.item.getDeepLink());
			} else if (!articleLink.isEmpty()) {
				String url = "https://" + mSessionUtility.getOrgDomainName() + "/blog/" + articleLink;
				ShareHelper shareHelper = new ShareHelper();
				shareHelper.share(this, url);
			} else {
				Toast.makeText(NewsDetailActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		if (item.getItemId() == IdRes.news_download) {
			if (saveTask != null)
				saveTask.cancel(true);
			saveTask = new SaveArticleTask();
			// The thread-pool executor lets this save run in parallel rather than queue behind
			// other serial AsyncTasks.
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		}
		if (item.getItemId() == IdRes.news_delete) {
			deleteArticle();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// After a save or delete, invalidateOptionsMenu re-runs this, so delete appears only for
		// saved blog entries and save only for unsaved ones.
		if (isFromBlog) {
			MenuItem save = menu.findItem(IdRes.news_download);
			save.setVisible(!isSaved);
			save = menu.findItem(IdRes.news_delete);
			save.setVisible(isSaved);
		}
		return true;
	}

	public void deleteArticle() {
		// The delete runs on AsyncTask's default serial executor; the three null arguments are
		// ignored by doInBackground.
		AsyncTask<Void, Void, Boolean> removeTask;
		removeTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return ArticleStore.removeSavedArticle(articleLink, NewsDetailActivity.this);
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				if (aBoolean) {
					if (isFromBlog) {
						// Flags the blog list to reload, since one of its saved entries was
						// removed.
						BlogItemsFragment.refreshNeeded = true;
					}
					Toast.makeText(NewsDetailActivity.this, appLevel.getLocalizedString(StringRes.article_removed_success_msg, "article_removed_success_msg"), Toast.LENGTH_SHORT).show();
					isSaved = false;
					invalidateOptionsMenu();
				} else {
					Toast.makeText(NewsDetailActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
				}
			}
		};
		removeTask.execute((Void) null, (Void) null, (Void) null);
	}

	/**
	 * Shows the progress bar while a page loads and passes every link tapped in the article to an
	 * outside handler.
	 */
	private class ArticleWebViewClient extends WebViewClient {


		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, null);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// mailto: and tel: links go to whatever app handles them; if none does, the exception
			// is logged and the tap is swallowed.
			if (url.startsWith("mailto:") || url.startsWith("tel:")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			if (!url.startsWith("https://") && !url.startsWith("http://")) {
				url = "http://" + url;
			}
			String packageName = getString(StringRes.packageName);
			// If the packageName string contains "stucor", the link opens in a Custom Tab when a
			// launcher is available; otherwise AppUtils.openLink handles it.
			if (packageName.contains("stucor")) {

				CustomTabsIntent customTabLauncher = AppUtils.getCustomTabLauncher(NewsDetailActivity.this);

				if (customTabLauncher != null) {

					customTabLauncher.launchUrl(NewsDetailActivity.this, Uri.parse(url));

				} else {

					AppUtils.openLink(NewsDetailActivity.this, url, false, isFromBlog);

				}

			} else {

				AppUtils.openLink(NewsDetailActivity.this, url, false, isFromBlog);
			}

			// Every path returns true, so the WebView never follows a link itself.
			return true;
		}

	}

	/**
	 * Returns "no_internet", "true" or "false" as a string status, which onPostExecute maps to a
	 * toast.
	 */
	private class SaveArticleTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {


			if (!AppUtils.isNetworkAvailable(NewsDetailActivity.this)) {
				return "no_internet";
			}

			int i;
			try {
				// Entries opened by blog id are first filled from the blogs description endpoint
				// using the first element of blogs.data; fetch or parse errors are only logged,
				// and saving then goes ahead with whatever fields the item has.
				if (isBlog) {
					Map<String, String> map = new HashMap<>();
					String clbackurl = getArticleLink();
					map.put("url", clbackurl);
					try {
						ApiResponse apiResponse = ApiClient.post("blogs/description/get", map);
						if (apiResponse.getStatusCode() == 200) {
							String b = apiResponse.getBody();
							JSONObject js = new JSONObject(b).getJSONObject("blogs").getJSONArray("data").getJSONObject(0);
							JSONObject info = js.getJSONObject("galridex:resource");
							getItem().setId(js.getString("_id"));
							getItem().setAuthor(info.getString("galridex:author"));
							getItem().setDescription(info.getString("galridex:text"));
							getItem().setLink(info.getString("galridex:url"));
							getItem().setTitle(info.getString("galridex:title"));
							getItem().setCover(info.optBoolean("galridex:cover", false));
							// Cover size is read only when the cover flag is true, defaulting to
							// height 600 and width 400; otherwise the item's existing sizes are
							// saved.
							if (getItem().isCover()) {
								getItem().setImgHeight(info.optInt("galridex:coverHeight", 600));
								getItem().setImgWidth(info.optInt("galridex:coverWidth", 400));
							}
							getItem().setPubdate(AppUtils.formatDate(js.getJSONObject("createdDate").getString("$date")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Blog entries store a JSON string of id, height and width in the last column,
				// while other articles store the item's clean regex there.
				if (isFromBlog) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("id", getItem().getId());
					jsonObject.put("height", getItem().getImgHeight());
					jsonObject.put("width", getItem().getImgWidth());
					i = ArticleStore.saveArticle(NewsDetailActivity.this, getItem().getLink().trim(),
							getItem().getDescription(), getItem().getPubdate(), getItem().getTitle(), jsonObject.toString());
				} else
					i = ArticleStore.saveArticle(NewsDetailActivity.this, getItem().getLink().trim(),
							getItem().getDescription(), getItem().getPubdate(), getItem().getTitle(), getItem().getCleanRegex());
			} catch (Exception e) {
				e.printStackTrace();
				return "false";
			}
			// saveArticle's count decides success: 1 gives "true", and 0 or less gives "false".
			return i > 0 ? "true" : "false";
		}

		@Override
		protected void onPostExecute(String isSaved) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The parameter shadows the isSaved field, so the field is set through
			// NewsDetailActivity.this below.
			if (isSaved.equals("true")) {
				if (isFromBlog) {
					BlogItemsFragment.refreshNeeded = true;
				}
				Toast.makeText(NewsDetailActivity.this, appLevel.getLocalizedString(StringRes.article_saved_success_msg, "article_saved_success_msg"), Toast.LENGTH_SHORT).show();
				NewsDetailActivity.this.isSaved = true;
				invalidateOptionsMenu();
			} else if (isSaved.equals("false")) {
				Toast.makeText(NewsDetailActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
			} else if (isSaved.equals("no_internet")) {
				Toast.makeText(NewsDetailActivity.this, appLevel.getLocalizedString(StringRes.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private RSSItem getItem() {
		return this.item;
	}

	private String getArticleLink() {
		return this.articleLink;
	}

}
