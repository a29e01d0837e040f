/*
 * Displays one course item or external link in a WebView and uses the ITEM_TYPE extra to decide
 * how it loads. Activities, forms and code items load server URLs directly. Articles are fetched
 * or decrypted by ArticleLoadTask and wrapped with bundled scripts and styles. SCORM pages get
 * session cookies, and live items get a watermark. While an item is shown, onResume starts a
 * one-minute Timer that posts time updates, and onPause, onDestroy and back navigation stop it.
 * Moving to the previous or next item goes out as an OPEN_COURSE_ITEM broadcast, and "Done"
 * records completion through CourseStatusTask, whose result comes back through the
 * CompletionListener callbacks.
 */
package com.galridex.reader.activity;

import AppResources.AnimRes;
import AppResources.ColorRes;
import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.RawRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.card.MaterialCardView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.CustomDiagonalTextView;
import com.galridex.reader.customviews.NestedWebView;
import com.galridex.reader.fragments.WebViewBottomSheet;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.reciever.CustomTabsBottomBarManager;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.AvatarBotHelper;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.CourseStatusTask;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.ScreenUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.ViewStyler;

import api.ApiClient;
import api.ApiResponse;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.documentfile.provider.DocumentFile;
import listeners.CompletionListener;
import listeners.DownloadListener;
import navigation.TabType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for background completion work: CompletionTask calls onError and
 * onNoInternet directly, and onItemCompleted closes the screen once the current item is confirmed
 * done.
 */
public class WebviewActivity extends AppCompatActivity implements DownloadListener, CompletionListener {
    private NestedWebView webView;
    /**
     * Defaults to an empty string so the comparisons and URL building below still work when no
     * ITEM_ID extra is given; onCreate passes it to getAvatarUrlAndTrack even in that case.
     */
    private String itemId = "";
    private String itemTitle;
    /**
     * Both default to empty so the equals checks in onCreate compare against a non-null value
     * whenever the matching extra is absent.
     */
    private String itemType = "", communityType = "";
    /**
     * Mirrors whether the settings panel is showing. toggleSettings flips it, and the resume
     * button, the cancel button and any touch on an article reset it to false.
     */
    public boolean settingsVisible = false;
    private TextView watermarkView;
    /**
     * Set only when the intent carries ITEM_ID; it gates time tracking, the text-settings and
     * print buttons, and the discussion badge.
     */
    private boolean isItemView = false;
    CustomDiagonalTextView diagonalWatermark;
    /**
     * Despite its name, discussionTimer drives the one-minute time reports. watermarkTimer moves
     * the floating watermark. Both are created in startTracking and cancelled and cleared in
     * stopTracking.
     */
    Timer discussionTimer, watermarkTimer;
    TimerTask discussionTimerTask, watermarkTimerTask;
    /**
     * One map is reused for every time report; each call to sendTimeUpdate overwrites the same
     * three keys before posting.
     */
    Map timeParams = new HashMap();
    /**
     * Becomes true when ACTIVITY_DATA is non-empty or when the page calls
     * FormJsInterface.onSubmit. openNextItem uses it to decide whether leaving an activity marks
     * it completed.
     */
    private boolean hasActivityData = false;
    private SessionUtility session;
    private ApplicationLevel appLevel;
    private ProgressBar progressBar;
    private boolean isSample = false;
    private String courseId = "", courseType;
    private boolean allowPrint = false;
    private CourseStatusTask courseStatusTask;
    private boolean isDownloaded;
    private CourseDecryptManager decryptManager;
    private boolean isCompleted = false;
    private boolean allowDiscussion = true;
    /**
     * Set once completion is recorded online or offline. After that, saveTimeSpent sends nothing,
     * so the final interval is not reported twice.
     */
    private boolean isMarkedDone = false;
    private AppCompatImageButton printButton;
    private RelativeLayout mainContent;
    public static boolean videoWatermarkEnabled = true;
    /**
     * Static, so once startTracking turns it on it stays on for every later instance in the same
     * process; nothing here sets it back to false.
     */
    private static boolean staticWatermarkEnabled = false;
    /**
     * Static copies of the user's phone and email are read in onCreate and used by both the moving
     * and the static watermark.
     */
    private static String watermarkPhone;
    private static String watermarkText;
    /**
     * Both values are in milliseconds. The interval is the full Timer period, so it already
     * includes the time the watermark stays visible.
     */
    private int watermarkDuration;
    private int watermarkInterval;
    /**
     * Holds the page's pending file-chooser callback between onShowFileChooser and
     * onActivityResult; it must be answered exactly once and then cleared.
     */
    public ValueCallback filePathCallback;
    private View settingsView;
    private ViewStub settingsStub;
    /**
     * Baseline for elapsed-time reports. startTracking, every timer tick and markItemDone reset
     * it, so each report covers only the time since the last reset.
     */
    long lastTimeMillis = System.currentTimeMillis();
    private AppCompatTextView discussionCountText;
    private int discussionCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate because the landscape and no-title window
        // features below must be requested before any content is attached to the window.
        if (getIntent().hasExtra("ITEM_TYPE")) {
            this.itemType = getIntent().getStringExtra("ITEM_TYPE");
        }

        if (getIntent().hasExtra("COMMUNITY_TYPE")) {
            this.communityType = getIntent().getStringExtra("COMMUNITY_TYPE");
        }

        // Live and code items run full screen in landscape, and later branches also hide their
        // header and bottom navigation.
        if (itemType.equals("graphylive") || itemType.equals("code")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        // Light status-bar icons are paired with the light primary colour set on the next line.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.colorPrimary99));
        Intent i = getIntent();

        // With IS_TAB, the URL opens in a custom tab and this activity finishes. finish() does not
        // return from onCreate, so the rest of setup still runs. If no custom tab launcher is
        // available, the URL is shown in-app by the later branches.
        if (i.hasExtra("IS_TAB")) {
            CustomTabsIntent builder = AppUtils.getCustomTabLauncher(this);
            if (builder != null) {
                String url = i.getStringExtra("URL");
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    url = "http://" + url;
                }
                builder.launchUrl(this, Uri.parse(url));
                this.finish();
            }
        }

        session = SessionUtility.getInstance(this);
        appLevel = ApplicationLevel.getInstance();

