/*
 * Runs the app's main screen: a navigation drawer, a toolbar over a collapsing app bar, an
 * auto-sliding offers banner, and a content frame where the chosen section's fragment is swapped
 * in. Drawer taps become title strings in onNavigationItemSelected. navigateToTab switches on
 * those titles to replace the fragment, start another activity or ask the user to log in, and
 * updateNavMenuSelection checks the matching drawer item. The currentTab field records the section
 * on show; onPrepareOptionsMenu reads it to pick toolbar actions and onResume reads it to pick the
 * app bar layout. Public static flags such as goToLibraryOnResume, logoutOnRestart and
 * forceReloadTab can be set by any code in the process, and onResume, onRestart and navigateToTab
 * consume them. onCreate must run first: it binds the views, measures toolbarHeight and
 * offerHeight, and builds the drawer menu before it opens the first tab.
 */
package com.galridex.reader.activity;

import AppResources.BoolRes;
import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.MenuRes;
import AppResources.RawRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.adapters.BannerPagerAdapter;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.feature_home.ui.SearchActivity;
import com.galridex.reader.fragments.AffiliateLinksFragment;
import com.galridex.reader.fragments.AffiliateStatsFragment;
import com.galridex.reader.fragments.BookmarksFragment;
import com.galridex.reader.fragments.CartDialogFragment;
import com.galridex.reader.fragments.DiscussionsFeedFragment;
import com.galridex.reader.fragments.GenericTabFragment;
import com.galridex.reader.fragments.LibraryFragment;
import com.galridex.reader.fragments.ReaderFragment;
import com.galridex.reader.fragments.ReferNEarnActivity;
import com.galridex.reader.fragments.StoreHomeFragment;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.home.activities.BlogActivity;
import com.galridex.reader.fragments.TermsUpdatedDialog;
import com.galridex.reader.home.activities.AboutUsActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseStorage;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.LocaleUtils;
import com.galridex.reader.utility.SessionUtility;

import imageoptions.ImageOptions;

import api.ApiClient;
import api.ApiResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the drawer's item listener, so every tap in the NavigationView arrives in
 * onNavigationItemSelected.
 */
public class HomeScreenActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener
{

    /**
     * Index of the next banner page for sliderRunnable. It is static, so its value outlives this
     * activity instance, and onCreate does not reset it; a new instance starts counting from
     * wherever the previous one stopped.
     */
    private static int sliderPage = 0;
    /**
     * When true, onResume calls navigateToTab("My Courses") and onRestart builds its relaunch
     * intent with a library tab. onLoginConfirmed sets it for the library titles, and logoutUser,
     * onSwitchOrgClicked and the library branches of navigateToTab clear it.
     */
    public static boolean goToLibraryOnResume = false;
    /**
     * Checked in onResume, which calls logoutUser and then clears the flag, so one request
     * produces one logout.
     */
    public static boolean logoutOnResume = false;
    /**
     * Lets the "My Courses" branch of navigateToTab skip the hasCompletedProfile check once; that
     * branch clears it as soon as it has been used.
     */
    public static boolean skipProfileCheck = false;
    /**
     * When onRestart finds this set, it finishes this activity and relaunches HomeActivity in a
     * cleared task instead of resuming normally.
     */
    public static boolean logoutOnRestart = false;
    /**
     * Makes onRestart reload the profile thumbnail one time, and only while a user is logged in.
     */
    public static boolean avatarRefreshPending = false;
    /**
     * Makes navigateToTab rebuild a tab even when currentTab already equals the requested title.
     * The end of every navigateToTab call resets it, whichever branch ran.
     */
    public static boolean forceReloadTab = false;
    /**
     * Static, so the post-login message URL opens at most once per process, even across several
     * onCreate calls.
     */
    private static boolean postLoginMessageShown = false;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private FrameLayout offerContainer;

    private ViewPager storeOffersPager;
    private BannerPagerAdapter pagerAdapter;
    private LinearLayout dotsContainer;
    /**
     * Number of indicator dots, copied from the pager adapter's count when the dots are built; the
     * page listener loops up to it.
     */
    private int dotCount;
    /**
     * One dot per banner page. The page listener relies on page index i matching dotViews[i].
     */
    private ImageView[] dotViews;
    private AppBarLayout appBarLayout;
    private NavigationView navigationView;

    private TextView profileEmailView;
    private TextView profileNameView;
    private ImageView profilePicView;

    private Button becomeAffiliateButton;
    private Button switchOrgButton;

    ApplicationLevel applicationLevel;
    CollapsingToolbarLayout collapsingToolbar;

    private ProgressBar progressBar;


    /**
     * Pixel height of the app bar when offers are shown, computed in onCreate. It stays 0 until
     * then, so the layout methods must not run earlier.
     */
    private int offerHeight = 0;
    /**
     * Pixel height of the theme's action bar, resolved in onCreate. It stays 0 if the attribute
     * cannot be resolved, which makes every height derived from it 0 as well.
     */
    private int toolbarHeight = 0;
    /**
     * Title of the section on screen. It drives the toolbar actions, the app bar layout in
     * onResume and the skip checks in navigateToTab, and it is saved under "mCurrentIndex" across
     * recreation.
     */
    public String currentTab = "";
    /**
     * Title to open next. It starts as "Store" and is overwritten by the GO_TO_TAB extra in
     * onCreate and by every drawer tap.
     */
    private String pendingTab = "Store";

    /**
     * Sub-tab name taken from the GO_TO_SUB_TAB extra and passed to LibraryFragment as
     * SUB_TAB_TITLE.
     */
    private String subTab = "";
    /**
     * One-shot request for the store toolbar actions. onPrepareOptionsMenu honours it on its next
     * run and then clears it, so the login screen returns to the store actions.
     */
    private boolean showCartMenu = false;
    private SessionUtility sessionUtility = null;

    /**
     * Library search text passed to LibraryFragment. onCreate and onResume reset it to empty, so a
     * query only lasts for the fragment built right after the search dialog.
     */
    private String searchQuery = "";

    /**
     * True only when the config's androidOptions enable the blog with blogLocation "sidebar";
     * otherwise the news item is removed and "Blog" requests fall back to "Store".
     */
    boolean blogInSidebar = false;

    /**
     * Last spinner position handled, -1 before any selection. The spinner listener ignores repeats
     * of this value, so re-selecting the same range does not rebuild the sales fragment.
     */
    private int spinnerPosition = -1;
    /**
     * Created while the activity is being constructed, so its posts run on the main thread, where
     * the pager may be touched.
     */
    private Handler sliderHandler = new Handler();

    // Advances the offers pager every 4 seconds until it runs past the last page.
    private Runnable sliderRunnable = new Runnable() {

        // Runs only when there are at least two pages. With three pages it calls setCurrentItem
        // with 0, 1, 2 and 3, each 4000 ms apart. When sliderPage reaches 4, the next run removes
        // the callbacks and posts nothing more. With a single page it returns without re-posting,
        // so the slider stops at once.
        @Override
        public void run() {

            if (pagerAdapter.getCount() > 1) {
                if (sliderPage > pagerAdapter.getCount()) {
                    sliderHandler.removeCallbacks(sliderRunnable);
                } else {
                    storeOffersPager.setCurrentItem(sliderPage, true);
                    sliderHandler.postDelayed(sliderRunnable, 4000);
                    sliderPage = sliderPage + 1;
                }
            }
        }
    };



    /**
     * Posted from onCreate so that the hamburger icon is synced after the drawer has been laid
     * out.
     */
    private void syncDrawerState() {
        drawerToggle.syncState();
    }

