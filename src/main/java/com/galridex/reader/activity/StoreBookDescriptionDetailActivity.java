/*
 * Shows a store item's description in a WebView, with a title, a buy button and a share icon, and
 * always ends by returning result code 2 with an IS_BUTTON_CLICKED flag. The flag is true only
 * from the buy button and false from back, the toolbar back icon or Up. onCreate builds the HTML
 * from intent extras and session config in one of two ways. The first is a default "How to use"
 * page with the org domain, device limit and support email. The second is a styled page built from
 * a raw CSS resource and the HOW_TO_USE extra. Link taps in the page go through
 * DescriptionLinkWebViewClient, which opens them outside this WebView.
 */
package com.galridex.reader.activity;

import AppResources.AnimRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.RawRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.ShareHelper;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.browser.customtabs.CustomTabsIntent;

public class StoreBookDescriptionDetailActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and used there to configure and load the page.
     */
    WebView webView;

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    /**
     * Result code 2 with IS_BUTTON_CLICKED true is how the caller learns the buy button was
     * pressed; addItemToCart returns the same result.
     */
    private void onAddToCartClicked(View v) {
        Intent intent = new Intent();
        intent.putExtra("IS_BUTTON_CLICKED", true);
        setResult(2, intent);
        finish();
    }

    private void onShareClicked(String deeplinkData,String courseWebUrl, SessionUtility session, View v) {
        if(deeplinkData != null && !deeplinkData.isEmpty()) {
            new ShareHelper().share(StoreBookDescriptionDetailActivity.this, deeplinkData);
        } else if (!courseWebUrl.isEmpty()) {
            String webUrl = "https://" + session.getOrgDomainName()+ "/s/store/courses/description/" + courseWebUrl;
            new ShareHelper().share(StoreBookDescriptionDetailActivity.this, webUrl);
        }
    }

    /**
     * Returns the same result as onAddToCartClicked and then closes the screen.
     */
    public void addItemToCart(View view)
    {
        Intent intent = new Intent();
        intent.putExtra("IS_BUTTON_CLICKED",true);
        setResult(2,intent);
        finish();
    }

    /**
     * Overridden so every way out returns code 2 with the flag set to false, never a plain cancel.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("IS_BUTTON_CLICKED",false);
        setResult(2,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording; it is checked only once, at
        // creation, so a sync that starts later does not set it.
        if (ApplicationLevel.getInstance().isSyncInProgress()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(LayoutRes.activity_store_book_description_detail);
        final RelativeLayout rlMain = (RelativeLayout) findViewById(IdRes.rl_main);
        EdgeToEdgeKt.enableEdgeToEdge(this, rlMain, false);

        webView = (WebView) findViewById(IdRes.book_description_webview);

        Intent intent              = getIntent();
        TextView textView          = (AppCompatTextView) findViewById(IdRes.txt_title);
        AppCompatImageView backIv = (AppCompatImageView) findViewById(IdRes.back);
        backIv.setOnClickListener( v -> {
            onBackButtonClicked(v);
        });
        textView.setText(intent.getStringExtra("BOOK_TITLE"));
        String       HTML = "";
        MaterialButton addToCart = (MaterialButton) findViewById(IdRes.btn_add_to_cart);
        addToCart.setText(intent.getStringExtra("BUY_BTN_TEXT"));
        final SessionUtility session = SessionUtility.getInstance(this);
        // The buy button stays visible only when the item has a single price and the cart is
        // enabled; otherwise it is hidden.
        if (!(intent.getBooleanExtra("IS_SINGLE_PRICE", false) && session.isCartEnabled())) {
            addToCart.setVisibility(View.GONE);
        }
        addToCart.setOnClickListener((v) -> {onAddToCartClicked(v);});
        String deepLinkData = intent.getStringExtra("DEEP_LINK");
        String courseWebUrl = intent.getStringExtra("COURSE_WEB_URL");

        // The config may store domainName as a string or as an array, in which case the first
        // entry is used. On a JSON error it stays null and the page is loaded with a null base
        // URL.
        String domainName = null;
        try {
            JSONObject baseConf = session.getConfigObject();
            if (baseConf.get("domainName") instanceof JSONArray) {
                JSONArray domainJsonArray = baseConf.getJSONArray("domainName");
                domainName = domainJsonArray.getString(0);
            } else {
                domainName = baseConf.getString("domainName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppCompatImageView ivShare = (AppCompatImageView) findViewById(IdRes.iv_share);
        ivShare.setOnClickListener((v) -> {onShareClicked(deepLinkData, courseWebUrl, session, v);});
        String devicesNum = "";

        // The device limit comes from the per-course key for store-course or courses apps,
        // otherwise from the per-book key.
        if(session.isFeatureEnabled("storeCourses") || session.isCoursesApp()){
            devicesNum = session.getConfigString("downloadsPerCourse");
        }else {
            devicesNum = session.getConfigString("downloadsPerBook");
        }
        String supportEmail = session.getConfigString("supportEmailBCC");

        // Course apps show courses instead of eBooks
        String courses_label = getString(StringRes.packageName);

        String courses = "eBook(s)";
        // The label changes from "eBook(s)" to the courses string for courses apps or when the
        // package-name string contains a certain marker.
        if(session.isCoursesApp() || courses_label.contains("suraasa")){
            courses = getResources().getString(StringRes.courses_label);
        }

        boolean coursesV2 = false;
        coursesV2         = session.getBoolean("coursesV2",false);

        // Defaults to "" so the isEmpty check below works when the extra is absent.
        String howToUse = "";
        if(intent.hasExtra("HOW_TO_USE")){
            howToUse = intent.getStringExtra("HOW_TO_USE");
        }

        // The built-in template is used only with no custom text and coursesV2 off. Otherwise the
        // styled template is used, and with coursesV2 on its how-to part may be empty.
        if(howToUse.isEmpty() && !coursesV2){

            HTML += "<html>" +
                    "<body style=\"margin:20px;\">" + intent.getStringExtra("BOOK_DESCRIPTION") + "" +
                    "<div>" +
                    "<br/><br/>" +
                    "<h4>How to use:</h4>" +
                    "<p>After successful purchase, "+courses+" would be added to your Library.</p>" +
                    "<p>You can access the Library in the following ways :</p>" +
                    "<ul><li>In Android app, you can download "+courses+" from My "+courses+" section </li>" +
                    "<li>From Computer/iPhone/iPad, you can access your library by login on <a href=\"http://" + domainName + "\">" + domainName + "</a></li></ul>" +
                    "<h4>Note:</h4>" +
                    "<p>You can download this "+courses+" on "+devicesNum+" devices only. For downloading on other devices, please remove the "+courses+" from previous device. For any issue, just drop an email to " + supportEmail + "</p>" +
                    "</div></body></html>";
        } else {
            String str_css = null;

            try (InputStream input_css = this.getResources().openRawResource(RawRes.course_activity_css)) {
                // The buffer is sized by available() and filled with one read call.
                byte[] bytes_css      = new byte[input_css.available()];
                input_css.read(bytes_css);
                // Convert the read bytes into a string and append the page styles
                str_css = "<style type=\"text/css\">\n\n" + new String(bytes_css) + "html, body{\n" +
                        "background-color : ${color99};\n" +
                        "}\n" +
                        "@font-face {\n" +
                        "    font-family: MyFont;\n" +
                        "    src: url(\"file:///android_asset/fonts/manrope_medium.ttf\")\n" +
                        "}\n" +
                        "body {\n" +
                        "    font-family: MyFont;\n" +
                        "    font-size: 14px;\n" +
                        "    text-align: justify;" +
                        "    color: ${colourNeutral30};\n" +
                        "}\n\n" +
                        "</style>";

                // The regex matches a backslash followed by a double quote and replaces each such
                // pair with the &quot; entity.
                str_css = str_css.replaceAll("\\\\\"", "&quot;");
            } catch (Exception e) {

                // On failure str_css stays null, and the concatenation below writes it into the
                // head as the text null.
                e.printStackTrace();
            }
            HTML += "<html> <head>\n" + "\n" + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" + str_css + "\n" +
                    "</head><body style=\"margin:20px;\">" + intent.getStringExtra("BOOK_DESCRIPTION") +
                    "" +
                    "<div>" +
                    "<br/><br/>" +
                    howToUse +
                    "</div></body></html>";
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setLongClickable(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new DescriptionLinkWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        if (domainName != null && !domainName.startsWith("https://") && !domainName.startsWith("http://")) {
            domainName = "https://" + domainName;
        }

        webView.loadDataWithBaseURL(domainName, HTML, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // Routed through onBackPressed so that Up also returns the result code and flag.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps the description page in this WebView and
     * sends each tapped link elsewhere.
     */
    private class DescriptionLinkWebViewClient extends  WebViewClient {
        /**
         * Opens the link in NewsLinkActivity with an empty title and a slide transition.
         */
        void openInAppLink(String url) {
            Intent intent = new Intent(StoreBookDescriptionDetailActivity.this, NewsLinkActivity.class);
            intent.putExtra("TITLE", "");
            intent.setData(Uri.parse(url));
            startActivity(intent);
            overridePendingTransition(AnimRes.slide_in, AnimRes.slide_out);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CustomTabsIntent customTabLauncher = null;

            if (!url.startsWith("https://") && !url.startsWith("http://")) url = "http://" + url;

            String packageName = StoreBookDescriptionDetailActivity.this.getString(StringRes.packageName);

            // Only builds whose package-name string contains a certain marker try a custom tab
            // first; if no launcher is returned, they fall back to the in-app screen.
            if (packageName.contains("stucor")) {
                customTabLauncher = AppUtils.getCustomTabLauncher(StoreBookDescriptionDetailActivity.this);
                if (customTabLauncher != null)
                    customTabLauncher.launchUrl(StoreBookDescriptionDetailActivity.this, Uri.parse(url));
                else
                    openInAppLink(url);
            } else {
                openInAppLink(url);
            }
            return true;
        }
    }
}
