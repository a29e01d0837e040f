/*
 * Starts the app through its manifest with StartHost.launch. launch starts the launcher activity,
 * follows each activity of the app that it hands on to, and returns the screen that stays. Before
 * each test only the server address is set. The first test therefore starts signed out and must
 * reach the welcome screen with the organisation's config saved. The second test saves a login
 * first and must reach home.
 */
package com.galridex.reader.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.core.app.ApplicationProvider;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.CourseWelcomeScreenActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import backend.BackendServer;

/** The app starts through its manifest: its application, then its launcher, which loads the organisation's config and sends a signed-out user to the welcome screen, a signed-in one home. */
@RunWith(RobolectricTestRunner.class)
public class ManifestStartTest {

    @After
    public void stopServer() {
        // Stops the server after each test, so the next test's start opens a new one.
        BackendServer.stop();
    }

    @Before
    public void startServer() throws Exception {
        // Only the address is set here, with no session, so the app starts signed out unless a
        // test logs in.
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/");
    }

    @Test
    public void launcherShowsTheWelcomeScreen() {
        // Robolectric builds the manifest's application class, so this checks that the manifest
        // names ApplicationLevel.
        assertTrue(ApplicationProvider.getApplicationContext() instanceof ApplicationLevel);
        // An empty target makes startIntent return the manifest's launcher intent.
        Activity first = StartHost.launch(StartHost.startIntent(""));
        assertEquals(CourseWelcomeScreenActivity.class, first.getClass());
        assertTrue(first.findViewById(R.id.get_started).isShown());
        // orgCode can only be read back if the launcher loaded the config from the server and kept
        // it in the session.
        assertEquals("sampleschool", SessionUtility.getInstance(first).getConfigString("orgCode"));
    }

    @Test
    public void launcherSendsASignedInUserHome() throws Exception {
        SessionUtility session = SessionUtility.getInstance(ApplicationProvider.getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("email", "sampleschool-asha@sampleschool.example");
        params.put("password", "learner-pass");
        // Logs in through the API directly and saves the details as the sign-in screen would, so
        // the launcher finds a session.
        JSONObject user = new JSONObject(ApiClient.post("login", params).getBody());
        session.saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"));
        // The same launcher intent must now end on home instead of the welcome screen.
        assertEquals(HomeActivity.class, StartHost.launch(StartHost.startIntent("")).getClass());
    }
}