    /**
     * Called with the result of the update check started in onCreate, and acts only when an
     * immediate update is both available and allowed. A config value of "forceUpdate" sets
     * AppUtils.forceUpdateRequired and shows the blocking dialog. Any other value starts the
     * library's immediate update flow with request code 200. A failure to send the intent is only
     * logged.
     */
    private void onUpdateInfoSuccess(AppUpdateManager manager, AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            boolean isForce = sessionUtility.getConfigString("androidAppUpdateType").equals("forceUpdate");
            if (isForce) {
                AppUtils.forceUpdateRequired = true;
                showForceUpdateDialog(sessionUtility.getConfigString("androidAppUpdateMsg"));
            } else {
                try {
                    manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, 200);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the static flag before opening the page, so that a second onCreate in the same process
     * does not queue the message again.
     */
    private void showPostLoginMessage() {
        postLoginMessageShown = true;
        String url = sessionUtility.getConfigString("msgAfterLogin");
        openLoginWebView(url);
    }

    /**
     * Creates a fresh CartDialogFragment just to ask whether the cart is empty. An empty cart only
     * gets a toast; otherwise the dialog is shown.
     */
    private void showCartDialog(View st) {
        CartDialogFragment od = CartDialogFragment.newInstance();
        if (od.isCartEmpty()) {
            Toast.makeText(this, applicationLevel.getLocalizedString(StringRes.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
        } else {
            od.show(getSupportFragmentManager(), "Order Dialog Fragment");
        }
    }

    /**
     * A logged-in user gets the badge hidden before NotificationActivity opens. A guest gets a
     * login prompt whose title "Store" goes through onLoginConfirmed, which clears the library
     * redirect flags.
     */
    private void onNotificationClicked(TextView txtCount, View m) {
        if (sessionUtility.isLoggedIn()) {
            txtCount.setVisibility(View.GONE);
            startActivity(new Intent(HomeScreenActivity.this, NotificationActivity.class));
        } else {
            showLoginAlert(applicationLevel.getLocalizedString(StringRes.login_notification_alert, "login_notification_alert"), "Store");
        }
    }

    /**
     * Records acceptance first, then sends the affiliate request on the pool executor, so it does
     * not wait behind other AsyncTasks on the default serial executor.
     */
    private void onTermsAccepted(DialogInterface dialog, int n) {
        sessionUtility.acceptTerms();
        dialog.dismiss();
        new BecomeAffiliateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The title decides where login leads. For example, "My eBooks" sets AppUtils.loginRedirect
     * and goToLibraryOnResume, so onResume later opens "My Courses", while "Public Forum" clears
     * both. The title also travels to LoginActivity as GO_TO_TAB, and IS_CART_READY is sent as the
     * string "false".
     */
    private void onLoginConfirmed(String title, DialogInterface dialog, int n) {
        dialog.dismiss();
        if (currentTab.equals("Store")) {
            showCartMenu = true;
        }
        if (title.equals("My eBooks") || title.equals("My Courses")) {
            AppUtils.loginRedirect = true;
            goToLibraryOnResume = true;
        } else {
            AppUtils.loginRedirect = false;
            goToLibraryOnResume = false;

        }
        Intent intent = new Intent(HomeScreenActivity.this, LoginActivity.class);
        intent.putExtra("IS_CART_READY", "false");
        intent.putExtra("GO_TO_TAB", title);
        startActivity(intent);
    }

    /**
     * The drawer item tapped for a guest was already checked by onNavigationItemSelected, so this
     * re-checks the item for currentTab, the section still on screen.
     */
    private void onLoginCancelled(DialogInterface dialog, int n) {
        updateNavMenuSelection(currentTab);
        dialog.dismiss();
    }

    /**
     * Hides the keyboard, keeps the typed text (empty if nothing was typed) and rebuilds the
     * library fragment so it receives the text as SEARCH_QUERY.
     */
    private void onSearchConfirmed(EditText userInput, DialogInterface dialog, int n) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchQuery = userInput.getText().toString();
        showMyEbooks();
        dialog.cancel();
    }

    private void onSearchCancelled(DialogInterface dialog, int n) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.cancel();
    }

    /**
     * Clears the session, the static redirect flags, the drawer header text and icon, and the
     * cart, then finishes. finish() does not stop this method, so the session token is still set
     * to empty afterwards through the application-context instance.
     */
    private void logoutUser() {
        sessionUtility.clearSession();
        goToLibraryOnResume = false;
        logoutOnRestart = false;
        profileEmailView.setText("");
        profileNameView.setText("");
        profileEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        CartDialogFragment od = CartDialogFragment.newInstance();
        od.clearCart();
        finish();

        SessionUtility.getInstance(getApplicationContext()).setSessionToken("");
    }

    /**
     * days is one of "7days", "30days" or "date_range", as chosen by the toolbar spinner. This
     * method always replaces the content and sets currentTab to "Sales".
     */
    private void showSalesFragment(String days) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        currentTab = "Sales";
        AffiliateStatsFragment saleFragment = new AffiliateStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DAYS", days);
        saleFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, saleFragment);
        fragmentTransaction.commit();
    }

    /**
     * Requires at least one page, because dotViews[0] is marked selected without a check; onCreate
     * only calls it when the adapter count is above 0. Each dot gets 4 px side margins (raw
     * pixels, not dp). The page listener clears every dot and then selects the one at the new
     * index.
     */
    private void initDotsIndicator() {
        dotCount = pagerAdapter.getCount();
        dotViews = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {

            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(getResources().getDrawable(DrawableRes.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            dotsContainer.addView(dotViews[i], params);

        }

        dotViews[0].setImageDrawable(getResources().getDrawable(DrawableRes.selecteditem_dot));

        storeOffersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {

                for (byte i = 0; i < dotCount; i++) {
                    dotViews[i].setImageDrawable(getResources().getDrawable(DrawableRes.nonselecteditem_dot));
                }

                dotViews[index].setImageDrawable(getResources().getDrawable(DrawableRes.selecteditem_dot));

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    @SuppressLint("setJavaScriptEnabled")
    private void loadHtmlIntoWebView(WebView webView, String content) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);

        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setLoadsImagesAutomatically(true);

        webView.setLongClickable(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        String css = null;
        // The stream is read into a buffer sized by available(), and try-with-resources closes it.
        // Any failure is only logged, and the page is still loaded.
        try (InputStream cssStream = getResources().openRawResource(RawRes.course_activity_css)) {
            int size = cssStream.available();
            byte[] buffer = new byte[size];
            cssStream.read(buffer);
            css = "<style type=\"text/css\">\n\n" + new String(buffer) + "\n\n</style>";
            // The regex matches a backslash followed by a quote. For example, content: \"x\"
            // becomes content: &quot;x&quot;.
            css = css.replaceAll("\\\\\"", "&quot;");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String html = "<html> <head>\n\n<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" + css + "\n</head><body>" + content + "</body></html>";
        // The HTML is loaded as data with the base URL, and WebViewClient keeps link navigation
        // inside this WebView rather than handing it to another app.
        webView.loadDataWithBaseURL("https://" + applicationLevel.getBaseUrl(), html, "text/html", "UTF-8", null);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
    }

    /**
     * Does nothing while the activity is finishing. The dialog cannot be dismissed by back or an
     * outside tap: Accept records acceptance and sends the affiliate request, and Cancel only
     * dismisses, leaving the terms unaccepted and sending nothing.
     */
    private void showTermsDialog(String content) {
        if (!isFinishing()) {
            View dialogLayout = getLayoutInflater().inflate(LayoutRes.webview_dialog_fragment, null);
            WebView webView = (WebView) dialogLayout.findViewById(IdRes.dialog_webview);
            loadHtmlIntoWebView(webView, content);
            AlertDialog.Builder alert = new AlertDialog.Builder(HomeScreenActivity.this);
            alert.setView(dialogLayout);
            alert.setCancelable(false)
                    .setPositiveButton(applicationLevel.getLocalizedString(StringRes.accept, "accept"), (DialogInterface dialog, int i) -> onTermsAccepted(dialog, i))
                    .setNegativeButton(applicationLevel.getLocalizedString(StringRes.cancel, "cancel"), (dialog, i) -> dialog.dismiss());
            alert.show();
        }
    }

    /**
     * Shown only while the activity is not finishing; is_login tells LoginLogoutWebViewActivity
     * that the page is the post-login message.
     */
    private void openLoginWebView(String url) {
        if (!isFinishing()) {
            Intent intent = new Intent(HomeScreenActivity.this, LoginLogoutWebViewActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("is_login", true);
            startActivity(intent);
        }
    }

    /**
     * message is the dialog text and title is the section to open after login, passed to
     * onLoginConfirmed. The dialog cannot be cancelled, so the user must pick Login or Cancel.
     */
    private void showLoginAlert(String message, String title) {

        if (!isFinishing()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(HomeScreenActivity.this);

            alert.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(applicationLevel.getLocalizedString(StringRes.login, "login"), (dialog, i) -> onLoginConfirmed(title, dialog, i))
                    .setNegativeButton(applicationLevel.getLocalizedString(StringRes.cancel, "cancel"), (dialog, i) -> onLoginCancelled(dialog, i));

            alert.show();
        }
    }

    /**
     * Same screen as openLoginWebView, but with is_logout set, for the message shown before
     * logout.
     */
    private void openLogoutWebView(String url) {

        if (!isFinishing()) {
            Intent intent = new Intent(HomeScreenActivity.this, LoginLogoutWebViewActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("is_logout", true);
            startActivity(intent);
        }
    }


    /**
     * Builds a non-cancellable input dialog. OK passes the typed text to onSearchConfirmed; both
     * buttons hide the keyboard.
     */
    private void showSearchDialog() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(HomeScreenActivity.this);
        View mView = layoutInflaterAndroid.inflate(LayoutRes.edit_text, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);

        final EditText userInput = (EditText) mView
                .findViewById(IdRes.edit_text);

        userInput.setHint(applicationLevel.getLocalizedString(StringRes.search_in_library, "search_in_library"));

        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(applicationLevel.getLocalizedString(StringRes.ok, "ok"), (dialog, id) -> onSearchConfirmed(userInput, dialog, id))
                .setNegativeButton(applicationLevel.getLocalizedString(StringRes.cancel, "cancel"), (dialog, id) -> onSearchCancelled(dialog, id));

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    /**
     * With offers enabled, the collapsing toolbar uses scroll plus exit-until-collapsed, so the
     * banner scrolls away and the toolbar stays. For example, a 1080 px wide portrait screen with
     * a 168 px toolbar gives an offerHeight of 720 + 336 = 1056 px. Without offers, the bar uses
     * scroll plus enter-always and is 2 × 168 = 336 px high, room for the toolbar and the tab row.
     */
    private void showStoreLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        if (AppUtils.isStoreOffersEnabled(sessionUtility)) {
            offerContainer.setVisibility(View.VISIBLE);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            collapsingToolbar.setLayoutParams(layoutParams);
            // With offers shown, the app bar takes the full
            // offerHeight, which already includes two toolbar heights.
            appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, offerHeight));
        } else {
            offerContainer.setVisibility(View.GONE);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            collapsingToolbar.setLayoutParams(layoutParams);
            appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight * 2));
        }
    }

    /**
     * Same as the no-offers branch of showStoreLayout, but it always hides the offers, whatever
     * the offers setting says.
     */
    private void showCollapsedLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        offerContainer.setVisibility(View.GONE);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbar.setLayoutParams(layoutParams);
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight * 2));
    }

    private void openProfile() {
        Intent profileIntent = new Intent(HomeScreenActivity.this, ProfileActivity.class);
        startActivity(profileIntent);
    }

    /**
     * Only logged-in users whose role is not "course-admin" are checked. For example, a stored
     * version of 2 and a config version of 3 shows the dialog, while 3 and 3, or 4 and 3, return
     * early.
     */
    private void checkTermsOfUse() {
        if (sessionUtility.isLoggedIn() && !sessionUtility.getString("role").equals("course-admin")) {
            int userVersion = sessionUtility.getStoredInt("termsOfUseVersion", 0);
            int appVersion = sessionUtility.getConfigInt("termsOfUseVersion", 0);
            // Both versions default to 0 when unset.
            // A dialog already shown, or restored after rotation, is not shown again on resume.
            if ((userVersion == 0 && appVersion == 0) || userVersion >= appVersion
                    || getSupportFragmentManager().findFragmentByTag("terms_updated") != null) {
                return;
            }
            TermsUpdatedDialog td = new TermsUpdatedDialog();
            td.show(getSupportFragmentManager(), "terms_updated");

        }
    }

    /**
     * Uses a Custom Tab when AppUtils returns a launcher; otherwise it hands the URL to any app
     * that handles ACTION_VIEW.
     */
    private void openExternalUrl(String url) {

        CustomTabsIntent tabsIntent = AppUtils.getCustomTabLauncher(HomeScreenActivity.this);
        if (tabsIntent != null) {
            tabsIntent.launchUrl(HomeScreenActivity.this, Uri.parse(url));
        } else {
            Intent openUrl = new Intent(Intent.ACTION_VIEW);
            openUrl.setData(Uri.parse(url));
            startActivity(openUrl);
        }
    }

    /**
     * Titles are set on every item first, and items are removed afterwards. findItem returns null
     * for a removed item, so setting a title after its removal would throw. Removals are permanent
     * for this menu instance, and only onCreate calls this method.
     */
    private void updateNavigationMenu() {
        navigationView.getMenu().findItem(IdRes.nav_store).setTitle(applicationLevel.getLocalizedString(StringRes.store, "store"));
        navigationView.getMenu().findItem(IdRes.nav_library).setTitle(applicationLevel.getLocalizedString(StringRes.mylibrary, "mylibrary"));
        navigationView.getMenu().findItem(IdRes.nav_affiliate).setTitle(applicationLevel.getLocalizedString(StringRes.affiliate, "affiliate"));
        navigationView.getMenu().findItem(IdRes.nav_news).setTitle(applicationLevel.getLocalizedString(StringRes.BLOGS_TAB, "BLOGS_TAB"));
        navigationView.getMenu().findItem(IdRes.nav_discussion).setTitle(applicationLevel.getLocalizedString(StringRes.publicforum, "publicforum"));
        navigationView.getMenu().findItem(IdRes.nav_reffer_n_earn).setTitle(applicationLevel.getLocalizedString(StringRes.referearn, "referearn"));
        navigationView.getMenu().findItem(IdRes.nav_help).setTitle(applicationLevel.getLocalizedString(StringRes.HELP_TAB, "HELP_TAB"));
        navigationView.getMenu().findItem(IdRes.nav_about).setTitle(applicationLevel.getLocalizedString(StringRes.aboutus, "aboutus"));
        navigationView.getMenu().findItem(IdRes.nav_fb).setTitle(applicationLevel.getLocalizedString(StringRes.facebook, "facebook"));
        navigationView.getMenu().findItem(IdRes.nav_insta).setTitle(applicationLevel.getLocalizedString(StringRes.instagram, "instagram"));
        navigationView.getMenu().findItem(IdRes.nav_twitter).setTitle(applicationLevel.getLocalizedString(StringRes.twitter, "twitter"));

        // Organisation users keep the store item only when store courses are enabled or the store
        // is public; other users keep it only when the guest store is enabled.
        if (sessionUtility.isOrgUser()) {
            if (!hasStoreAccess()) {
                navigationView.getMenu().removeItem(IdRes.nav_store);
            }
        } else if (!sessionUtility.isGuestStoreEnabled()) {
            navigationView.getMenu().removeItem(IdRes.nav_store);
        }

        // Each library entry is removed when its feature flag is off. updateNavMenuSelection later
        // null-checks these ids for that reason.
        Menu libSubMenu = navigationView.getMenu().findItem(IdRes.nav_library).getSubMenu();
        libSubMenu.findItem(IdRes.nav_my_bookmarks).setTitle(applicationLevel.getLocalizedString(StringRes.mybookmarks, "mybookmarks"));
        libSubMenu.findItem(IdRes.nav_my_courses).setTitle(applicationLevel.getLocalizedString(StringRes.mycourses, "mycourses"));
        libSubMenu.findItem(IdRes.nav_my_books).setTitle(applicationLevel.getLocalizedString(StringRes.MY_EBOOKS_TAB, "MY_EBOOKS_TAB"));
        libSubMenu.findItem(IdRes.nav_my_assessments).setTitle(applicationLevel.getLocalizedString(StringRes.MY_ASSESSMENTS_TAB, "MY_ASSESSMENTS_TAB"));
        libSubMenu.findItem(IdRes.nav_my_videos).setTitle(applicationLevel.getLocalizedString(StringRes.MY_VIDEOS_TAB, "MY_VIDEOS_TAB"));


        if (!sessionUtility.isFeatureEnabled("library-books")) {
            libSubMenu.removeItem(IdRes.nav_my_books);
        }
        if (!sessionUtility.isFeatureEnabled("library-assessments")) {
            libSubMenu.removeItem(IdRes.nav_my_assessments);
        }
        if (!sessionUtility.isFeatureEnabled("library-videos")) {
            libSubMenu.removeItem(IdRes.nav_my_videos);
        }
        if (!sessionUtility.isFeatureEnabled("library-courses")) {
            libSubMenu.removeItem(IdRes.nav_my_courses);
        }
        if (!sessionUtility.isFeatureEnabled("bookmarkSupport")) {
            libSubMenu.removeItem(IdRes.nav_my_bookmarks);
        }

        Menu affSubMenu = navigationView.getMenu().findItem(IdRes.nav_affiliate).getSubMenu();
        affSubMenu.findItem(IdRes.nav_affiliate_sales).setTitle(applicationLevel.getLocalizedString(StringRes.sales, "sales"));
        affSubMenu.findItem(IdRes.nav_affiliate_links).setTitle(applicationLevel.getLocalizedString(StringRes.affiliatelinks, "affiliatelinks"));
        affSubMenu.findItem(IdRes.nav_affiliate_codes).setTitle(applicationLevel.getLocalizedString(StringRes.affiliatecodes, "affiliatecodes"));

        // The affiliate rules for logged-in users are as follows. A student with learner
        // affiliates allowed keeps the affiliate menu if already an affiliate. Otherwise that
        // student loses the menu and gets the "become affiliate" button, labelled with the
        // configured text or the localized default when that text is empty. The "affiliate" role
        // keeps the menu with no button. Every other role, and every guest, gets neither.
        if (sessionUtility.isLoggedIn()) {
            if (sessionUtility.isLearnerAffiliateAllowed() && sessionUtility.getString("role").equals("student")) {
                if (sessionUtility.getBoolean("isAffiliate")) {
                    becomeAffiliateButton.setVisibility(View.GONE);
                } else {
                    String btnText;
                    navigationView.getMenu().removeItem(IdRes.nav_affiliate);
                    becomeAffiliateButton.setVisibility(View.VISIBLE);
                    btnText = sessionUtility.getSettingString("affiliateSettings", "allowLearnerAsAffiliateButtonText");

                    if (btnText.isEmpty())
                        becomeAffiliateButton.setText(applicationLevel.getLocalizedString(StringRes.become_affiliate, "become_affiliate"));
                    else
                        becomeAffiliateButton.setText(btnText);
                }
            } else if (sessionUtility.getString("role").equals("affiliate")) {
                becomeAffiliateButton.setVisibility(View.GONE);
            } else {
                navigationView.getMenu().removeItem(IdRes.nav_affiliate);
                becomeAffiliateButton.setVisibility(View.GONE);
            }
        } else {
            navigationView.getMenu().removeItem(IdRes.nav_affiliate);
            becomeAffiliateButton.setVisibility(View.GONE);
        }

        // The switch-organisation button depends only on a boolean resource, not on the session.
        if (getResources().getBoolean(BoolRes.is_galridex_app)) {
            switchOrgButton.setVisibility(View.VISIBLE);
        } else {
            switchOrgButton.setVisibility(View.GONE);
        }

        if (!blogInSidebar) {
            navigationView.getMenu().removeItem(IdRes.nav_news);
        }

        // The referral item needs both the referral feature and a logged-in user.
        if (!sessionUtility.isReferralEnabled() || !sessionUtility.isLoggedIn())
            navigationView.getMenu().removeItem(IdRes.nav_reffer_n_earn);

        if (sessionUtility.isLoggedIn()) {
            // A single item serves as both Login and Logout; only its label changes.
            // onNavigationItemSelected always sends "Login", and navigateToTab decides what to do
            // from the session.
            navigationView.getMenu().findItem(IdRes.nav_login_logout)
                    .setTitle(applicationLevel.getLocalizedString(StringRes.logout, "logout"));
        } else {
            navigationView.getMenu().findItem(IdRes.nav_login_logout).
                    setTitle(applicationLevel.getLocalizedString(StringRes.login, "login"));
        }

        // The custom item stays only when the package name contains a fixed substring and a user
        // is logged in; in every other case it is removed.
        String packageName = getResources().getString(StringRes.packageName);
        if (packageName.contains("analytics5paisa") && sessionUtility.isLoggedIn()) {
            navigationView.getMenu().findItem(IdRes.nav_custom_one).setVisible(true);
        } else {
            navigationView.getMenu().removeItem(IdRes.nav_custom_one);
        }
        // && binds tighter than ||, so this reads as (logged in and "discussion" enabled) or the
        // package name contains a fixed substring; that substring alone keeps the forum item, even
        // for guests.
        if (sessionUtility.isLoggedIn() && sessionUtility.isFeatureEnabled("discussion") || packageName.contains("suraasa")) {
            navigationView.getMenu().findItem(IdRes.nav_discussion).setVisible(true);
        } else {
            navigationView.getMenu().removeItem(IdRes.nav_discussion);
        }

        // The aboutUs setting defaults to true, so the About item stays unless the value is
        // explicitly false.
        if (!sessionUtility.getBoolean("aboutUs", true)) {
            navigationView.getMenu().removeItem(IdRes.nav_about);
        }

        // Each social item is removed when its page preference is empty, so navigateToTab never
        // opens an empty URL from the drawer.
        if (sessionUtility.isEmptyPref("fbPage")) {
            navigationView.getMenu().removeItem(IdRes.nav_fb);
        }
        if (sessionUtility.isEmptyPref("instaPage")) {
            navigationView.getMenu().removeItem(IdRes.nav_insta);
        }
        if (sessionUtility.isEmptyPref("twitterPage")) {
            navigationView.getMenu().removeItem(IdRes.nav_twitter);
        }

        // Keeps the Login/Logout item from staying checked after it has been tapped.
        navigationView.getMenu().findItem(IdRes.nav_login_logout).setCheckable(false);
    }

    /**
     * Unlike the "My eBooks" branch of navigateToTab, this always rebuilds the fragment, even when
     * currentTab is already "My eBooks", so a new search query takes effect on the tab already
     * shown.
     */
    private void showMyEbooks() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        currentTab = "My eBooks";
        Fragment fragmentItem = new LibraryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TAB_TITLE", currentTab);
        bundle.putString("SUB_TAB_TITLE", subTab);
        bundle.putString("SEARCH_QUERY", searchQuery);
        fragmentItem.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragmentItem);
        fragmentTransaction.commit();

    }


    /**
     * message is rendered as HTML. The dialog has a single button and cannot be cancelled, so the
     * only way out is the update button.
     */
    private void showForceUpdateDialog(String message) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
            builder.setTitle(applicationLevel.getLocalizedString(StringRes.update_app, "update_app"))
                    .setMessage(Html.fromHtml(message)).setCancelable(false)
                    .setPositiveButton(applicationLevel.getLocalizedString(StringRes.update, "update"), (dialog, i) -> openPlayStore(dialog, i));

            builder.show();
        }
    }

    private boolean hasStoreAccess() {
        return sessionUtility.isFeatureEnabled("storeCourses") || sessionUtility.isStorePublic();
    }

    /**
     * Read only by onCreate, which hides the store layout when the storePackages feature is off.
     */
    private boolean hasStorePackages() {
        return sessionUtility.isFeatureEnabled("storePackages");
    }

    /**
     * Returns false as soon as a configured profile field marked isPartOfMyCourses has a key
     * missing from the stored profile JSON. For example, a field {key: "city", isPartOfMyCourses:
     * true} with a profile lacking "city" gives false. It returns true when the config has no
     * userProfileFields, and also when parsing fails, after logging the error.
     */
    private boolean hasCompletedProfile() {
        JSONObject config = sessionUtility.getConfigObject();
        if (config.has("userProfileFields")) {
            try {

                JSONObject userProfileFields = new JSONObject(sessionUtility.getProfileJson());
                JSONArray fields = config.getJSONArray("userProfileFields");
                for (byte i = 0; i < fields.length(); i++) {
                    JSONObject f = fields.getJSONObject(i);
                    if (f.optBoolean("isPartOfMyCourses", false) && !userProfileFields.has(f.getString("key"))) {
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Clears AppUtils.forceUpdateRequired and tries the market: URI first. If no app handles that
     * scheme, ActivityNotFoundException leads to the https store page instead.
     */
    private void openPlayStore(DialogInterface dialog, int i) {
        dialog.dismiss();
        AppUtils.forceUpdateRequired = false;
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Posted 2000 ms after the first back press; once it runs, a further press starts the exit
     * prompt again.
     */
    private void resetBackPressed() {
        backPressedOnce = false;
    }


    /**
     * Closes the drawer first. Logged-in users see the configured affiliate terms, and guests get
     * a login prompt with an empty title, so onLoginConfirmed clears the library redirect.
     */
    private void onBecomeAffiliateClicked(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (sessionUtility.isLoggedIn()) {
            String termsConditions = sessionUtility.getSettingString("affiliateSettings", "termsConditions");
            showTermsDialog(termsConditions);
        } else {
            showLoginAlert(applicationLevel.getLocalizedString(StringRes.become_affiliate_alert, "become_affiliate_alert"), "");
        }
    }

    /**
     * Loads the config first when there is no session id yet. It then sends, one by one, each
     * stored course report flagged IS_REPORT_UPDATED. A JSONException stops the loop at the first
     * bad entry, and the remaining reports are skipped.
     */
    private void syncReports() {
        if (applicationLevel.getSessionId().isEmpty()) {
            try {
                ApiClient.loadConfig();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray reports = sessionUtility.getCourseReports();
        if (reports != null && reports.length() > 0) {
            try {
                for (int i = 0; i < reports.length(); i++) {
                    JSONObject report = reports.getJSONObject(i);
                    if (report.optBoolean("IS_REPORT_UPDATED", false)) {
                        AppUtils.updateCourseReport(report.getJSONObject("report"), report.getString("course_id"), sessionUtility);
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Refuses when offline or while downloads are active. Otherwise it resets the locale to the
     * system language and clears the organisation token before branching on the login state.
     */
    private void onSwitchOrgClicked(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (!AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
            Toast.makeText(HomeScreenActivity.this, applicationLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
        } else if (CourseStorage.hasActiveDownloads(sessionUtility)) {
            AppUtils.showAlert(HomeScreenActivity.this, "", getString(StringRes.active_dowload_alert_on_switch_org));
        } else {
            LocaleUtils.setLocale(HomeScreenActivity.this, Resources.getSystem().getConfiguration().locale.getLanguage());
            sessionUtility.clearOrgToken("");
            if (sessionUtility.isLoggedIn()) {
                // The report sync runs on its own thread and is not awaited. The session and the
                // account data are cleared on that thread once the reports are sent.
                new Thread(() -> {
                    syncReports();
                    sessionUtility.clearSession();
                    sessionUtility.clearAccountData();
                }).start();
                // These run on the main thread straight after the thread starts, without waiting
                // for the report sync to finish.
                goToLibraryOnResume = false;
                logoutOnRestart = false;
                profileEmailView.setText("");
                profileNameView.setText("");
                profileEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                CartDialogFragment od = CartDialogFragment.newInstance();
                od.clearCart();
                finish();
            } else {
                // The guest branch clears the stored organisation and the pending organisation and
                // empties the cart. It then opens SwitchOrgActivity with CLEAR_TOP and NEW_TASK
                // and finishes this screen.
                sessionUtility.putString("organisation_json", "");
                sessionUtility.setPendingOrg("");

                CartDialogFragment od = CartDialogFragment.newInstance();
                od.clearCart();
                Intent i = new Intent(HomeScreenActivity.this, SwitchOrgActivity.class);
                i.putExtra("IS_FROM_HOME", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * The email and name open the profile even for guests, while the picture handler below
     * requires a login.
     */
    private void onEmailClicked(View v) {
        openProfile();
    }

    private void onNameClicked(View v) {
        openProfile();
    }

    private void onPicClicked(View v) {
        if (sessionUtility.isLoggedIn())
            openProfile();
    }


    /**
     * Most titles replace the content fragment, and some start an activity or open an external
     * URL. Several branches skip work when currentTab already equals the title, unless
     * forceReloadTab is set. Guests usually get a login prompt while online, and offline requests
     * get a GenericTabFragment placeholder. Titles with no case, such as "Help & Support", only
     * reach the common steps at the end.
     */
    public void navigateToTab(String title) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (title) {
            case "Store":
                // Offline, the store layout is hidden and a placeholder with the localized store
                // title is shown; currentTab is still set to "Store", so a later call skips the
                // store until forceReloadTab is set.
                if (!currentTab.equals(title) || forceReloadTab) {
                    currentTab = title;
                    if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {

                        StoreHomeFragment storeHomeFragment = new StoreHomeFragment();
                        fragmentTransaction.replace(R.id.content_frame, storeHomeFragment);
                        fragmentTransaction.commit();
                        showStoreLayout();

                    } else {
                        hideStoreLayout();
                        Fragment fragmentItem = new GenericTabFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAB_TITLE", applicationLevel.getLocalizedString(StringRes.store, "store"));
                        fragmentItem.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                        fragmentTransaction.commit();
                    }
                }
                break;
            case "My Courses":
                // This branch has no currentTab check, so every call rebuilds ReaderFragment. An
                // incomplete profile opens CompleteUserDetailsActivity and leaves currentTab
                // unchanged.
                if (sessionUtility.isLoggedIn()) {
                    if (hasCompletedProfile() || skipProfileCheck) {
                        hideStoreLayout();
                        skipProfileCheck = false;
                        goToLibraryOnResume = false;
                        currentTab = title;
                        ReaderFragment mFragment = new ReaderFragment();
                        fragmentTransaction.replace(R.id.content_frame, mFragment);
                        fragmentTransaction.commit();
                    } else {
                        Intent intent = new Intent(HomeScreenActivity.this, CompleteUserDetailsActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginAlert(applicationLevel.getLocalizedString(StringRes.login_my_course_alert, "login_my_course_alert"), "My Courses");
                    } else {
                        hideStoreLayout();
                        Fragment fragmentItem = new GenericTabFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAB_TITLE", title);
                        fragmentItem.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                        fragmentTransaction.commit();
                    }
                }
                break;
            // The social cases open the page URL from the footerOptions settings and leave
            // currentTab and the content untouched.
            case "Facebook":
                openExternalUrl(sessionUtility.getSettingString("footerOptions", "fbPage"));
                break;
            case "Instagram":
                openExternalUrl(sessionUtility.getSettingString("footerOptions", "instaPage"));
                break;
            case "twitter":
                openExternalUrl(sessionUtility.getSettingString("footerOptions", "twitterPage"));
                break;
            case "My Bookmarks":
                // The collapsed layout is applied before the skip check, so a repeat request still
                // resets the app bar.
                if (sessionUtility.isLoggedIn()) {
                    showCollapsedLayout();
                    if (!currentTab.equals(title) || forceReloadTab) {
                        currentTab = title;
                        if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                            fragmentTransaction.replace(R.id.content_frame, new BookmarksFragment());
                            fragmentTransaction.commit();
                        } else {
                            hideStoreLayout();
                            Fragment fragmentItem = new GenericTabFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("TAB_TITLE", applicationLevel.getLocalizedString(StringRes.mybookmarks, "mybookmarks"));
                            fragmentItem.setArguments(bundle);
                            fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                            fragmentTransaction.commit();
                        }
                    }
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    showLoginAlert(applicationLevel.getLocalizedString(StringRes.login_my_course_alert, "login_my_course_alert"), "My Bookmarks");
                }
                break;
            // currentTab is set before the activity starts, so later "Refer & Earn" requests are
            // skipped until another tab is chosen or forceReloadTab is set.
            case "Refer & Earn":
                hideStoreLayout();
                if (!currentTab.equals(title) || forceReloadTab) {
                    currentTab = title;
                    if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                        startActivity(new Intent(HomeScreenActivity.this, ReferNEarnActivity.class));
                    } else {
                        hideStoreLayout();
                        Fragment fragmentItem = new GenericTabFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAB_TITLE", title);
                        fragmentItem.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                        fragmentTransaction.commit();
                    }
                }
                break;
            case "My Videos":
                // Logged-in users get LibraryVideoCategoryActivity at level 0 with an empty query
                // and breadcrumb; currentTab is not changed. The guest prompt passes "My eBooks",
                // so a login leads to the library.
                if (sessionUtility.isLoggedIn()) {
                    showCollapsedLayout();
                    goToLibraryOnResume = false;
                    Intent i = new Intent(HomeScreenActivity.this, LibraryVideoCategoryActivity.class);
                    i.putExtra("ITEM_TITLE", title);
                    i.putExtra("QUERY_DATA", "");
                    i.putExtra("ITEM_LEVEL", 0);
                    i.putExtra("BREAD_CRUM", new ArrayList<String>());
                    startActivity(i);
                } else {
                    if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginAlert(applicationLevel.getLocalizedString(StringRes.login_my_library_alert, "login_my_library_alert"), "My eBooks");
                    } else {
                        hideStoreLayout();
                        Fragment fragmentItem = new GenericTabFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAB_TITLE", title);
                        fragmentItem.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                        fragmentTransaction.commit();
                    }
                }
                break;
            // Both titles share LibraryFragment, which tells them apart by TAB_TITLE; subTab and
            // searchQuery are passed as they are.
            case "My Assessments":
            case "My eBooks":
                if (!currentTab.equals(title) || forceReloadTab) {
                    if (sessionUtility.isLoggedIn()) {
                        showCollapsedLayout();
                        goToLibraryOnResume = false;
                        currentTab = title;
                        Fragment fragmentItem = new LibraryFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAB_TITLE", title);
                        bundle.putString("SUB_TAB_TITLE", subTab);
                        bundle.putString("SEARCH_QUERY", searchQuery);
                        fragmentItem.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                        fragmentTransaction.commit();
                    } else {
                        if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                            drawerLayout.closeDrawer(GravityCompat.START);
                            showLoginAlert(applicationLevel.getLocalizedString(StringRes.login_my_library_alert, "login_my_library_alert"), "My eBooks");
                        } else {
                            hideStoreLayout();
                            Fragment fragmentItem = new GenericTabFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("TAB_TITLE", title);
                            fragmentItem.setArguments(bundle);
                            fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                            fragmentTransaction.commit();
                        }
                    }
                }
                break;
            case "Public Forum":
                if (!currentTab.equals(title) || forceReloadTab) {
                    // currentTab is set before the login check, so a guest who cancels the prompt
                    // still has "Public Forum" recorded although the content did not change.
                    currentTab = title;
                    if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                        if (sessionUtility.isLoggedIn()) {
                            if (sessionUtility.isLoggedIn()) {
                                showCollapsedLayout();
                            } else {
                                hideStoreLayout();
                            }
                            DiscussionsFeedFragment discussionFragment = new DiscussionsFeedFragment();
                            fragmentTransaction.replace(R.id.content_frame, discussionFragment);
                            fragmentTransaction.commit();
                        } else {
                            drawerLayout.closeDrawer(GravityCompat.START);
                            showLoginAlert(applicationLevel.getLocalizedString(StringRes.login_discussion_alert, "login_discussion_alert"), "Public Forum");
                        }
                    } else {
                        hideStoreLayout();
                        Fragment fragmentItem = new GenericTabFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAB_TITLE", title);
                        fragmentItem.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                        fragmentTransaction.commit();
                    }
                }
                break;
            case "COMMUNITY_CHAT":
                // The community (its chat, with the forum where discussions are on) has its own screen.
                if (sessionUtility.isCommunityEnabled()) {
                    startActivity(new Intent(HomeScreenActivity.this, CommunityActivity.class));
                }
                break;
            // The first sales view always covers "7days". The guest prompt for this and both
            // affiliate cases passes "My Courses", so a login leads to the library.
            case "Sales":
                if (sessionUtility.isLoggedIn()) {
                    hideStoreLayout();
                    goToLibraryOnResume = false;
                    currentTab = title;
                    AffiliateStatsFragment saleFragment = new AffiliateStatsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("DAYS", "7days");
                    saleFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content_frame, saleFragment);
                    fragmentTransaction.commit();
                } else {
                    if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginAlert(applicationLevel.getLocalizedString(StringRes.login_affiliate_alert, "login_affiliate_alert"), "My Courses");
                    } else {
                        hideStoreLayout();
                        Fragment fragmentItem = new GenericTabFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAB_TITLE", title);
                        fragmentItem.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                        fragmentTransaction.commit();
                    }
                }
                break;
            // Links and codes share AffiliateLinksFragment; IS_LINK true selects links and false
            // selects codes.
            case "Affiliate Links":
                if (sessionUtility.isLoggedIn()) {
                    hideStoreLayout();
                    goToLibraryOnResume = false;
                    currentTab = title;
                    AffiliateLinksFragment affLinksFrag = new AffiliateLinksFragment();
                    Bundle argument = new Bundle();
                    argument.putBoolean("IS_LINK", true);
                    affLinksFrag.setArguments(argument);
                    fragmentTransaction.replace(R.id.content_frame, affLinksFrag);
                    fragmentTransaction.commit();
                } else {
                    if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginAlert(applicationLevel.getLocalizedString(StringRes.login_affiliate_alert, "login_affiliate_alert"), "My Courses");
                    } else {
                        hideStoreLayout();
                        Fragment fragmentItem = new GenericTabFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAB_TITLE", title);
                        fragmentItem.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                        fragmentTransaction.commit();
                    }
                }
                break;
            case "Affiliate Codes":
                if (sessionUtility.isLoggedIn()) {
                    hideStoreLayout();
                    goToLibraryOnResume = false;
                    currentTab = title;
                    AffiliateLinksFragment affCodesFrag = new AffiliateLinksFragment();
                    Bundle argument = new Bundle();
                    argument.putBoolean("IS_LINK", false);
                    affCodesFrag.setArguments(argument);
                    fragmentTransaction.replace(R.id.content_frame, affCodesFrag);
                    fragmentTransaction.commit();
                } else {
                    if (AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginAlert(applicationLevel.getLocalizedString(StringRes.login_affiliate_alert, "login_affiliate_alert"), "My Courses");
                    } else {
                        hideStoreLayout();
                        Fragment fragmentItem = new GenericTabFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAB_TITLE", title);
                        fragmentItem.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, fragmentItem);
                        fragmentTransaction.commit();
                    }
                }
                break;
            case "Open Demat Account":
                // Opens a fixed registration page in WebviewActivity with an empty title;
                // currentTab is not changed.
                Intent intent = new Intent(HomeScreenActivity.this, WebviewActivity.class);
                intent.putExtra("TITLE", "");
                intent.putExtra("URL", "https://eaccount.example/clientregistration");
                startActivity(intent);
                break;
            case "Blog":
                startActivity(new Intent(HomeScreenActivity.this, BlogActivity.class));
                break;
            case "About":
                startActivity(new Intent(HomeScreenActivity.this, AboutUsActivity.class));
                break;
            // Both titles arrive here, and the session decides. Logged-in users log out, through
            // the pre-logout page when "showMsgBeforeLogout" is enabled. Guests go to
            // LoginActivity with AppUtils.loginRedirect set and, when on the store, a request to
            // keep the store toolbar actions.
            case "Login":
            case "Logout":
                drawerLayout.closeDrawer(GravityCompat.START);
                if (sessionUtility.isLoggedIn()) {
                    if (sessionUtility.isFeatureEnabled("showMsgBeforeLogout")) {
                        openLogoutWebView(sessionUtility.getConfigString("msgBeforeLogout"));
                    } else {
                        logoutUser();
                    }
                } else {
                    if (currentTab.equals("Store")) {
                        showCartMenu = true;
                    }
                    AppUtils.loginRedirect = true;
                    Intent intent1 = new Intent(HomeScreenActivity.this, LoginActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("IS_CART_READY", "false");
                    startActivity(intent1);
                }
                break;
        }
        // These steps run for every title, including ones with no case, so forceReloadTab lasts
        // for exactly one call.
        forceReloadTab = false;
        drawerLayout.closeDrawer(GravityCompat.START);
        // Hides the soft keyboard only when some view holds focus, since a window token is needed.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

        }
    }

    /**
     * Also invalidates the options menu, so the toolbar actions match the new currentTab, and
     * checks the matching drawer item.
     */
    public void navigateAndSelect(String tabToOpen) {
        navigateToTab(tabToOpen);
        invalidateOptionsMenu();
        updateNavMenuSelection(tabToOpen);
    }

    /**
     * Returns quietly before onCreate has bound the drawer. Every item is unchecked first, with
     * null checks because updateNavigationMenu may have removed it, and then the item for
     * tabToLoad is checked. Titles with no case, such as "My Videos" or "Login", leave nothing
     * checked. "Blog" maps to "Store" when the blog is not in the sidebar.
     */
    public void updateNavMenuSelection(String tabToLoad) {
        if (navigationView != null) {
            if (tabToLoad.equalsIgnoreCase("Blog") && !blogInSidebar) {
                tabToLoad = "Store";
            }
            Menu menu = navigationView.getMenu();
            if (menu != null) {
                if (menu.findItem(IdRes.nav_my_books) != null) {
                    menu.findItem(IdRes.nav_my_books).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_my_videos) != null) {
                    menu.findItem(IdRes.nav_my_videos).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_my_courses) != null) {
                    menu.findItem(IdRes.nav_my_courses).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_my_bookmarks) != null) {
                    menu.findItem(IdRes.nav_my_bookmarks).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_store) != null) {
                    menu.findItem(IdRes.nav_store).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_my_assessments) != null) {
                    menu.findItem(IdRes.nav_my_assessments).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_news) != null) {
                    menu.findItem(IdRes.nav_news).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_about) != null) {
                    menu.findItem(IdRes.nav_about).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_discussion) != null) {
                    menu.findItem(IdRes.nav_discussion).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_help) != null) {
                    menu.findItem(IdRes.nav_help).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_affiliate_sales) != null) {
                    menu.findItem(IdRes.nav_affiliate_sales).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_affiliate_links) != null) {
                    menu.findItem(IdRes.nav_affiliate_links).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_affiliate_codes) != null) {
                    menu.findItem(IdRes.nav_affiliate_codes).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_fb) != null) {
                    menu.findItem(IdRes.nav_fb).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_insta) != null) {
                    menu.findItem(IdRes.nav_insta).setChecked(false);
                }
                if (menu.findItem(IdRes.nav_twitter) != null) {
                    menu.findItem(IdRes.nav_twitter).setChecked(false);
                }
                switch (tabToLoad) {
                    case "twitter":
                        if (menu.findItem(IdRes.nav_twitter) != null) {
                            menu.findItem(IdRes.nav_twitter).setChecked(true);
                        }
                        break;
                    case "Public Forum":
                        if (menu.findItem(IdRes.nav_discussion) != null) {
                            menu.findItem(IdRes.nav_discussion).setChecked(true);
                        }
                        break;
                    case "My eBooks":
                        if (menu.findItem(IdRes.nav_my_books) != null) {
                            menu.findItem(IdRes.nav_my_books).setChecked(true);
                        }
                        break;
                    case "Blog":
                        if (menu.findItem(IdRes.nav_news) != null) {
                            menu.findItem(IdRes.nav_news).setChecked(true);
                        }
                        break;
                    case "About":
                        if (menu.findItem(IdRes.nav_about) != null) {
                            menu.findItem(IdRes.nav_about).setChecked(true);
                        }
                        break;
                    case "Sales":
                        if (menu.findItem(IdRes.nav_affiliate_sales) != null) {
                            menu.findItem(IdRes.nav_affiliate_sales).setChecked(true);
                        }
                        break;
                    case "Store":
                        if (menu.findItem(IdRes.nav_store) != null) {
                            menu.findItem(IdRes.nav_store).setChecked(true);
                        }
                        break;
                    case "Facebook":
                        if (menu.findItem(IdRes.nav_fb) != null) {
                            menu.findItem(IdRes.nav_fb).setChecked(true);
                        }
                        break;
                    case "My Courses":
                        if (menu.findItem(IdRes.nav_my_courses) != null) {
                            menu.findItem(IdRes.nav_my_courses).setChecked(true);
                        }
                        break;
                    case "My Bookmarks":
                        if (menu.findItem(IdRes.nav_my_bookmarks) != null) {
                            menu.findItem(IdRes.nav_my_bookmarks).setChecked(true);
                        }
                        break;
                    case "Refer & Earn":
                        if (menu.findItem(IdRes.nav_reffer_n_earn) != null) {
                            menu.findItem(IdRes.nav_reffer_n_earn).setChecked(true);
                        }
                        break;
                    case "My Assessments":
                        if (menu.findItem(IdRes.nav_my_assessments) != null) {
                            menu.findItem(IdRes.nav_my_assessments).setChecked(true);
                        }
                        break;
                    case "Affiliate Codes":
                        if (menu.findItem(IdRes.nav_affiliate_codes) != null) {
                            menu.findItem(IdRes.nav_affiliate_codes).setChecked(true);
                        }
                        break;
                    case "Affiliate Links":
                        if (menu.findItem(IdRes.nav_affiliate_links) != null) {
                            menu.findItem(IdRes.nav_affiliate_links).setChecked(true);
                        }
                        break;
                    case "Instagram":
                        if (menu.findItem(IdRes.nav_insta) != null) {
                            menu.findItem(IdRes.nav_insta).setChecked(true);
                        }
                        break;
                    case "Help & Support":
                        if (menu.findItem(IdRes.nav_help) != null) {
                            menu.findItem(IdRes.nav_help).setChecked(true);
                        }
                        break;

                }
            }
        }
    }

    /**
     * Offers-only store layout: the tabs are hidden and the offers are pushed below the toolbar
     * with a top margin of toolbarHeight. For example, 1056 - 168 = 888 px of app bar height,
     * since no tab row is shown. With offers disabled it falls back to hideStoreLayout.
     */
    public void showStoreOffersLayout() {
        if (AppUtils.isStoreOffersEnabled(sessionUtility)) {
            tabLayout.setVisibility(View.GONE);
            offerContainer.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams p = (FrameLayout.LayoutParams) offerContainer.getLayoutParams();
            p.setMargins(0, toolbarHeight, 0, 0);
            offerContainer.setLayoutParams(p);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            collapsingToolbar.setLayoutParams(layoutParams);
            appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (offerHeight) - toolbarHeight));
        } else {
            hideStoreLayout();
        }
    }

    public void hideStoreLayout() {
        tabLayout.setVisibility(View.GONE);
        offerContainer.setVisibility(View.GONE);
        // With both the tabs and the offers gone the app bar shrinks to its
        // toolbar content.
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    boolean backPressedOnce = false;

    /**
     * The checks run in order: an open drawer closes first, then the fragment back stack pops.
     * Only then does a second press within 2000 ms of the first leave the screen; the first press
     * just shows a toast.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                if (backPressedOnce) {
                    super.onBackPressed();
                } else {
                    backPressedOnce = true;
                    Toast.makeText(HomeScreenActivity.this, applicationLevel.getLocalizedString(StringRes.press_back_to_exit_msg, "press_back_to_exit_msg"), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(() -> resetBackPressed(), 2000);
                }
            }
        }
    }

    /**
     * Passed on to the drawer toggle so it can update its icon state after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The order of the steps matters. Session and screen-capture flags come first. Views and
     * heights are set up before the banner and layout methods use them. blogInSidebar is read
     * before updateNavigationMenu, and the menu is built before the first tab opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restoring, currentTab is read back and the initial navigateToTab below is skipped,
        // leaving the restored content in place.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getString("mCurrentIndex");
        }

        sessionUtility = SessionUtility.getInstance(HomeScreenActivity.this);

        applicationLevel = ApplicationLevel.getInstance();
        // setSyncInProgress receives the blockScreenshotsCompApp preference. When it reports true,
        // the window gets FLAG_SECURE, which blocks screenshots and display on non-secure screens.
        applicationLevel.setSyncInProgress(sessionUtility.getBoolean("blockScreenshotsCompApp", false));
        applicationLevel.setNotificationsEnabled(sessionUtility.getBoolean("blockScreenshotsCompApp", false) || sessionUtility.getBoolean("blockScreenshotsContentScreen", true));
        if (applicationLevel.isSyncInProgress()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(LayoutRes.activity_home_screen);
        EdgeToEdgeKt.enableEdgeToEdge(this, (DrawerLayout) findViewById(IdRes.drawer_layout), false);

        toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(IdRes.progress_bar);
        offerContainer = (FrameLayout) findViewById(IdRes.offer_container);
        appBarLayout = (AppBarLayout) findViewById(IdRes.app_bar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(IdRes.toolbar_layout);
        storeOffersPager = (ViewPager) findViewById(IdRes.store_offers_pager);

        dotsContainer = (LinearLayout) findViewById(IdRes.viewPagerCountDots);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // The banner height is two thirds of the shorter screen side plus two toolbar heights. For
        // example, a landscape screen of 2400 × 1080 px with a 168 px toolbar gives 720 + 336 =
        // 1056 px and an adapter ratio of 1080 / 2400 = 0.45; portrait always uses a ratio of 1.0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            offerHeight = ((screenWidth * 2) / 3) + (toolbarHeight * 2);
            pagerAdapter = new BannerPagerAdapter(getSupportFragmentManager(), HomeScreenActivity.this, 1.0f);
        } else {
            offerHeight = ((screenHeight * 2) / 3) + (toolbarHeight * 2);
            pagerAdapter = new BannerPagerAdapter(getSupportFragmentManager(), HomeScreenActivity.this, (float) ((float) screenHeight / (float) screenWidth));
        }

        storeOffersPager.setAdapter(pagerAdapter);

        // With no pages, no dots or slider are set up. Otherwise every page is kept alive
        // offscreen, and the first slide is posted after 4000 ms.
        if (pagerAdapter.getCount() > 0) {
            storeOffersPager.setOffscreenPageLimit(pagerAdapter.getCount());
            initDotsIndicator();
            sliderHandler.postDelayed(sliderRunnable, 4000);
        }

        searchQuery = "";
        Intent intent = getIntent();
        // The GO_TO_TAB extra replaces the default "Store" and may be set to null when the extra
        // holds an explicit null value.
        if (intent.getStringExtra("GO_TO_TAB") != null) {
            pendingTab = intent.getStringExtra("GO_TO_TAB");
        }
        if (intent.hasExtra("GO_TO_SUB_TAB")) {
            subTab = intent.getStringExtra("GO_TO_SUB_TAB");
        }

        drawerLayout = (DrawerLayout) findViewById(IdRes.drawer_layout);
        drawerLayout.setDrawerShadow(DrawableRes.drawer_shadow, GravityCompat.START);
        tabLayout = (TabLayout) findViewById(IdRes.tabs);
        becomeAffiliateButton = (Button) findViewById(IdRes.become_affiliate);
        switchOrgButton = (Button) findViewById(IdRes.switch_org);
        // The header is inflated with no parent, and its click handlers are bound before
        // navigationView.addHeaderView attaches it.
        View header = View.inflate(HomeScreenActivity.this, LayoutRes.profile, null);
        profilePicView = (ImageView) header.findViewById(IdRes.profile_pic);
        profileEmailView = (TextView) header.findViewById(IdRes.profile_email);
        profileNameView = (TextView) header.findViewById(IdRes.profile_name);

        becomeAffiliateButton.setOnClickListener(clickedView -> onBecomeAffiliateClicked(clickedView));
        switchOrgButton.setOnClickListener(clickedView -> onSwitchOrgClicked(clickedView));
        profileEmailView.setOnClickListener(clickedView -> onEmailClicked(clickedView));
        profileNameView.setOnClickListener(clickedView -> onNameClicked(clickedView));
        profilePicView.setOnClickListener(clickedView -> onPicClicked(clickedView));

        if (sessionUtility.isLoggedIn()) {
            profileNameView.setText(sessionUtility.getString("fname"));
            profileEmailView.setText(sessionUtility.getEmail());
            profileEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.ic_drop_down, 0);
            // The profilePicVersion value goes into the URL query, so a new picture version gives
            // Glide a new URL and cache key instead of the cached thumbnail.
            String profileUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "profile/" + applicationLevel.getUserId() + "/thumb?&v=" + sessionUtility.getString("profilePicVersion");
            Glide.with(HomeScreenActivity.this).
                    load(profileUrl).
                    apply(RequestOptions.circleCropTransform())
                    .transition(ImageOptions.defaultTransition()).
                    placeholder(R.drawable.avatar).
                    into(profilePicView);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Opening or closing the drawer invalidates the options menu. Sliding fades the toolbar:
        // alpha is 1 - offset / 2, so a fully open drawer leaves the toolbar at 0.5.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, StringRes.drawer_open, StringRes.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        drawerLayout.post(() -> syncDrawerState());
        navigationView = (NavigationView) findViewById(IdRes.nav_view);
        navigationView.addHeaderView(header);
        navigationView.setNavigationItemSelectedListener(this);

        try {
            JSONObject androidOptions = sessionUtility.getConfigObject().getJSONObject("androidOptions");
            if (androidOptions.optBoolean("blog", false) && androidOptions.optString("blogLocation", "").equalsIgnoreCase("sidebar")) {
                blogInSidebar = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A GO_TO_TAB extra that holds null leaves the start tab. A null pendingTab is skipped,
        // because a switch on a null String throws NullPointerException.
        if (pendingTab != null && pendingTab.equalsIgnoreCase("Blog") && !blogInSidebar) {
            pendingTab = "Store";
        }

        // Must run after blogInSidebar is known, because a false value removes the news item.
        updateNavigationMenu();

        if (!hasStorePackages()) {
            hideStoreLayout();
        }

        if (!sessionUtility.isTimeSynced()) {
            AppUtils.showAlert(HomeScreenActivity.this, applicationLevel.getLocalizedString(StringRes.time_error_label, "time_error_label"), applicationLevel.getLocalizedString(StringRes.time_error_message, "time_error_message"));
        }

        // Skipped after recreation, and when GO_TO_TAB held null, because a switch on a null
        // String throws.
        if (savedInstanceState == null && pendingTab != null) {
            navigateToTab(pendingTab);
            updateNavMenuSelection(pendingTab);
        }

        // The update check runs asynchronously; only the success listener is registered, so a
        // failed check does nothing here.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(HomeScreenActivity.this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo ->
                onUpdateInfoSuccess(appUpdateManager, appUpdateInfo)
        );

        // Posted 1500 ms after creation, and only while logged in with "showMsgAfterLogin" enabled
        // and no message shown yet in this process.
        if (sessionUtility.isLoggedIn() && sessionUtility.isFeatureEnabled("showMsgAfterLogin") && !postLoginMessageShown) {
            new Handler().postDelayed(() -> showPostLoginMessage(), 1500);
        }

        checkTermsOfUse();
    }

    /**
     * Inflated afresh after each invalidation. The spinner entries are ordered so that positions
     * 0, 1 and 2 match the cases in the listener, and the badges are refreshed from the session
     * and the cart every time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(MenuRes.store_actionbar_menu, menu);

        Spinner spinner = (Spinner) menu.findItem(IdRes.transaction_date_spinner).getActionView();
        ArrayList categories = new ArrayList();
        categories.add(applicationLevel.getLocalizedString(StringRes.last_7_days, "last_7_days"));
        categories.add(applicationLevel.getLocalizedString(StringRes.last_30_days, "last_30_days"));
        categories.add(applicationLevel.getLocalizedString(StringRes.date_range, "date_range"));

        ArrayAdapter spinnerAdapter = new ArrayAdapter(HomeScreenActivity.this, LayoutRes.spinner_item_white, categories);
        spinner.setAdapter(spinnerAdapter);
        // Restores the last chosen range after the menu is inflated again, so the spinner does not
        // fall back to the first entry.
        if (spinnerPosition != -1)
            spinner.setSelection(spinnerPosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (spinnerPosition == position)
                    return;
                spinnerPosition = position;
                // Position 0 keeps this default, so only positions 1 and 2 change it.
                String duration = "7days";

                switch (position) {
                    case 0:
                        break;
                    case 1:
                        duration = "30days";
                        break;
                    case 2:
                        duration = "date_range";
                        break;
                }

                showSalesFragment(duration);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        View notificationIcon = menu.findItem(IdRes.app_notification).getActionView();
        TextView txtCount = (TextView) notificationIcon.findViewById(IdRes.txtCount);

        // A count above 0 shows the number in the badge; zero or a negative count hides it.
        int n = sessionUtility.getNotificationCount();
        txtCount.setVisibility(View.GONE);
        if (n > 0) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.format("%d", n));
        } else {
            txtCount.setVisibility(View.GONE);
        }

        notificationIcon.setOnClickListener(m -> onNotificationClicked(txtCount, m));

        View cartIcon = menu.findItem(IdRes.store_cart_item).getActionView();

        TextView txtCartCount = (TextView) cartIcon.findViewById(IdRes.txtCount);


        // The badge shows the number of cart items and is hidden when the cart is empty.
        if (CartDialogFragment.newInstance().getCartItems().size() > 0) {
            txtCartCount.setVisibility(View.VISIBLE);
            txtCartCount.setText(String.format("%d", CartDialogFragment.newInstance().getCartItems().size()));
        } else {
            txtCartCount.setVisibility(View.GONE);
        }

        cartIcon.setOnClickListener(view -> showCartDialog(view));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Maps the tapped item to a title, then navigates and checks it. An id with no match leaves
     * pendingTab unchanged, so the previous title is requested again. Returning true lets the view
     * mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.nav_store) {
            pendingTab = "Store";
        } else if (id == IdRes.nav_my_courses) {
            pendingTab = "My Courses";
        } else if (id == IdRes.nav_my_bookmarks) {
            pendingTab = "My Bookmarks";
        } else if (id == IdRes.nav_my_books) {
            pendingTab = "My eBooks";
        } else if (id == IdRes.nav_my_videos) {
            pendingTab = "My Videos";
        } else if (id == IdRes.nav_my_assessments) {
            pendingTab = "My Assessments";
        } else if (id == IdRes.nav_news) {
            pendingTab = "Blog";
        } else if (id == IdRes.nav_reffer_n_earn) {
            pendingTab = "Refer & Earn";
        } else if (id == IdRes.nav_help) {
            pendingTab = "Help & Support";
        } else if (id == IdRes.nav_login_logout) {
            pendingTab = "Login";
        } else if (id == IdRes.nav_about) {
            pendingTab = "About";
        } else if (id == IdRes.nav_discussion) {
            pendingTab = "Public Forum";
        } else if (id == IdRes.nav_affiliate_links) {
            pendingTab = "Affiliate Links";
        } else if (id == IdRes.nav_affiliate_sales) {
            pendingTab = "Sales";
        } else if (id == IdRes.nav_affiliate_codes) {
            pendingTab = "Affiliate Codes";
        } else if (id == IdRes.nav_custom_one) {
            pendingTab = "Open Demat Account";
        } else if (id == IdRes.nav_fb) {
            pendingTab = "Facebook";
        } else if (id == IdRes.nav_insta) {
            pendingTab = "Instagram";
        } else if (id == IdRes.nav_twitter) {
            pendingTab = "twitter";
        }
        navigateToTab(pendingTab);
        updateNavMenuSelection(pendingTab);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the event first, so the hamburger tap opens the drawer instead of
        // reaching the branches below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else if (item.getItemId() == IdRes.home) {
            onBackPressed();
        } else if (item.getItemId() == IdRes.library_coupon_item) {
            if (sessionUtility.isLoggedIn()) {
                Intent intent = new Intent(HomeScreenActivity.this, RedeemCouponActivity.class);
                startActivity(intent);
            } else {
                showLoginAlert(applicationLevel.getLocalizedString(StringRes.login_access_code_alert, "login_access_code_alert"), "My eBooks");
            }
            return true;
        } else if (item.getItemId() == IdRes.go_to_library) {
            if (sessionUtility.isFeatureEnabled("library-courses")) {
                navigateAndSelect("My Courses");
            } else {
                navigateAndSelect(AppUtils.getDefaultLibraryTab(HomeScreenActivity.this));
            }
            return true;

        } else if (item.getItemId() == IdRes.go_to_archive_courses) {
            Intent intent = new Intent(HomeScreenActivity.this, ArchiveCoursesActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == IdRes.store_search) {
            // On "My eBooks" the search is an in-place dialog. Other tabs open SearchActivity,
            // with FROM_TAB set only for the forum, affiliate links and bookmarks.
            if (currentTab.equals("My eBooks")) {
                showSearchDialog();
                return super.onOptionsItemSelected(item);
            } else {
                Intent intent = new Intent(HomeScreenActivity.this, SearchActivity.class);
                if (currentTab.equals("Public Forum")) {
                    intent.putExtra("FROM_TAB", "Public Forum");
                    intent.putExtra("FEED_TYPE", getString(StringRes.all));
                } else if (currentTab.equals("Affiliate Links")) {
                    intent.putExtra("FROM_TAB", "Affiliate Links");
                } else if (currentTab.equals("My Bookmarks")) {
                    intent.putExtra("FROM_TAB", "My Bookmarks");
                }
                startActivity(intent);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Stops the slider while the screen is hidden. onResume does not post it again, so the slider
     * stays stopped once the activity has been paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sliderHandler != null) {
            sliderHandler.removeCallbacks(sliderRunnable);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();

    }

    /**
     * Returns early when the menu has not been inflated yet, since it has no cart item. The
     * branches then show only the actions that fit currentTab; the store branch also serves one
     * showCartMenu request. A false accessCodeSupport setting hides the coupon item on every tab.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(IdRes.store_cart_item);
        if (item == null)
            return super.onPrepareOptionsMenu(menu);

        menu.findItem(IdRes.go_to_archive_courses).setTitle(applicationLevel.getLocalizedString(StringRes.archived, "archived"));
        menu.findItem(IdRes.go_to_library).setTitle(applicationLevel.getLocalizedString(StringRes.library, "library"));
        menu.findItem(IdRes.app_notification).setTitle(applicationLevel.getLocalizedString(StringRes.notifications, "notifications"));
        menu.findItem(IdRes.store_cart_item).setTitle(applicationLevel.getLocalizedString(StringRes.view_cart, "view_cart"));
        menu.findItem(IdRes.library_coupon_item).setTitle(applicationLevel.getLocalizedString(StringRes.apply_access_code, "apply_access_code"));
        menu.findItem(IdRes.transaction_date_spinner).setTitle(applicationLevel.getLocalizedString(StringRes.select_date, "select_date"));

        if (currentTab.equals("Store") || showCartMenu) {
            showCartMenu = false;
            menu.findItem(IdRes.store_cart_item).setVisible(true);
            menu.findItem(IdRes.transaction_date_spinner).setVisible(false);
            menu.findItem(IdRes.library_coupon_item).setVisible(false);
            menu.findItem(IdRes.store_search).setVisible(true);
            menu.findItem(IdRes.go_to_library).setVisible(true);
            menu.findItem(IdRes.app_notification).setVisible(true);
            menu.findItem(IdRes.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("My eBooks")) {
            menu.findItem(IdRes.transaction_date_spinner).setVisible(false);
            menu.findItem(IdRes.store_cart_item).setVisible(false);
            menu.findItem(IdRes.library_coupon_item).setVisible(true);
            menu.findItem(IdRes.go_to_library).setVisible(false);
            menu.findItem(IdRes.app_notification).setVisible(true);
            menu.findItem(IdRes.store_search).setVisible(true);
            menu.findItem(IdRes.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("My Courses")) {
            menu.findItem(IdRes.transaction_date_spinner).setVisible(false);
            menu.findItem(IdRes.store_cart_item).setVisible(false);
            menu.findItem(IdRes.library_coupon_item).setVisible(true);
            menu.findItem(IdRes.go_to_library).setVisible(false);
            menu.findItem(IdRes.app_notification).setVisible(true);
            menu.findItem(IdRes.store_search).setVisible(false);
            menu.findItem(IdRes.go_to_archive_courses).setVisible(true);
        } else if (currentTab.equals("My Videos") || currentTab.equals("My Assessments")) {
            menu.findItem(IdRes.transaction_date_spinner).setVisible(false);
            menu.findItem(IdRes.store_cart_item).setVisible(false);
            menu.findItem(IdRes.library_coupon_item).setVisible(true);
            menu.findItem(IdRes.go_to_library).setVisible(false);
            menu.findItem(IdRes.app_notification).setVisible(true);
            menu.findItem(IdRes.store_search).setVisible(false);
            menu.findItem(IdRes.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("Public Forum")) {
            menu.findItem(IdRes.transaction_date_spinner).setVisible(false);
            menu.findItem(IdRes.go_to_archive_courses).setVisible(false);
            menu.findItem(IdRes.store_cart_item).setVisible(false);
            menu.findItem(IdRes.library_coupon_item).setVisible(false);
            menu.findItem(IdRes.go_to_library).setVisible(false);
            menu.findItem(IdRes.app_notification).setVisible(true);
            menu.findItem(IdRes.store_search).setVisible(true);
        } else if (currentTab.equals("Sales")) {
            menu.findItem(IdRes.transaction_date_spinner).setVisible(true);
            menu.findItem(IdRes.go_to_archive_courses).setVisible(false);
            menu.findItem(IdRes.store_cart_item).setVisible(false);
            menu.findItem(IdRes.library_coupon_item).setVisible(false);
            menu.findItem(IdRes.go_to_library).setVisible(false);
            menu.findItem(IdRes.app_notification).setVisible(false);
            menu.findItem(IdRes.store_search).setVisible(false);
        } else if (currentTab.equals("Affiliate Links")) {
            menu.findItem(IdRes.transaction_date_spinner).setVisible(false);
            menu.findItem(IdRes.go_to_archive_courses).setVisible(false);
            menu.findItem(IdRes.store_cart_item).setVisible(false);
            menu.findItem(IdRes.library_coupon_item).setVisible(false);
            menu.findItem(IdRes.go_to_library).setVisible(false);
            menu.findItem(IdRes.app_notification).setVisible(false);
            menu.findItem(IdRes.store_search).setVisible(true);
        } else if (currentTab.equals("My Bookmarks")) {
            menu.findItem(IdRes.transaction_date_spinner).setVisible(false);
            menu.findItem(IdRes.go_to_archive_courses).setVisible(false);
            menu.findItem(IdRes.store_cart_item).setVisible(false);
            menu.findItem(IdRes.library_coupon_item).setVisible(false);
            menu.findItem(IdRes.go_to_library).setVisible(false);
            menu.findItem(IdRes.app_notification).setVisible(false);
            menu.findItem(IdRes.store_search).setVisible(true);
        } else {
            menu.findItem(IdRes.transaction_date_spinner).setVisible(false);
            menu.findItem(IdRes.go_to_archive_courses).setVisible(false);
            menu.findItem(IdRes.store_cart_item).setVisible(false);
            menu.findItem(IdRes.library_coupon_item).setVisible(false);
            menu.findItem(IdRes.go_to_library).setVisible(false);
            menu.findItem(IdRes.app_notification).setVisible(false);
            menu.findItem(IdRes.store_search).setVisible(false);
        }
        if (!sessionUtility.getBoolean("accessCodeSupport", true)) {
            menu.findItem(IdRes.library_coupon_item).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A pending logout restart finishes this screen and opens HomeActivity in a cleared task, on a
     * library tab if a library redirect was pending and on "Store" otherwise. Otherwise a pending
     * avatar refresh reloads the thumbnail with the current picture version.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (logoutOnRestart) {
            AppUtils.loginRedirect = false;
            logoutOnRestart = false;
            finish();
            Intent intent = new Intent(this, HomeActivity.class);
            if (goToLibraryOnResume) {
                goToLibraryOnResume = false;
                if (sessionUtility.isOrgUser()) {
                    intent.putExtra("GO_TO_TAB", "My Courses");
                } else {
                    intent.putExtra("GO_TO_TAB", AppUtils.getDefaultLibraryTab(HomeScreenActivity.this));
                }
            } else {
                intent.putExtra("GO_TO_TAB", "Store");
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (avatarRefreshPending && sessionUtility.isLoggedIn()) {
            avatarRefreshPending = false;
            String profileUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "profile/" + applicationLevel.getUserId() + "/thumb?&v=" + sessionUtility.getString("profilePicVersion");
            Glide.with(HomeScreenActivity.this).
                    load(profileUrl).
                    apply(RequestOptions.circleCropTransform())
                    .transition(ImageOptions.defaultTransition())
                    .placeholder(R.drawable.avatar).
                            into(profilePicView);
        }
    }

    /**
     * Runs on each return to the screen. It refreshes the toolbar, the drawer check and the
     * header, then picks the app bar layout from currentTab. A store with more than one tab gets
     * the full layout, and a store with one tab or none gets the offers-only layout. Any pending
     * library redirect or logout is handled after that.
     */
    @Override
    protected void onResume() {
        super.onResume();
        searchQuery = "";
        invalidateOptionsMenu();
        updateNavMenuSelection(currentTab);
        if (sessionUtility.isLoggedIn()) {
            profileNameView.setText(sessionUtility.getString("fname"));
            profileEmailView.setText(sessionUtility.getEmail());
        }
        if (currentTab.equals("Store")) {
            if (tabLayout.getTabCount() > 1) {
                showStoreLayout();
            } else {
                showStoreOffersLayout();
            }
        } else if (currentTab.equals("Open Demat Account") || currentTab.equals("My Courses") || currentTab.equals("Sales") || currentTab.equals("Affiliate Codes") || currentTab.equals("Affiliate Links") || currentTab.equals("About") || currentTab.equals("Refer & Earn") || currentTab.equals("Facebook") || currentTab.equals("Instagram") || currentTab.equals("twitter") || (currentTab.equals("Public Forum") && !sessionUtility.isLoggedIn())) {
            hideStoreLayout();
        } else {
            showCollapsedLayout();
        }
        if (goToLibraryOnResume) {
            navigateToTab("My Courses");
        }
        if (logoutOnResume) {
            logoutUser();
            logoutOnResume = false;
        }
    }

    /**
     * Keeps currentTab so that onCreate can restore it and skip rebuilding the first tab.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("mCurrentIndex", currentTab);
    }

    /**
     * Sends the become-affiliate request off the main thread and reports the outcome. The result
     * travels as the strings "true" and "false".
     */
    private class BecomeAffiliateTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Posts an empty parameter map. Only HTTP 200 counts as success; an exception keeps the
         * default response, whose code comes from AppUtils.DEFAULT_RESPONSE_CODE, so the result is
         * "false".
         */
        @Override
        protected String doInBackground(Void... inputJson) {
            String result = "false";
            ApiResponse requestResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            HashMap<String, Object> fileParams = new HashMap<>();
            try {
                requestResponse = ApiClient.post("/users/becomeAffiliate", fileParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (requestResponse != null && requestResponse.getStatusCode() == 200) {
                result = "true";
            } else {
                result = "false";
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (result.equals("true")) {
                if (!isFinishing()) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(HomeScreenActivity.this);
                    builder1.setMessage(applicationLevel.getLocalizedString(StringRes.affiliate_success_message, "affiliate_success_message"))
                            .setCancelable(false)
                            .setPositiveButton(applicationLevel.getLocalizedString(StringRes.ok, "ok"), (dialog, i) -> dialog.dismiss());
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            } else {
                Toast.makeText(HomeScreenActivity.this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

    }
}
