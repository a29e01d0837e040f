/*
 * Exercises the app's start-up and home screens under Robolectric against a BackendServer started
 * before each test: application creation, welcome, organisation switch, login, sign-up, then
 * home's tabs, drawer, toolbar and profile. Server calls answer on real threads, so tests poll:
 * nextStarted idles until the activity starts another screen, await until a supplier gives a
 * non-null, non-false value, and the unknown-name test loops on its own for a dialog. open builds
 * a started intent's activity and moves the looper clock past the click guard, and signIn chains
 * open and nextStarted through login and email sign-in to reach the home most drawer tests start
 * from. shownTexts lays a list out at a fixed size so its rows can be read as children.
 */
package com.galridex.reader.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.text.Spanned;
import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.CourseWelcomeScreenActivity;
import com.galridex.reader.activity.SplashScreenActivity;
import com.galridex.reader.activity.SwitchOrgActivity;
import com.galridex.reader.home.activities.AboutUsActivity;
import com.galridex.reader.fragments.LibraryFragment;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.reciever.DownloadService;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.ApiClient;
import backend.BackendServer;

/** The program's start: application, welcome, organisation switch, home, about us (the launcher: host/ManifestStartTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set in startServer for each test; the application object serves as context and has its
     * onCreate called directly in one test.
     */
    private ApplicationLevel app;

    @Before
    public void startServer() throws Exception {
        // The port in the URL is the value start returns, and the property is set before any
        // screen reaches the server.
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/");
        app = ApplicationProvider.getApplicationContext();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * Runs the main looper until the activity has started another of the app's screens (its server call runs on a
     * real thread); what the system shows over the screen (a permission request) is passed over.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep, about five seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes each intent it returns, so an intent skipped for
            // having no component is gone for good.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(10);
        }
        // The message names the activity class, so a timeout shows which screen failed to move on.
        throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
    }

    @Test
    public void applicationStartResumesQueuedDownloads() {
        // Set before onCreate so start-up finds queued downloads to resume.
        SessionUtility.getInstance(app).setHasQueuedDownloads(true);
        app.onCreate();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("RESUME_DOWNLOAD", false));
        // The start must also clear the pending flag, so a second start would not resume again.
        assertFalse(SessionUtility.getInstance(app).hasPendingDownloads());
        // Runs the service's command with the intent it was started with; only completion without
        // an exception is checked here.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void welcomeGetStartedAsksForTheOrganisationOnlyWhileNoneIsChosen() {
        Activity welcome = Robolectric.buildActivity(CourseWelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.get_started).performClick();
        // Read without polling, since the click starts the next screen on the main thread at once.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SwitchOrgActivity.class.getName(), next.getComponent().getClassName());

        SessionUtility.getInstance(app).setDomainName("sampleschool.example"); // chosen on SwitchOrgActivity
        // A fresh welcome screen is built so it reads the domain set just above.
        welcome = Robolectric.buildActivity(CourseWelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.get_started).performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginOpensWithItsTermsLinkedAndLeadsToEmailSignIn() {
        SessionUtility.getInstance(app).setDomainName("sampleschool.example");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView terms = login.findViewById(R.id.terms_text);
        Spanned text = (Spanned) terms.getText();
        // The first two clickable spans found must cover exactly the two phrases checked below.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Terms of Service", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        login.findViewById(R.id.email_login_btn).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(EmailPhoneLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unifiedLoginSendsAnIndianNumberBeginningWith91Whole() throws Exception {
        // Changes the organisation's config on the server before loadConfig, so the app loads
        // unifiedLogin as true.
        BackendServer.find("orgs", "_id", "org-sampleschool").getAsJsonObject("config").addProperty("unifiedLogin", true);
        SessionUtility.getInstance(app).setDomainName("sampleschool.example");
        ApiClient.loadConfig();
        SessionUtility.getInstance(app).putString("countryCode", "IN");
        Activity login = open(new Intent(app, LoginActivity.class));
        type(login, R.id.et_email_or_phone, "9198765432");
        login.findViewById(R.id.btn_login_phone_number_next).performClick();
        // The typed number already begins with 91, yet it is kept whole: "+91" plus "9198765432"
        // gives "+919198765432", not "+9198765432".
        assertEquals("+919198765432", nextStarted(login).getStringExtra("MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW"));
    }

    @Test
    public void switchOrganisationStoresTheDomainAndRestarts() throws Exception {
        Activity switchOrg = Robolectric.buildActivity(SwitchOrgActivity.class).setup().get();
        EditText name = switchOrg.findViewById(R.id.website_code);
        // The typed code "northfield" must end as the stored domain "northfield.example", after
        // which the app returns to the splash screen.
        name.setText("northfield");
        // no view holds focus (the keyboard was closed before the tap): the switch still goes through
        switchOrg.findViewById(R.id.submit_button).performClick();
        Intent next = nextStarted(switchOrg);
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("northfield.example", SessionUtility.getInstance(app).getOrgDomainName());
    }

    @Test
    public void switchingOrganisationFromHomeSendsTheKeptCourseReportsBeforeSigningOut() throws Exception {
        HomeActivity home = signIn();
        SessionUtility session = SessionUtility.getInstance(app);
        // progress made offline in a downloaded course, kept to be sent
        session.saveCourseReport("course-physics", new org.json.JSONObject().put("course_id", "course-physics")
                .put("IS_REPORT_UPDATED", true).put("report", new org.json.JSONObject().put("progress", 40)));
        synchronized (BackendServer.class) { // the server answers nothing until the tap is done, as on a slow network
            home.findViewById(R.id.switch_org).performClick();
            assertEquals(1, session.getCourseReports().length()); // kept, with the sign-in, while it is sent
        }
        // The record is held by reference, so the polls below see the server's later changes.
        com.google.gson.JsonObject asha = BackendServer.find("users", "userId", "user-asha");
        // Polls until the server record gains a courseReports object, which shows the kept report
        // was sent.
        assertNotNull(await(() -> asha.getAsJsonObject("courseReports")));
        assertEquals(40, asha.getAsJsonObject("courseReports").getAsJsonObject("course-physics").get("progress").getAsInt());
        // The supplier yields a Boolean, and await treats false as not done, so this waits until
        // the session is both signed out and has no domain.
        assertEquals(Boolean.TRUE, await(() -> !session.isLoggedIn() && session.getOrgDomainName().isEmpty()));
    }

    @Test
    public void switchOrganisationShowsErrorForUnknownName() throws Exception {
        Activity switchOrg = Robolectric.buildActivity(SwitchOrgActivity.class).setup().get();
        ((EditText) switchOrg.findViewById(R.id.website_code)).setText("nosuchschool");
        switchOrg.findViewById(R.id.submit_button).performClick();
        // Polls for up to 500 rounds of 10 ms until some dialog is shown; assertNotNull below
        // fails if none came.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        // The message must equal the app's own not-found string resource.
        assertEquals(app.getString(R.string.error_website_not_found), shadowOf(alert).getMessage().toString());
    }

    /** Starts the intent's activity as the system would, after the buttons' one-second safe-click window. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // idleFor also runs any work the new screen posted during those two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Signs the seeded learner in on the login screen's email sign-in; returns the home it opens. */
    private HomeActivity signIn() throws Exception {
        // The domain and config are set before login opens, so its email button leads to the email
        // sign-in.
        SessionUtility.getInstance(app).setDomainName("sampleschool.example");
        ApiClient.loadConfig();
        Activity login = open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.email_login_btn).performClick();
        Activity email = open(nextStarted(login));
        type(email, R.id.email_edit_text, "asha@sampleschool.example");
        type(email, R.id.password_edit_text, "learner-pass");
        email.findViewById(R.id.submit_button).performClick();
        // The email screen's submit must start home; the cast fails if it starts anything else.
        return (HomeActivity) open(nextStarted(email));
    }

    /** Taps the drawer item, as a user does with the drawer open. */
    private static void tapDrawerItem(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling lets the item's fragment change or screen start finish before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's calls (on real threads) answer until done holds or ten seconds pass. */
    private static <T> T await(java.util.function.Supplier<T> done) throws InterruptedException {
        // Up to 200 rounds with a 50 ms sleep, about ten seconds; returns null on timeout.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = done.get();
            // Boolean.FALSE counts as not done, so boolean conditions can be polled like nullable
            // ones.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void signInOpensHomeOnTheStoreWhereItIsTheHomeTab() throws Exception {
        HomeActivity home = signIn(); // the organisation's config: homeTab "store"
        // The tab name is "STORE" here, while the sign-up and GO_TO_TAB tests below expect
        // "Store".
        assertEquals("STORE", home.currentTab);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().isShown());
    }

    @Test
    public void googleSignInKeepsTheSessionsTokenAndOpensHome() throws Exception {
        SessionUtility.getInstance(app).setDomainName("sampleschool.example");
        ApiClient.loadConfig();
        // The controller is kept so newIntent can hand the redirect to this same activity.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.google_btn).performClick();
        // Google's page hands back to the app's redirect (the stand-in takes the id_token for the account's email)
        login.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://login.example?id_token=asha@sampleschool.example&code=c1")));
        assertEquals(HomeActivity.class.getName(), nextStarted(login.get()).getComponent().getClassName());
        // The session id the application holds must be a server token belonging to the signed-in
        // user.
        assertEquals(SessionUtility.getInstance(app).getUserId(), BackendServer.userOfToken(app.getSessionId()));
    }

    @Test
    public void signUpOpensHomeOnItsStartTab() throws Exception {
        SessionUtility.getInstance(app).setDomainName("sampleschool.example");
        ApiClient.loadConfig();
        Activity login = open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.sign_up_toggle_layout).performClick();
        Activity signUp = open(nextStarted(login));
        // The email button must be visible before it is tapped.
        assertTrue(signUp.findViewById(R.id.email_login_btn).isShown());
        signUp.findViewById(R.id.email_login_btn).performClick();
        Activity account = open(nextStarted(signUp));
        type(account, R.id.edt_name, "Meera");
        type(account, R.id.edt_email, "meera@sampleschool.example");
        type(account, R.id.edt_password, "meera-pass");
        account.findViewById(R.id.btn_get_started).performClick();
        HomeActivity home = (HomeActivity) open(nextStarted(account));
        assertEquals("Store", home.currentTab);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().isShown());
    }

    @Test
    public void storeSearchSuggestsAStoreCourseAndListsIt() throws Exception {
        HomeActivity home = signIn();
        tapDrawerItem(home, R.id.nav_store);
        // Clicks the search item of the home's options menu, which opens the search screen.
        shadowOf(home).clickMenuItem(R.id.store_search);
        Activity search = open(nextStarted(home));
        type(search, R.id.edt_search, "chem");
        RecyclerView suggestions = search.findViewById(R.id.rv_suggestions);
        List<String> chemistry = Arrays.asList("Chemistry basics");
        // Returns the list only once the rows shown read exactly "Chemistry basics", so await
        // keeps polling through partial results.
        assertEquals(chemistry, await(() -> chemistry.equals(shownTexts(suggestions, R.id.txt_suggestion)) ? chemistry : null));
        // Taps the first suggestion row, which must open the results container.
        suggestions.getChildAt(0).performClick();
        assertTrue(search.findViewById(R.id.search_container).isShown());
        ViewPager results = search.findViewById(R.id.search_result_view_pager);
        assertEquals(chemistry, await(() -> {
            // Each round moves the clock a further 100 ms, so work the screen schedules for later
            // also runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The pager's first child is null until a page is added, and the supplier then returns
            // null to keep waiting.
            RecyclerView list = (RecyclerView) results.getChildAt(0);
            return list != null && chemistry.equals(shownTexts(list, R.id.store_item_title)) ? chemistry : null;
        }));
    }

    /** The rows a list shows once laid out, as a screen of the given size shows them. */
    private static List<String> shownTexts(ViewGroup list, int textId) {
        // Exact 1080 by 1920 sizes; rows beyond that height are not laid out as children, so they
        // are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void drawerMyBookmarksListsTheLearnersBookmarks() throws Exception {
        HomeActivity home = signIn();
        tapDrawerItem(home, R.id.nav_my_bookmarks);
        RecyclerView list = home.findViewById(R.id.annotations_recycler_view);
        // Waits for the adapter to hold items before laying out and reading the rows.
        List<String> shown = await(() -> list.getAdapter().getItemCount() > 0 ? shownTexts(list, R.id.annotation_text) : null);
        assertEquals(Arrays.asList("Velocity is the rate of change of position."), shown);
    }

    @Test
    public void drawerReferAndEarnShowsTheLearnersCode() throws Exception {
        HomeActivity home = signIn();
        tapDrawerItem(home, R.id.nav_reffer_n_earn);
        Activity refer = open(nextStarted(home));
        // The expected code is read from the server's own record of the user.
        String code = BackendServer.find("users", "userId", "user-asha").get("referCode").getAsString();
        assertEquals(code, ((TextView) refer.findViewById(R.id.refral_code)).getText().toString());
        refer.findViewById(R.id.more_options_button).performClick();
        // The share button starts an intent whose EXTRA_TEXT carries the invite; the invite
        // doubles as the failure message below.
        String invite = shadowOf(refer).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(invite, invite.startsWith("Use my referral code " + code + " to sign up on Reader. You get 25 credits when you sign up and 50 credits"));
    }

    @Test
    public void drawerMyVideosShowsTheLearnersVideos() throws Exception {
        HomeActivity home = signIn();
        tapDrawerItem(home, R.id.nav_my_videos);
        // The drawer item opens a category screen, which in turn starts the grid read below.
        Activity category = open(nextStarted(home));
        Activity grid = open(nextStarted(category));
        RecyclerView videos = grid.findViewById(R.id.videos_gridview);
        assertEquals(Arrays.asList("Motion in one dimension", "Waves and sound"), shownTexts(videos, R.id.video_item_title));
    }

    @Test
    public void bellShowsTheLearnersNotificationsNewestFirst() throws Exception {
        HomeActivity home = signIn();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The bell is an action view in the toolbar's menu, so its view is clicked rather than the
        // menu item.
        toolbar.getMenu().findItem(R.id.app_notification).getActionView().performClick();
        Activity notifications = open(nextStarted(home));
        ListView list = notifications.findViewById(R.id.notifications_list);
        // android.R.id.text1 is the text view in each row; the expected order puts the newest
        // first.
        List<String> shown = await(() -> list.getAdapter().getCount() > 0 ? shownTexts(list, android.R.id.text1) : null);
        assertEquals(Arrays.asList("Live class tomorrow", "Welcome to Sample School"), shown);
    }

    @Test
    public void drawerMyEbooksOpensWithoutAskingForStorageOnceItIsGranted() throws Exception {
        HomeActivity home = signIn();
        // Granted before the tap, so the library screen has nothing to ask for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES); // the manifest's storage permission on this SDK
        tapDrawerItem(home, R.id.nav_my_books);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LibraryFragment);
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            // Dialogs that are not AlertDialogs give a null message, which String.valueOf turns
            // into "null" and so passes the check.
            CharSequence message = shown instanceof AlertDialog ? shadowOf((AlertDialog) shown).getMessage() : null;
            assertFalse(String.valueOf(message).contains("storage permission"));
        }
    }

    @Test
    public void profileEditsTheNameAndRefusesAnEmptyOne() throws Exception {
        HomeActivity home = signIn();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.profile_name).performClick();
        Activity profile = open(nextStarted(home));
        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        profile.findViewById(R.id.edit_profile_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText firstName = profile.findViewById(R.id.edit_first_name);
        // A single space must be refused: the field gets the valid_name_alert error.
        firstName.setText(" ");
        profile.findViewById(R.id.save_button).performClick();
        assertEquals(app.getString(R.string.valid_name_alert), firstName.getError().toString());
        firstName.setText("Ashwini");
        profile.findViewById(R.id.save_button).performClick();
        TextView name = await(() -> (TextView) profile.findViewById(R.id.profile_name));
        assertEquals("Ashwini Rao", name.getText().toString());
        // After the second save, the server record must hold the new first name as well as the
        // screen.
        assertEquals("Ashwini", BackendServer.find("users", "userId", "user-asha").get("fname").getAsString());
    }

    @Test
    public void homeOpensOnGoToTabAndItsDrawerOpensAboutUs() {
        // GO_TO_TAB picks the tab home opens on.
        Intent intent = new Intent(app, HomeActivity.class).putExtra("GO_TO_TAB", "Store");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals("Store", home.currentTab);
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        // The binding's drawer must be the same view found by id in the layout.
        assertEquals(home.findViewById(R.id.drawer_layout), home.binding.drawerLayout);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Calls the drawer listener directly, with no drawer opened, and reads the started screen
        // at once.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutUsShowsTheOrganisationsAboutPage() {
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        WebView page = about.findViewById(R.id.webview);
        // The page loaded must be https, the application's base URL and "/aboutus?mobile".
        assertEquals("https://" + app.getBaseUrl() + "/aboutus?mobile", shadowOf(page).getLastLoadedUrl());
    }
}
