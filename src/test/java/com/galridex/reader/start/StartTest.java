package com.galridex.reader.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.CourseWelcomeScreenActivity;
import com.galridex.reader.activity.SplashScreenActivity;
import com.galridex.reader.activity.SwitchOrgActivity;
import com.galridex.reader.home.activities.AboutUsActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.reciever.DownloadService;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The program's start: application, welcome, organisation switch, home, about us (the launcher: host/ManifestStartTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ApplicationLevel app;

    @Before
    public void startServer() throws Exception {
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/");
        app = ApplicationProvider.getApplicationContext();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Runs the main looper until the activity has started another one (its server call runs on a real thread). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
    }

    @Test
    public void applicationStartResumesQueuedDownloads() {
        SessionUtility.getInstance(app).setHasQueuedDownloads(true);
        app.onCreate();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("RESUME_DOWNLOAD", false));
        assertFalse(SessionUtility.getInstance(app).hasPendingDownloads());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void welcomeGetStartedOpensSwitchOrganisation() {
        Activity welcome = Robolectric.buildActivity(CourseWelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.get_started).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SwitchOrgActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void switchOrganisationStoresTheDomainAndRestarts() throws Exception {
        Activity switchOrg = Robolectric.buildActivity(SwitchOrgActivity.class).setup().get();
        EditText name = switchOrg.findViewById(R.id.website_code);
        name.setText("northfield");
        shadowOf(switchOrg).setCurrentFocus(name); // the user typed into the field
        switchOrg.findViewById(R.id.submit_button).performClick();
        Intent next = nextStarted(switchOrg);
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("northfield.example", SessionUtility.getInstance(app).getOrgDomainName());
    }

    @Test
    public void switchOrganisationShowsErrorForUnknownName() throws Exception {
        Activity switchOrg = Robolectric.buildActivity(SwitchOrgActivity.class).setup().get();
        ((EditText) switchOrg.findViewById(R.id.website_code)).setText("nosuchschool");
        switchOrg.findViewById(R.id.submit_button).performClick();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertEquals(app.getString(R.string.error_website_not_found), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void homeOpensOnGoToTabAndItsDrawerOpensAboutUs() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("GO_TO_TAB", "Store");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals("Store", home.currentTab);
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals(home.findViewById(R.id.drawer_layout), home.binding.drawerLayout);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutUsShowsTheOrganisationsAboutPage() {
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        WebView page = about.findViewById(R.id.webview);
        assertEquals("https://" + app.getBaseUrl() + "/aboutus?mobile", shadowOf(page).getLastLoadedUrl());
    }
}