        // FLAG_SECURE keeps the window out of screenshots and screen recordings when the
        // application-level setting asks for it.
        if (appLevel.isSecureScreenEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(LayoutRes.activity_webview2);
        mainContent = findViewById(IdRes.main_content);
        EdgeToEdgeKt.enableEdgeToEdge(this, mainContent, false);
        // These values are copied before setupWatermark and startTracking run, because both read
        // the static fields rather than the session.
        watermarkPhone = session.getUserField("phone");
        watermarkText = session.getEmail();
        webView = findViewById(IdRes.webview);
        LinearLayoutCompat bottomContainer = findViewById(IdRes.bottom_container);

        settingsStub = findViewById(IdRes.stub_settings);
        // Only the full-screen item types get the extra end margin, leaving room for the
        // edge-to-edge insets in landscape.
        if (itemType.equals("graphylive") || itemType.equals("code")) {
            EdgeToEdgeKt.applyEndMargin(webView);
        }
        TextView nextItemLabel = findViewById(IdRes.next_item_label);
        TextView prevItemLabel = findViewById(IdRes.prev_item_label);
        AppCompatImageButton backButton = findViewById(IdRes.ib_back);
        AppCompatImageButton textSettingsBtn = findViewById(IdRes.ib_text_settings);
        printButton = findViewById(IdRes.ib_printers);
        discussionCountText = findViewById(IdRes.txt_discussion_count);
        FrameLayout discussionsFrame = findViewById(IdRes.frame_discussions);
        AppCompatImageButton discussionsButton = findViewById(IdRes.ib_discussions);
        LinearLayout avatarContainer = findViewById(IdRes.avatar_container);
        ImageView avatarImage = findViewById(IdRes.avatarImage);
        ViewStyler.applyCircularBorder(avatarContainer, 50, 2, Color.WHITE);

        // The avatar shortcut is hidden when unavailable. Otherwise Glide loads the image cropped
        // to a circle and cached on disk, showing the account icon if loading fails. A load
        // failure is logged and leaves the container visible.
        if (AvatarBotHelper.INSTANCE.isAvatarUnavailable(appLevel.getSessionUtility())) {
            avatarContainer.setVisibility(View.GONE);
        } else {
            String avatarUrl = AvatarBotHelper.INSTANCE.getAvatarImageUrl();
            try {
                ((RequestBuilder) Glide.with(avatarImage.getContext())
                        .load(avatarUrl)
                        .error(R.drawable.ic_nav_account))
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                        .into(avatarImage);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        progressBar = findViewById(IdRes.webview_progress_bar);
        RelativeLayout headerLayout = findViewById(IdRes.rl_header);

        // setupWatermark adds its view into webView, so it must run after webView is looked up
        // above.
        if (itemType.equals("graphylive")) {
            setupWatermark();
        }

        itemTitle = i.getStringExtra("TITLE");
        String courseName = i.getStringExtra("COURSE_NAME");

        String itemName = i.getStringExtra("ITEM_TITLE");
        String moduleName = i.getStringExtra("MODULE_NAME");

        backButton.setOnClickListener(this::closeActivity);
        printButton.setOnClickListener(this::printPage);
        textSettingsBtn.setOnClickListener(this::toggleSettings);
        // Scene content hides all chrome and shows only the web page; onBackPressed also treats
        // this type specially.
        if (communityType.equals("scenes")) {
            headerLayout.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
        }

        // An ITEM_ID marks a course item rather than a plain link, which turns on navigation,
        // tracking and completion handling.
        if (i.hasExtra("ITEM_ID")) {
            isItemView = true;
            isSample = i.getBooleanExtra("IS_SAMPLE", false);
            itemId = i.getStringExtra("ITEM_ID");
            courseId = i.getStringExtra("COURSE_ID");
            String index = i.getStringExtra("INDEX");
            isDownloaded = i.getBooleanExtra("IS_DOWNLOADED", false);
            courseType = i.getStringExtra("COURSE_TYPE");
            isCompleted = i.getBooleanExtra("IS_COMPLETED", false);

            if (i.hasExtra("ALLOW_DISCUSSION")) {
                allowDiscussion = i.getBooleanExtra("ALLOW_DISCUSSION", true);
            }

            // For activities and forms, any non-empty saved answer counts as existing data, so
            // Next can mark the item completed without a new submission.
            if (isActivityOrForm()) {
                if (i.hasExtra("ACTIVITY_DATA")) {
                    String activityData = i.getStringExtra("ACTIVITY_DATA");
                    hasActivityData = activityData != null && activityData.length() > 0;
                }
            }

            if (itemType.equals("graphylive") || itemType.equals("code")) {
                headerLayout.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
            } else {
                // "Done" appears only when the item still needs completion, and in that case
                // openNextItem routes the tap to markItemDone. Otherwise the label simply moves to
                // the next item.
                if (isCompleted || isSample || isActivityOrForm() || AppUtils.isCompletionNotRequired(courseType)) {
                    nextItemLabel.setText(appLevel.getLocalizedString(StringRes.next_toc_item, "next_toc_item"));
                } else {
                    nextItemLabel.setText("Done");
                }

                prevItemLabel.setText(appLevel.getLocalizedString(StringRes.prev_toc_item, "prev_toc_item"));
                // Samples hide both navigation labels but keep their space (INVISIBLE). The first
                // item removes only the previous label (GONE).
                if (isSample) {
                    prevItemLabel.setVisibility(View.INVISIBLE);
                    nextItemLabel.setVisibility(View.INVISIBLE);
                } else {
                    if (index.equals("first")) {
                        prevItemLabel.setVisibility(View.GONE);
                    }
                }

                nextItemLabel.setOnClickListener(this::openNextItem);

                prevItemLabel.setOnClickListener(this::openPrevItem);
            }


        } else {
            // Without an item id, the screen is a plain viewer and has no previous/next bar.
            bottomContainer.setVisibility(View.GONE);
        }

        // The returned value is captured for the avatar click handler at the end of onCreate, so
        // it is computed once per screen.
        String finalCommunityType = AvatarBotHelper.INSTANCE.getAvatarUrlAndTrack(appLevel, appLevel.getSessionUtility(), itemId);
        if (!itemType.equals("graphylive") && !itemType.equals("code")) {
            AppCompatTextView title = findViewById(IdRes.txt_title);
            title.setText(itemTitle);
        }

        // The cache mode is set twice; the later LOAD_DEFAULT is the one that takes effect. File
        // access and DOM storage are enabled for the bundled scripts and pages loaded below.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Cookies, including third-party ones, are accepted because SCORM content reads its
        // session values from the cookies set further down.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        WebSettings webviewSettings = webView.getSettings();
        webviewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // The loading branches are checked in order: activity or form, code, any other non-empty
        // type except scorm and graphylive (articles and links), scorm, graphylive, and finally
        // any remaining case such as an empty type, which loads the URL extra with default
        // clients.
        if (itemType.length() > 0 && isActivityOrForm()) {
            FormJsInterface jsInterface = new FormJsInterface();
            webView.setWebViewClient(new ContentWebViewClient());
            webView.setWebChromeClient(new ContentChromeClient());
            // The page reaches onSubmit under the name "FormJsInterface", and that call is what
            // sets hasActivityData.
            webView.addJavascriptInterface(jsInterface, "FormJsInterface");

            String url;

            // The preview URL carries only the organisation id. The regular URL also adds API
            // version 2, the session id and the user id as query parameters. The two paths differ
            // by a leading slash after the base URL.
            if (isSample) {
                url = ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "preview/courses/mobile/" + courseId + "/activities/" + itemId + "/get?orgId=" + appLevel.getOrganisationId();
            } else {
                url = ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "/courses/mobile/" + courseId + "/activities/" + itemId + "/get?apiVersion=2&authToken=" + appLevel.getSessionId() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrganisationId();
            }

            webView.loadUrl(url);
        } else if (itemType.equalsIgnoreCase("code")) {
            // The code-runner page can close this screen by calling onBackPressed on the
            // "GraphyCompilerJsInterface" object.
            CompilerJsInterface jsInterface = new CompilerJsInterface();
            webView.setWebViewClient(new ContentWebViewClient());
            webView.setWebChromeClient(new ContentChromeClient());
            webView.addJavascriptInterface(jsInterface, "GraphyCompilerJsInterface");
            webView.requestFocus(View.FOCUS_DOWN);
            // Requesting focus on touch down and up lets the editor inside the page receive
            // keyboard input. Returning false lets the WebView still handle the touch itself.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            String url;

            // Sample code items are built from the organisation's own domain with a /readerapi/
            // prefix, while regular ones use the configured base URL; both send auth values and
            // os=android.
            if (isSample) {
                url = "https://" + session.getOrgDomainName() + "/readerapi/preview/courses/mobile/" + courseId + "/codes/" + itemId + "?authToken=" + appLevel.getSessionId() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrganisationId() + "&os=android";
            } else {
                url = ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses/mobile/" + courseId + "/codes/" + itemId + "?authToken=" + appLevel.getSessionId() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrganisationId() + "&os=android";
            }

            webView.loadUrl(url);
        } else if (itemType.length() > 0 && !itemType.equalsIgnoreCase("scorm") && !itemType.equalsIgnoreCase("graphylive")) {
            ArticleJsInterface jsInterface = new ArticleJsInterface();
            webView.setWebViewClient(new ContentWebViewClient());
            webView.setWebChromeClient(new ContentChromeClient());
            webView.addJavascriptInterface(jsInterface, "JsInterface");

            String url;
            if (isSample) {
                url = "preview/courses/" + courseId + "/articles/" + itemId + "/get";
            } else {
                url = "v1/courses/" + courseId + "/articles/" + itemId + "/get";
            }

            new ArticleLoadTask().execute(url);

            // Any touch on the article closes the settings panel without consuming the event.
            webView.setOnTouchListener((view, motionEvent) -> onWebTouch(view, motionEvent));
        } else if (itemType.equalsIgnoreCase("scorm")) {
            // If the URL extra is malformed, domain stays null and the cookies below are set with
            // a null domain.
            URL url = null;
            String domain = null;
            try {
                url = new URL(i.getStringExtra("URL"));
                domain = url.getHost();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            webView.setWebViewClient(new ContentWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());

            // The user, organisation and session values are set as root-path cookies on the
            // content host before the load, so the package's first request already carries them.
            cookieManager.setCookie(domain, "userId=" + appLevel.getUserId() + "; Path=/;");
            cookieManager.setCookie(domain, "orgId=" + appLevel.getOrganisationId() + "; Path=/;");
            cookieManager.setCookie(domain, "authToken=" + appLevel.getSessionId() + "; Path=/;");

            webView.loadUrl(i.getStringExtra("URL"));
        } else if (itemType.equalsIgnoreCase("graphylive")) {
            GraphyJsInterface jsInterface = new GraphyJsInterface();
            webView.setWebViewClient(new ContentWebViewClient());
            webView.setWebChromeClient(new ContentChromeClient());
            webView.addJavascriptInterface(jsInterface, "ClxAndroidJsInterface");

            webView.loadUrl(i.getStringExtra("URL"));

        } else {
            // The default WebViewClient never hides the progress bar, so it is hidden here before
            // loading.
            progressBar.setVisibility(View.GONE);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            String url = i.getStringExtra("URL");
            webView.loadUrl(url);
        }

        // The discussion count is fetched only for online article items where discussion is
        // enabled both for the session and for this item.
        if (isItemView && itemType.equals("article") && session.isDiscussionEnabled() && AppUtils.isNetworkAvailable(this) && allowDiscussion) {
            loadDiscussionCount();
        }

        // The text-settings button is hidden for SCORM, links, activities and forms. For other
        // types it is shown only in item view.
        if (itemType.equals("scorm") || itemType.equals("link") || isActivityOrForm()) {
            textSettingsBtn.setVisibility(View.GONE);
        } else {
            if (isItemView) {
                textSettingsBtn.setVisibility(View.VISIBLE);
            }
        }

        // The badge is set up here with a count of 0, which hides it until loadDiscussionCount
        // finishes and updates it.
        if (isItemView && itemType.equals("article") && allowDiscussion) {
            discussionsFrame.setVisibility(View.VISIBLE);
            updateDiscussionBadge();
            discussionsButton.setOnClickListener(this::openDiscussion);
        } else {
            discussionsFrame.setVisibility(View.GONE);
        }

        avatarContainer.setOnClickListener(v -> showBottomSheet(finalCommunityType, courseName, itemName, moduleName, v));
    }

    private void goBack() {
        onBackPressed();
    }

    /**
     * JavaScript interface methods run on a WebView background thread, so back navigation is moved
     * onto the UI thread.
     */
    private void goBackOnUi() {
        runOnUiThread(() -> goBack());
    }

    private void closeActivity(View view) {
        finish();
    }

    private void printPage(View view) {
        printPage();
    }

    /**
     * The whole WebView document is sent to the system print service with default attributes. The
     * job name is the app name followed by " Document".
     */
    private void printPage() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter();
        printManager.print(getString(StringRes.app_name) + " Document", adapter, new PrintAttributes.Builder().build());
    }

    /**
     * Opening the panel lets showSettingsPopup inflate or reveal it; closing only hides it, so the
     * inflated view is kept for reuse.
     */
    private void toggleSettings(View view) {
        if (!settingsVisible) {
            showSettingsPopup();
            settingsVisible = true;
        } else {
            hideSettings();
            settingsVisible = false;
        }
    }

    private void onResumeLearning(View view) {
        hideSettings();
        settingsVisible = false;
    }

    /**
     * Cancel closes the panel, reapplies the size shown in the label and resets the theme to
     * white. The label must hold a plain integer, or parseInt throws.
     */
    private void onSettingsCancel(TextView fontSizeText, View v) {
        hideSettings();
        settingsVisible = false;

        int size = Integer.parseInt(fontSizeText.getText().toString());
        setFontSize(size);
        changeTheme2("white");
    }

    /**
     * The font size cannot go below 15. For example, at 16 a press sets 15 and updates the page;
     * the next press only disables this button. A later increase turns it back on.
     */
    private void decreaseFontSize(TextView fontSizeText, Button decreaseFontBtn, Button increaseFontBtn, View v) {
        int text = Integer.parseInt(fontSizeText.getText().toString());
        if (text > 15) {
            text -= 1;
            increaseFontBtn.setEnabled(true);
            fontSizeText.setText(String.valueOf(text));
            setFontSize(text);
        } else {
            decreaseFontBtn.setEnabled(false);
        }
    }

    /**
     * The mirror of decreaseFontSize with a ceiling of 22: for example, 21 becomes 22, and the
     * next press disables the plus button.
     */
    private void increaseFontSize(TextView fontSizeText, Button increaseFontBtn, Button decreaseFontBtn, View view) {
        int text = Integer.parseInt(fontSizeText.getText().toString());
        if (text < 22) {
            text += 1;
            decreaseFontBtn.setEnabled(true);
            fontSizeText.setText(String.valueOf(text));
            setFontSize(text);
        } else {
            increaseFontBtn.setEnabled(false);
        }
    }

    /**
     * A 2dp stroke marks the chosen card and the others get 0, so exactly one theme card looks
     * selected. The name is passed on to the page's changeTheme function.
     */
    private void selectWhiteTheme(MaterialCardView whiteBackground, MaterialCardView blackBackground, MaterialCardView sepiaBackground, View v) {
        whiteBackground.setStrokeWidth(ScreenUtils.INSTANCE.dpToPx(2.0F));
        blackBackground.setStrokeWidth(0);
        sepiaBackground.setStrokeWidth(0);
        changeTheme2("white");
    }

    private void selectNightTheme(MaterialCardView whiteBackground, MaterialCardView blackBackground, MaterialCardView sepiaBackground, View view) {
        whiteBackground.setStrokeWidth(0);
        blackBackground.setStrokeWidth(ScreenUtils.INSTANCE.dpToPx(2.0F));
        sepiaBackground.setStrokeWidth(0);
        changeTheme2("night");
    }

    private void selectSepiaTheme(MaterialCardView whiteBackground, MaterialCardView blackBackground, MaterialCardView sepiaBackground, View view) {
        whiteBackground.setStrokeWidth(0);
        blackBackground.setStrokeWidth(0);
        sepiaBackground.setStrokeWidth(ScreenUtils.INSTANCE.dpToPx(2.0F));
        changeTheme2("sepia");
    }

    /**
     * The three alignment buttons behave as a radio group: the chosen one gets the enabled
     * background and the other two the gray one.
     */
    private void selectJustifyLeft(ImageView justify, ImageView justifyCenter, ImageView justifyLeft, View view) {
        justify.setBackgroundResource(DrawableRes.bg_image_gray);
        justifyCenter.setBackgroundResource(DrawableRes.bg_image_gray);
        justifyLeft.setBackgroundResource(DrawableRes.bg_image_enabled);
        changeTextAlignment2("justify-left");
    }

    private void selectJustifyCenter(ImageView justify, ImageView justifyCenter, ImageView justifyLeft, View view) {
        justify.setBackgroundResource(DrawableRes.bg_image_gray);
        justifyCenter.setBackgroundResource(DrawableRes.bg_image_enabled);
        justifyLeft.setBackgroundResource(DrawableRes.bg_image_gray);
        changeTextAlignment2("justify-center");
    }

    private void selectJustify(ImageView justify, ImageView justifyCenter, ImageView justifyLeft, View view) {
        justify.setBackgroundResource(DrawableRes.bg_image_enabled);
        justifyCenter.setBackgroundResource(DrawableRes.bg_image_gray);
        justifyLeft.setBackgroundResource(DrawableRes.bg_image_gray);
        changeTextAlignment2("justify");
    }


    /**
     * The line-height buttons use the same radio-style backgrounds; the string sent to the page
     * names a style, not a numeric height.
     */
    private void selectLineHeightSmall(ImageView lineHeightSmall, ImageView lineHeightMedium, ImageView lineHeightLarge, View view) {
        lineHeightSmall.setBackgroundResource(DrawableRes.bg_image_enabled);
        lineHeightMedium.setBackgroundResource(DrawableRes.bg_image_gray);
        lineHeightLarge.setBackgroundResource(DrawableRes.bg_image_gray);
        changeLineHeight2("line-height-small");
    }

    private void selectLineHeightMedium(ImageView lineHeightSmall, ImageView lineHeightMedium, ImageView lineHeightLarge, View view) {
        lineHeightSmall.setBackgroundResource(DrawableRes.bg_image_gray);
        lineHeightMedium.setBackgroundResource(DrawableRes.bg_image_enabled);
        lineHeightLarge.setBackgroundResource(DrawableRes.bg_image_gray);
        changeLineHeight2("line-height-medium");
    }

    private void selectLineHeightLarge(ImageView lineHeightSmall, ImageView lineHeightMedium, ImageView lineHeightLarge, View view) {
        lineHeightSmall.setBackgroundResource(DrawableRes.bg_image_gray);
        lineHeightMedium.setBackgroundResource(DrawableRes.bg_image_gray);
        lineHeightLarge.setBackgroundResource(DrawableRes.bg_image_enabled);
        changeLineHeight2("line-height-large");
    }

    /**
     * Moving back never enables the next item in the listener, and tracking stops before finish so
     * no timer outlives the screen.
     */
    private void openPrevItem(View view) {
        broadcastCurrentItem(itemId, "prev", false);
        stopTracking();
        finish();
    }

    /**
     * Items that need no completion just move on. Activities and forms are marked completed
     * locally only if they have data. Anything else goes through markItemDone, which may wait for
     * the server.
     */
    private void openNextItem(View view) {
        if (isCompleted || isSample || AppUtils.isCompletionNotRequired(courseType)) {
            broadcastCurrentItem(itemId, "next", false);
            stopTracking();
            super.finish();
        } else {
            // For activities and forms, only a saved submission marks the item completed and
            // enables the next item; without data the user still moves on.
            if (isActivityOrForm()) {
                if (!hasActivityData) {
                    broadcastCurrentItem(itemId, "next", false);
                } else {
                    session.markItemCompleted(courseId, itemId);
                    broadcastCurrentItem(itemId, "next", true);
                }

                stopTracking();
                super.finish();
            } else {
                markItemDone();
            }
        }
    }

    /**
     * Whole seconds since the last baseline, truncated; for example, 95,400 ms gives 95. The
     * baseline is reset right away so the next report does not count the same time again.
     */
    private void markItemDone() {
        long seconds = (System.currentTimeMillis() - lastTimeMillis) / 1000L;
        lastTimeMillis = System.currentTimeMillis();
        // Online, any earlier completion task is cancelled so only one result reaches
        // onItemCompleted, which then closes the screen.
        if (AppUtils.isNetworkAvailable(this)) {
            if (courseStatusTask != null) {
                courseStatusTask.cancel(true);
            }
            courseStatusTask = new CourseStatusTask(this, this, courseId, itemId, seconds);
            courseStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        // Offline: store progress locally and move on
        isMarkedDone = true;
        session.saveOfflineProgress(courseId, itemId, (int) seconds, true);
        broadcastCurrentItem(itemId, "next", true);
        finish();
    }

    private boolean isActivityOrForm() {
        return itemType.equalsIgnoreCase("activity") || itemType.equalsIgnoreCase("form");
    }

    private void hideWatermark() {
        watermarkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returning false lets the WebView go on to scroll or tap as usual after the panel closes.
     */
    private boolean onWebTouch(View view, MotionEvent motionEvent) {
        hideSettings();
        settingsVisible = false;
        return false;
    }

    /**
     * The discussion screen gets the same item, course and sample flags so it can load the
     * matching thread.
     */
    private void openDiscussion(View view) {
        Intent i = new Intent(this, CourseItemDiscussionActivity.class);
        i.putExtra("ITEM_ID", itemId);
        i.putExtra("ITEM_TITLE", itemTitle);
        i.putExtra("COURSE_ID", courseId);
        i.putExtra("IS_SAMPLE", isSample);
        startActivity(i);
        overridePendingTransition(AnimRes.slide_in, AnimRes.slide_out);
    }

    private void showBottomSheet(String finalCommunityType, String courseName, String itemName, String moduleName, View view) {
        WebViewBottomSheet bottomSheet2 = WebViewBottomSheet.Companion.newInstance(finalCommunityType, courseId, itemId, courseName, itemName, moduleName);
        bottomSheet2.show(getSupportFragmentManager(), "WebViewBottomSheet");
    }

    /**
     * setPackage limits delivery to receivers inside this app. ENABLE_NEXT_ITEM tells the listener
     * whether the move came from a completed item.
     */
    private void broadcastCurrentItem(String itemId, String whichItem, boolean enableNextItem) {
        Intent i = new Intent("OPEN_COURSE_ITEM");
        i.putExtra("CURRENT_ITEM_ID", itemId);
        i.putExtra("ACTION", whichItem);
        i.putExtra("ENABLE_NEXT_ITEM", enableNextItem);
        i.setPackage(getPackageName());
        sendBroadcast(i);
    }

    /**
     * Runs off the main thread, either on the Timer thread or inside an AsyncTask. Offline, time
     * is stored only for downloaded courses; for other courses the seconds are not recorded.
     */
    private void sendTimeUpdate(int seconds) {
        if (AppUtils.isNetworkAvailable(this)) {
            timeParams.put("itemId", itemId);
            timeParams.put("time", String.valueOf(seconds));
            timeParams.put("apiVersion", "2");
            try {
                ApiClient.post("/courses/" + courseId + "/time/update", timeParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            return;
        }

        if (isDownloaded) {
            session.saveOfflineTime(courseId, itemId, seconds);
        }
    }

    /**
     * Reports the time since the last tick or resume when the screen pauses. Samples and items
     * already marked done send nothing.
     */
    private void saveTimeSpent() {
        if (!isSample && !isMarkedDone) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    long currentTimeMillis = System.currentTimeMillis();
                    sendTimeUpdate((int) ((currentTimeMillis - lastTimeMillis) / 1000L));
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
        }
    }

    /**
     * Only the total is needed, so the request asks for a single record (limit 1, skip 0) and
     * reads the "total" field of the reply.
     */
    private void loadDiscussionCount() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map queryParams = new HashMap();
                queryParams.put("limit", "1");
                queryParams.put("skip", "0");
                queryParams.put("courseId", courseId);
                queryParams.put("courseItemId", itemId);

                try {
                    response = ApiClient.get("activities/organization/" + appLevel.getOrganisationId(), queryParams, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any non-200 status, including the default code kept when the request threw, or
                // unparsable JSON leaves the count unchanged and the badge is not refreshed.
                if (response.getStatusCode() == 200) {
                    try {
                        discussionCount = new JSONObject(response.getBody()).optInt("total", 0);
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result != null && ((String) result).equalsIgnoreCase("true")) {
                    updateDiscussionBadge();
                }
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * When this is the only activity in the task, or the content is a scene, HomeActivity is
     * opened first so back does not leave the app with nothing behind it.
     */
    @Override
    public void onBackPressed() {
        if (isItemView) {
            stopTracking();
        }

        if (AppUtils.isOnlyActivityInTask(this) || communityType.equals("scenes")) {
            Intent intent = new Intent(this, HomeActivity.class);

            String targetTab = AppUtils.getDefaultTab(this);

            // In an app that is only a community, scenes return to the account tab instead of the
            // default tab.
            if (session.getBoolean("communityOnlyApp", false)) {
                if (communityType.equals("scenes")) {
                    targetTab = TabType.ACCOUNT.name();
                }
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("GO_TO_TAB", targetTab);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * Stopping here as well covers the case where the screen is destroyed without passing through
     * the back handler.
     */
    @Override
    public void onDestroy() {
        if (isItemView) {
            stopTracking();
        }
        super.onDestroy();
    }

    /**
     * Each resume creates fresh timers and resets the baseline; onPause cancels them, so no two
     * tracking timers run at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isItemView) {
            startTracking();
        }
    }

    /**
     * The final interval must be saved before stopTracking, which discards the timers but leaves
     * lastTimeMillis as the start of that interval.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isItemView) {
            saveTimeSpent();
            stopTracking();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The diagonal watermark's size depends on the screen, so it is laid out and drawn again after
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (diagonalWatermark != null) {
            diagonalWatermark.requestLayout();
            diagonalWatermark.invalidate();
        }
    }

    private void updateDiscussionBadge() {
        if (discussionCount > 0) {
            discussionCountText.setVisibility(View.VISIBLE);
            discussionCountText.setText(String.valueOf(discussionCount));
        } else {
            discussionCountText.setVisibility(View.GONE);
        }
    }

    /**
     * The watermark is a hidden TextView added directly inside the WebView. It shows the email
     * alone, or the phone and email on two lines when a phone is known.
     */
    private void setupWatermark() {
        watermarkView = new TextView(this);
        if (watermarkPhone.isEmpty()) {
            watermarkView.setText(watermarkText);
        } else {
            String html = "<p>" + watermarkPhone + "<br>" + watermarkText + "</p>";
            watermarkView.setText(Html.fromHtml(html));
        }

        // Config values are in seconds and are stored in milliseconds. For example, a duration of
        // "5" and a gap of "15" give 5,000 ms on screen and a 20,000 ms period. A non-numeric
        // value would throw NumberFormatException.
        String duration = session.getConfigString("videoWatermarkDuration");
        if (!duration.isEmpty()) {
            watermarkDuration = Integer.parseInt(duration) * 1000;
        } else {
            watermarkDuration = 10000;
        }
        String interval = session.getConfigString("videoWatermarkTimeInterval");
        if (!interval.isEmpty()) {
            watermarkInterval = watermarkDuration + (Integer.parseInt(interval) * 1000);
        } else {
            watermarkInterval = 20000;
        }
        watermarkView.setVisibility(View.GONE);
        webView.addView(watermarkView);
    }

    /**
     * Picks y below height minus 100 and x below width minus 250, then raises either one to at
     * least 10. For example, on a 1080-pixel-wide screen x falls between 10 and 829. The view
     * hides again after watermarkDuration.
     */
    public void showWatermarkAtRandomPosition() {
        Random random = new Random();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int y = random.nextInt(displayMetrics.heightPixels - 100);
        int x = random.nextInt(displayMetrics.widthPixels - 250);
        if (y < 10) {
            y = 10;
        }
        if (x < 10) {
            x = 10;
        }
        watermarkView.setY(y);
        watermarkView.setX(x);
        watermarkView.setVisibility(View.VISIBLE);
        // The Handler is created on the UI thread, because the caller runs this through
        // runOnUiThread, so the delayed hide also runs on the UI thread.
        new Handler().postDelayed(() -> hideWatermark(), watermarkDuration);
    }

    /**
     * A fresh TimerTask is built on each start because a task scheduled on a cancelled Timer
     * cannot be scheduled again.
     */
    private void createWatermarkTask() {
        watermarkTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> showWatermarkAtRandomPosition());
            }
        };
    }

    /**
     * A ViewStub can be inflated only once, so later openings just make the kept view visible
     * again. The labels and listeners below are rebound on every opening.
     */
    private void showSettingsPopup() {
        if (settingsView == null) {
            settingsView = settingsStub.inflate();
        } else {
            settingsView.setVisibility(View.VISIBLE);
        }

        LinearLayoutCompat llTextSize = settingsView.findViewById(IdRes.ll_text_size);
        LinearLayoutCompat llBg = settingsView.findViewById(IdRes.ll_bg);

        AppCompatTextView textSizeTxt = settingsView.findViewById(IdRes.txt_text_size);

        AppCompatSeekBar textSizeSeek = settingsView.findViewById(IdRes.text_size_seek_bar);

        Button decrease_font_btn = settingsView.findViewById(IdRes.decrease_font_btn);
        Button increase_font_btn = settingsView.findViewById(IdRes.increase_font_btn);


        TextView fontSizeText = settingsView.findViewById(IdRes.text_size_label);

        TextView settingsHeading = settingsView.findViewById(IdRes.popup_heading);
        TextView fontSizeLabel = settingsView.findViewById(IdRes.font_size_label);
        TextView themeLabel = settingsView.findViewById(IdRes.theme_label);

        TextView resumeLearningBtn = settingsView.findViewById(IdRes.btn_resume_learning);
        TextView laterBtn = settingsView.findViewById(IdRes.btn_cancel);

        settingsHeading.setText(appLevel.getLocalizedString(StringRes.text_settings, "text_settings"));
        fontSizeLabel.setText(appLevel.getLocalizedString(StringRes.fontsize_label, "fontsize_label"));
        themeLabel.setText(appLevel.getLocalizedString(StringRes.theme, "theme"));
        resumeLearningBtn.setText(appLevel.getLocalizedString(StringRes.resume_learning, "resume_learning"));
        laterBtn.setText(appLevel.getLocalizedString(StringRes.later, "later"));


        settingsView.findViewById(IdRes.btn_resume_learning).setOnClickListener(v -> onResumeLearning(v));
        settingsView.findViewById(IdRes.btn_cancel).setOnClickListener(v -> onSettingsCancel(fontSizeText, v));

        // The empty listener absorbs taps on the panel background so they do not reach views
        // underneath.
        llBg.setOnClickListener(v -> {});

        decrease_font_btn.setOnClickListener(v -> decreaseFontSize(fontSizeText, decrease_font_btn, increase_font_btn, v));

        increase_font_btn.setOnClickListener(v -> increaseFontSize(fontSizeText, increase_font_btn, decrease_font_btn, v));

        // Seek progress 0 to 7 maps to font sizes 15 to 22, the same range the plus and minus
        // buttons allow; for example, progress 3 gives 18 and the label "18/22".
        textSizeSeek.setMax(7);
        textSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int size = progress + 15;
                textSizeTxt.setText(size + "/22");

                setFontSize(size);

                // Keep the size label above the seek bar thumb
                int x = seekBar.getThumb().getBounds().left;
                int eighthPx = ScreenUtils.INSTANCE.dpToPx(48.0F);
                x = x + eighthPx;
                llTextSize.setX(x);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        MaterialCardView whiteBackground = settingsView.findViewById(IdRes.white_background);
        MaterialCardView blackBackground = settingsView.findViewById(IdRes.black_background);
        MaterialCardView sepiaBackground = settingsView.findViewById(IdRes.sepia_background);

        ImageView lineHeightSmall = settingsView.findViewById(IdRes.line_height_small);
        ImageView lineHeightMedium = settingsView.findViewById(IdRes.line_height_medium);
        ImageView lineHeightLarge = settingsView.findViewById(IdRes.line_height_large);

        ImageView justifyLeft = settingsView.findViewById(IdRes.justify_left);
        ImageView justifyCenter = settingsView.findViewById(IdRes.justify_center);
        ImageView justify = settingsView.findViewById(IdRes.justify);

        whiteBackground.setOnClickListener(v -> selectWhiteTheme(whiteBackground, blackBackground, sepiaBackground, v));
        blackBackground.setOnClickListener(v -> selectNightTheme(whiteBackground, blackBackground, sepiaBackground, v));
        sepiaBackground.setOnClickListener(v -> selectSepiaTheme(whiteBackground, blackBackground, sepiaBackground, v));

        justifyLeft.setOnClickListener(v -> selectJustifyLeft(justify, justifyCenter, justifyLeft, v));
        justifyCenter.setOnClickListener(v -> selectJustifyCenter(justify, justifyCenter, justifyLeft, v));
        justify.setOnClickListener(v -> selectJustify(justify, justifyCenter, justifyLeft, v));

        lineHeightSmall.setOnClickListener(v -> selectLineHeightSmall(lineHeightSmall, lineHeightMedium, lineHeightLarge, v));
        lineHeightMedium.setOnClickListener(v -> selectLineHeightMedium(lineHeightSmall, lineHeightMedium, lineHeightLarge, v));
        lineHeightLarge.setOnClickListener(v -> selectLineHeightLarge(lineHeightSmall, lineHeightMedium, lineHeightLarge, v));
    }

    private void hideSettings() {
        if (settingsView != null && settingsView.getVisibility() == View.VISIBLE) {
            settingsView.setVisibility(View.GONE);
        }
    }

    /**
     * The diagonal watermark is created once per activity and fills the main content. Later calls,
     * such as another resume, do nothing once it exists.
     */
    private void showStaticWatermark(String text) {
        if (mainContent != null && diagonalWatermark == null) {
            diagonalWatermark = new CustomDiagonalTextView(this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            diagonalWatermark.setLayoutParams(params);
            diagonalWatermark.setText(text);
            mainContent.addView(diagonalWatermark);
        }
    }

    /**
     * Returns true only when the origin's host equals, ignoring case, the base API host, the
     * organisation domain, or the host of the URL extra. A null origin or a missing host returns
     * false.
     */
    private boolean isTrustedOrigin(Uri origin) {
        String host = origin != null ? origin.getHost() : null;
        if (host == null) {
            return false;
        }
        String url = getIntent().getStringExtra("URL");
        String baseHost = Uri.parse(ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name())).getHost();
        return host.equalsIgnoreCase(baseHost)
                || host.equalsIgnoreCase(session.getOrgDomainName())
                || (url != null && host.equalsIgnoreCase(Uri.parse(url).getHost()));
    }

    /**
     * Nothing happens if the permission is already granted. If the system says a rationale should
     * be shown, only a toast appears and no request is made. Otherwise a runtime request is made
     * with the given code.
     */
    public void requestPermission(String origin, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, permission)) {
                Toast.makeText(this, "shouldShowRequestPermissionRationale",
                        Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission}, requestCode);
            }
        }

    }

    /**
     * Image and asset requests to the API host are routed through interceptContent, so downloaded
     * articles read decrypted local files and online ones gain auth parameters. SCORM, live and
     * code items are never intercepted.
     */
    private class ContentWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            String baseUrl = ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()).replace("/readerapi/", "");
            if (url.startsWith(baseUrl) && !itemType.equals("scorm") && !itemType.equals("graphylive") && !itemType.equals("code")) {
                if (url.contains("images") || url.contains("assets")) {
                    return interceptContent(url);
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * This newer overload applies the same rule using the request's URL.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String requestUrl = request.getUrl().toString();
            String baseUrl = ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()).replace("/readerapi/", "");

            if (requestUrl.startsWith(baseUrl) && !itemType.equals("scorm") && !itemType.equals("graphylive") && !itemType.equals("code")) {
                if (requestUrl.contains("images") || requestUrl.contains("assets")) {
                    return interceptContent(request.getUrl().toString());
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        // Serves article images/assets from the decrypted download, or fetches them with auth parameters
        private WebResourceResponse interceptContent(String url) {
            if (isDownloaded) {
                try {
                    // The percent-decoded URL keeps the file name readable; for example,
                    // ".../images/a%20b.png" gives the file name "a b.png".
                    String decodedUrl = URLDecoder.decode(url, "UTF-8");
                    String fileName = decodedUrl.substring(decodedUrl.lastIndexOf('/') + 1);

                    return decryptManager.getDecryptedResource(decodedUrl, itemId, fileName);
                } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else {
                String url1 = null;

                // URLs that contain "/s/articles" are fetched as they are. Other article URLs get
                // "readerapi/articles" in place of "articles" plus the auth query. When neither
                // matches, url1 stays null, new URL throws MalformedURLException, the IOException
                // catch absorbs it, and null is returned.
                if (url.contains("/s/articles")) {
                    url1 = url;
                } else {
                    if (url.contains("articles")) {
                        url1 = url.replace("articles", "readerapi/articles");
                        url1 += "?authToken=" + appLevel.getSessionId() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrganisationId();
                    }
                }

                try {
                    HttpsURLConnection mContentConn = (HttpsURLConnection) new URL(url1).openConnection();
                    mContentConn.setConnectTimeout(5000);
                    mContentConn.setRequestMethod("GET");
                    mContentConn.setRequestProperty("Accept-Charset", "UTF-8");

                    String finalUrl1 = url1;
                    // The platform's default hostname check runs only for hosts found in the
                    // request URL, the base URL or one fixed storage host. Any other host fails
                    // verification and the connection is refused.
                    mContentConn.setHostnameVerifier((hostname, session) -> {
                        String baseUrl = ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name());
                        if (finalUrl1.contains(hostname) || baseUrl.contains(hostname) || hostname.equalsIgnoreCase("output-test-videos.s3.amazonaws.com")) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                        return false;
                    });

                    mContentConn.connect();
                    InputStream is = mContentConn.getInputStream();
                    // Only an HTTP 200 reply is passed to the page, with its MIME type guessed
                    // from the URL; any other status falls through to null.
                    if (mContentConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return new WebResourceResponse(AppUtils.getMimeType(url1),
                                "UTF-8",
                                is);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Link and SCORM pages navigate inside the WebView (false). For the other types, most URLs
         * are handed to other apps or screens and true is returned, so the WebView does not load
         * them.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!itemType.equals("link") && !itemType.equals("scorm")) {
                // Activity and form pages stay in the WebView only for the server's
                // /courses/mobile/ URLs; every other link opens in an external app.
                if (isActivityOrForm()) {
                    if (url.startsWith(ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "/courses/mobile/")) {
                        return false;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    return true;
                }

                // mailto and tel links go to the system handler; if none is installed the failure
                // is logged and the link is still consumed.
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

                // Chat invite links first try one specific messaging app. If it is missing, they
                // open in a custom tab, or in NewsLinkActivity when no tab launcher exists or the
                // app's package name contains a fixed substring.
                if (url.startsWith("https://chat.whatsapp.com/") || url.contains("whatsapp.com/")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setPackage("com.whatsapp");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        String packageName = getResources().getString(StringRes.packageName);
                        CustomTabsIntent builder = AppUtils.getCustomTabLauncher(WebviewActivity.this);
                        if (packageName.contains("acmeprep") || builder == null) {
                            openNewsLink(url);
                        } else {
                            builder.launchUrl(WebviewActivity.this, Uri.parse(url));
                        }
                    }

                    return true;
                } else if (url.contains("zoom")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.android.chrome");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        intent.setPackage(null);
                        startActivity(intent);
                    }

                    return true;
                } else {
                    // All remaining links use the same custom tab or in-app choice as the chat
                    // fallback above.
                    String packageName = getResources().getString(StringRes.packageName);
                    CustomTabsIntent builder = AppUtils.getCustomTabLauncher(WebviewActivity.this);
                    if (packageName.contains("acmeprep") || builder == null) {
                        openNewsLink(url);
                    } else {
                        builder.launchUrl(WebviewActivity.this, Uri.parse(url));
                    }

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Handles full-screen media by placing the player's view over the whole window and putting the
     * previous UI flags and orientation back when it closes.
     */
    public class ContentChromeClient extends WebChromeClient {
        private View customView;
        private int originalUiVisibility;
        private int originalOrientation;
        private CustomViewCallback customViewCallback;

        private ContentChromeClient() {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a view is already showing only closes the current one; the
            // new view is not shown.
            if (customView != null) {
                onHideCustomView();
                return;
            }

            customView = view;
            // The current UI flags and orientation are saved before going immersive, so
            // onHideCustomView can restore them exactly.
            originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            originalOrientation = getRequestedOrientation();
            customViewCallback = callback;
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.addView(customView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        /**
         * Restores the saved window state and then tells the WebView the custom view is gone
         * through its callback.
         */
        @Override
        public void onHideCustomView() {
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.removeView(customView);
            customView = null;
            getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
            WebviewActivity.this.setRequestedOrientation(originalOrientation);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return BitmapFactory.decodeResource(getResources(), 2130837573);
        }

        /**
         * Requests from origins rejected by isTrustedOrigin are denied. Otherwise every requested
         * resource is granted, and a microphone request also triggers the Android RECORD_AUDIO
         * runtime request with code 101.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (!isTrustedOrigin(request.getOrigin())) {
                request.deny();
                return;
            }
            request.grant(request.getResources());
            for (String permission : request.getResources()) {
                switch (permission) {
                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE: {
                        WebviewActivity.this.requestPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, 101);
                        break;
                    }

                }
            }
        }

        @Override
        public boolean onShowFileChooser(
                WebView mWebView,
                ValueCallback filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Any earlier chooser that was never answered is resolved with null first, because the
            // WebView waits for each callback to receive a value.
            if (WebviewActivity.this.filePathCallback != null) {
                WebviewActivity.this.filePathCallback.onReceiveValue(null);
                WebviewActivity.this.filePathCallback = null;
            }
            WebviewActivity.this.filePathCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                // Request code 100 is the one onActivityResult checks. Returning true promises
                // that filePathCallback will be answered later.
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                WebviewActivity.this.filePathCallback = null;
                Toast.makeText(WebviewActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    }

    /**
     * Records completion of a link item on the server, then opens the link. doInBackground returns
     * "true", "false" or "no_internet" for showCompletion to handle.
     */
    private class CompletionTask extends AsyncTask {
        String link;
        String message;

        public CompletionTask(String link) {
            this.link = link;
        }

        @Override
        protected String doInBackground(Object[] params) {
            if (AppUtils.isNetworkAvailable(WebviewActivity.this)) {
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map parmas = new HashMap();
                parmas.put("time", "0");

                try {
                    response = ApiClient.post("courses/" + courseId + "/items/" + itemId + "/completed", parmas);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A "true" result only means the reply was parsed; isMarkedDone carries the
                // server's decision, and when it is false the server's message is kept for the
                // error toast.
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject object = new JSONObject(response.getBody());

                        isMarkedDone = object.getBoolean("response");
                        if (!isMarkedDone) {
                            message = object.getString("message");
                        }

                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                }

                return "false";
            }

            return "no_internet";
        }

        @Override
        protected void onPostExecute(Object result) {
            showCompletion((String) result);
        }

        /**
         * Opens the link only after a confirmed completion. A server refusal shows its message, no
         * network shows the offline toast, and other failures show a generic error.
         */
        protected void showCompletion(String result) {
            super.onPostExecute(result);

            if (result.equalsIgnoreCase("true")) {
                if (isMarkedDone) {
                    session.markItemCompleted(courseId, itemId);
                    openLink(this.link);
                } else {
                    onError(message);
                }
            } else if (result.equalsIgnoreCase("no_internet")) {
                onNoInternet();
            } else {
                onError(appLevel.getLocalizedString(
                        StringRes.somethingwentwrong,
                        "somethingwentwrong"
                ));
            }
        }
    }

    /**
     * Builds the article page in the background. loadContent returns "true", "not_availabe",
     * "no_data" or "false", and showResult turns each into a page load, a dialog or a toast.
     */
    private class ArticleLoadTask extends AsyncTask {
        String availableFrom;
        String availableTo;
        String resultHtml;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadContent((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        /**
         * Online, the API body is used; offline, the downloaded package is decrypted. Both paths
         * end with the raw HTML that is then wrapped with bundled scripts and styles.
         */
        protected String loadContent(String url) {
            String html = "";
            if (!isDownloaded) {
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                Map params = new HashMap();
                if (!isSample) {
                    params.put("apiVersion", "2");
                }

                try {
                    response = ApiClient.get(url, params);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response.getStatusCode() == 200) {
                    // Sample replies are the raw body, not JSON. For sample links that body is the
                    // target URL.
                    if (isSample) {
                        if (itemType.equals("link")) {
                            resultHtml = response.getBody();
                            return "true";
                        } else {
                            html = response.getBody();
                        }
                    } else {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response.getBody());
                            // When availability is time-based and the server says the item is
                            // closed, the start and end times are formatted for the alert instead
                            // of loading content.
                            if (object.has("galridex:availability")
                                    && object.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                                if (!object.optBoolean("galridex:isAvailable", true)) {
                                    availableFrom = AppUtils.formatDate(object.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                    availableTo = AppUtils.formatDate(object.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                    return "not_availabe";
                                }
                            }

                            html = object.optString("galridex:content", "");
                            // The print button appears only when the server allows printing, and
                            // only in item view, as checked in showResult.
                            allowPrint = object.optBoolean("galridex:allowPrint", false);
                            // For links the content is the target URL itself, which showResult
                            // passes to openLink rather than loading it as HTML.
                            if (itemType.equals("link")) {
                                resultHtml = html;
                                return "true";
                            }
                        } catch (JSONException e) {
                            return "false";
                        }
                    }
                } else {
                    return "false";
                }
            } else {
                try {
                    String path = session.getDownloadPath(courseType);
                    if (path.startsWith("content")) {
                        Uri uri = Uri.parse(path);
                        DocumentFile documentFile = DocumentFile.fromTreeUri(WebviewActivity.this, uri);
                        DocumentFile courseFile = documentFile.findFile(courseId);

                        // The exact course-id folder is tried first. Otherwise the first entry
                        // whose name contains the course id is used.
                        if (courseFile == null) {
                            DocumentFile[] files = documentFile.listFiles();
                            if (files != null) {
                                for (DocumentFile file : files) {
                                    if (file.getName().contains(courseId)) {
                                        courseFile = documentFile.findFile(file.getName());
                                        break;
                                    }
                                }
                            }
                        }

                        decryptManager = CourseDecryptManager.forDocument(WebviewActivity.this, courseId, courseFile);
                    } else if (path.startsWith("file")) {
                        String pathName = path + File.separator + courseId;
                        if (!new File(pathName).exists()) {
                            File[] files = new File(path).listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    String name = file.getName();

                                    if (name.contains(courseId)) {
                                        pathName = path + File.separator + name;
                                        break;
                                    }
                                }
                            }
                        }

                        decryptManager = CourseDecryptManager.forCourse(courseId, pathName);
                    } else {
                        String filePath = session.getDownloadPath(courseType) + File.separator + appLevel.getUserId() + File.separator + courseId;
                        decryptManager = CourseDecryptManager.forCourse(courseId, filePath);
                    }

                    String content = decryptManager.decryptItem(itemId);
                    JSONObject contentObject = new JSONObject(content);
                    html = contentObject.getJSONObject("galridex:resource").getString("galridex:content");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (html.isEmpty()) {
                return "no_data";
            }
            // JSONObject.quote escapes each value into a valid JavaScript string literal, so user
            // fields with quotes do not break the SPUSER script.
            String userData = "\n<script>var SPUSER = {name: " + JSONObject.quote(session.getUserField("fname")) + ",type: " + JSONObject.quote(session.getUserField("type")) + ",segment: " + JSONObject.quote(session.getUserField("segment")) + ", email: " + JSONObject.quote(session.getEmail()) + "};</script>";
            String mathjax = "", js = "", css = "", jquery = "";
            InputStream in_s = null;
            try {
                Resources res = getResources();

                // Each raw resource is read into a buffer sized from available() with a single
                // read call, then wrapped in an inline script or style tag.
                in_s = res.openRawResource(RawRes.course_activity_js);
                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                js = "\n<script type=\"text/javascript\">\n" + new String(b) + "\n</script>\n";
                in_s.close();

                in_s = res.openRawResource(RawRes.jquery_min);
                b = new byte[in_s.available()];
                in_s.read(b);
                jquery = "\n<script type=\"text/javascript\">\n" + new String(b) + "\n</script>\n";
                in_s.close();

                in_s = res.openRawResource(RawRes.mathjax);
                b = new byte[in_s.available()];
                in_s.read(b);
                mathjax = "\n<script type=\"text/javascript\">\n" + new String(b) + "\n</script>\n";
                in_s.close();

                in_s = res.openRawResource(RawRes.course_activity_css);
                b = new byte[in_s.available()];
                in_s.read(b);
                css = "<style type=\"text/css\">\n\n" + new String(b) + "\n\n</style>";
                // Each backslash-quote pair in the stylesheet is replaced with the &quot; entity.
                css = css.replaceAll("\\\\\"", "&quot;");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in_s != null) {
                    try {
                        in_s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Activities and forms are wrapped in a form with a Submit button whose data-id holds
            // the item id; articles get only the content div. Both add MathJax from the app's
            // assets.
            if (isActivityOrForm()) {
                resultHtml = "<html> <head>\n\n<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" + css + "\n" + jquery + js + userData + "\n\n<script type=\"text/javascript\" src=\"file:///android_asset/mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>\n\n\n</head><body><form><div id=\"articleHtml\">" + html + "</div>\n<div style=\"text-align:center\"><button id=\"submitBtn\" class=\"btn\" data-id='" + itemId + "'>Submit</button></div></form>" + mathjax + "</body></html>";
            } else {
                resultHtml = "<html> <head>\n\n<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" + css + "\n" + jquery + js + userData + "\n\n<script type=\"text/javascript\" src=\"file:///android_asset/mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>\n\n\n</head><body><div id=\"articleHtml\">" + html + "</div>" + mathjax + "</body></html>";
            }
            return "true";
        }

        /**
         * Runs on the UI thread; every outcome except a successful page load hides the progress
         * bar itself, while a page load leaves it to onPageFinished.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);

            switch (result) {
                case "true": {
                    if (allowPrint) {
                        if (isItemView) {
                            printButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // Links that are already completed open straight away. Otherwise completion is
                    // posted first, and CompletionTask opens the link.
                    if (itemType.equals("link")) {
                        if (isCompleted) {
                            openLink(resultHtml);
                        } else {
                            new CompletionTask(resultHtml).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        return;
                    }

                    // Pages that embed a particular video-player host get the organisation's
                    // domain as base URL; all others use the API base URL, which relative asset
                    // URLs resolve against.
                    if (resultHtml.contains("https://player.vimeo.com")) {
                        webView.loadDataWithBaseURL(
                                "https://" + session.getOrgDomainName() + "/",
                                resultHtml,
                                "text/html",
                                "UTF-8",
                                null);
                    } else {
                        webView.loadDataWithBaseURL(ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()), resultHtml, "text/html", "UTF-8", null);
                    }
                    break;
                }
                case "not_availabe": {
                    progressBar.setVisibility(View.GONE);
                    String message = appLevel.getFormattedLocalizedString(
                            StringRes.item_availability_alert,
                            "item_availability_alert",
                            availableFrom,
                            availableTo
                    );
                    // Pressing OK closes the dialog and the activity, because there is nothing to
                    // show until the item becomes available.
                    new AlertDialog.Builder(WebviewActivity.this)
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(appLevel.getLocalizedString(StringRes.ok, "ok"), (dialog, which) -> {
                                dialog.dismiss();

                                WebviewActivity.this.finish();
                            }).show();
                    break;
                }
                case "no_data": {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(
                            WebviewActivity.this,
                            appLevel.getLocalizedString(StringRes.no_data_found, "no_data_found"),
                            Toast.LENGTH_SHORT
                    ).show();
                    break;
                }
                default: {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(
                            WebviewActivity.this,
                            appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"),
                            Toast.LENGTH_SHORT
                    ).show();
                    break;
                }
            }
        }
    }

    /**
     * The page calls onSubmit after saving a response. The confirmation toast is shown, and
     * hasActivityData lets Next mark the activity completed.
     */
    private class FormJsInterface {
        FormJsInterface() {
        }

        @JavascriptInterface
        public void onSubmit() {
            Toast.makeText(WebviewActivity.this, appLevel.getLocalizedString(
                    StringRes.data_saved_successfully,
                    "data_saved_successfully"
            ), Toast.LENGTH_SHORT).show();

            hasActivityData = true;
        }
    }

    private static class ArticleJsInterface {
        private ArticleJsInterface() {
        }

        @JavascriptInterface
        public void submitFormData(String id, String formData) {
        }
    }

    /**
     * Lets the code page trigger this activity's back handling, including the return to
     * HomeActivity when this is the last activity in the task.
     */
    private class CompilerJsInterface {
        private CompilerJsInterface() {
        }

        @JavascriptInterface
        public void onBackPressed() {
            goBackOnUi();
        }
    }

    /**
     * Exposed as "ClxAndroidJsInterface" for live items, and it also routes the page's back action
     * through goBackOnUi.
     */
    private class GraphyJsInterface {
        private GraphyJsInterface() {
        }

        @JavascriptInterface
        public void onBackPressed() {
            goBackOnUi();
        }
    }

    /**
     * Link items load the URL in this WebView and stay open. Other callers get a custom tab with a
     * next-item bar, or NewsLinkActivity when no tab launcher exists, and this screen finishes.
     */
    void openLink(String html) {
        if (itemType.equalsIgnoreCase("link")) {
            webView.loadUrl(html);
            return;
        }

        String itemName = appLevel.getLocalizedString(StringRes.next_item, "next_item");
        CustomTabsIntent customTabsBuilder = CustomTabsBottomBarManager.createCustomTabLauncher(
                this,
                courseId,
                itemId,
                true,
                itemName,
                isSample
        );
        if (customTabsBuilder != null) {
            customTabsBuilder.launchUrl(this, Uri.parse(html));
        } else {
            openNewsLink(html);
        }

        finish();
    }

    @Override
    public void onComplete() {
    }

    /**
     * Shows the message as a long toast and hides the progress bar, leaving the screen open so the
     * user can try again.
     */
    @Override
    public void onError(String error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoInternet() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, appLevel.getLocalizedString(
                StringRes.no_internet_connection2,
                "no_internet_connection2"
        ), Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Results for any other item, such as one from a task started for an earlier item, are
     * ignored. A match marks the item done locally, enables the next item in the broadcast and
     * closes the screen.
     */
    @Override
    public void onItemCompleted(String courseId, String itemId) {
        if (!itemId.equalsIgnoreCase(this.itemId)) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        isMarkedDone = true;
        session.markItemCompleted(this.courseId, this.itemId);
        broadcastCurrentItem(this.itemId, "next", true);
        finish();
    }

    /**
     * Opens the URL in the app's own link viewer, with the item title and the same slide
     * transition as the discussion screen.
     */
    void openNewsLink(String url) {
        Intent i = new Intent(this, NewsLinkActivity.class);
        i.putExtra("TITLE", itemTitle);
        i.setData(Uri.parse(url));
        startActivity(i);
        overridePendingTransition(AnimRes.slide_in, AnimRes.slide_out);
    }

    /**
     * The first time report fires after 60 seconds and then every 60 seconds. For live items a
     * static watermark takes priority and returns early; otherwise the moving watermark starts
     * after the stored interval in seconds, 10 by default.
     */
    public void startTracking() {
        if (!isSample) {
            discussionTimer = new Timer();
            lastTimeMillis = System.currentTimeMillis();
            createTimeTask();

            discussionTimer.schedule(discussionTimerTask, 60000, 60000);

            if (session.getConfigString("showStaticWaterMark").equalsIgnoreCase("true")) {
                staticWatermarkEnabled = true;
            }

            if (staticWatermarkEnabled && itemType.equals("graphylive")) {
                // A phone number is shown only when it has more than 4 characters; the email alone
                // is used when the phone is shorter.
                if (!watermarkText.isEmpty() && watermarkPhone.length() > 4) {
                    showStaticWatermark(watermarkText + "   " + watermarkPhone);
                } else if (!watermarkText.isEmpty()) {
                    showStaticWatermark(watermarkText);
                } else if (watermarkPhone.length() > 4) {
                    showStaticWatermark(watermarkPhone);
                }
                return;
            }

            if (videoWatermarkEnabled && itemType.equals("graphylive")) {
                watermarkTimer = new Timer();
                createWatermarkTask();
                long initialDelay = session.getStoredInt("videoWatermarkTimeInterval", 10) * 1000L;
                watermarkTimer.schedule(watermarkTimerTask, initialDelay, watermarkInterval);
            }
        }
    }

    /**
     * Timer.cancel discards any tasks still scheduled. The fields are cleared so the next
     * startTracking builds new timers.
     */
    public void stopTracking() {
        if (!isSample) {
            if (discussionTimer != null) {
                discussionTimer.cancel();
                discussionTimer = null;
            }

            if (watermarkTimer != null) {
                watermarkTimer.cancel();
                watermarkTimer = null;
            }
        }
    }

    /**
     * Calls the page's updateFontSize through a javascript: URL, passing the size as a quoted
     * string; the page must define that function.
     */
    public void setFontSize(int fontSize) {
        webView.loadUrl("javascript: updateFontSize('" + fontSize + "');");
    }

    public void changeTheme2(String theme) {
        webView.loadUrl("javascript: changeTheme('" + theme + "');");
    }

    public void changeLineHeight2(String lineHeight) {
        webView.loadUrl("javascript: changeLineHeight('" + lineHeight + "');");
    }

    public void changeTextAlignment2(String textAlignment) {
        webView.loadUrl("javascript: changeTextAlignment('" + textAlignment + "');");
    }

    /**
     * parseResult returns null when the chooser is cancelled, and that null still answers the
     * callback so the page's input is not left waiting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100 && filePathCallback != null) {
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * Each tick resets the baseline on the UI thread and reports a fixed 60 seconds from the timer
     * thread, so a later pause reports only the seconds since the last tick.
     */
    public void createTimeTask() {
        if (isSample) {
            return;
        }

        discussionTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    lastTimeMillis = System.currentTimeMillis();
                });

                sendTimeUpdate(60);
            }
        };
    }
}
