/*
 * Robolectric tests of SessionUtility and ApiClient against a local BackendServer, covering the
 * organisation lookup, the config load and the auth token. Setup only starts the server and
 * fetches the session; each test sets the domain, loads config and signs in itself. signIn stores
 * a successful login in both the application and the session, and leaves both untouched on any
 * other status.
 */
package com.galridex.reader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;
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
import api.ApiResponse;
import backend.BackendServer;

/** The session and the app's REST client against the backend stand-in: organisation, config and the auth token. */
@RunWith(RobolectricTestRunner.class)
public class SessionApiTest {

    private ApplicationLevel app;
    private SessionUtility session;

    @Before
    public void startServer() throws Exception {
        // Set before any ApiClient call, so requests reach this test's server on the port that
        // start returned.
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/");
        app = ApplicationProvider.getApplicationContext();
        session = SessionUtility.getInstance(app);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
        System.clearProperty("reader.backend");
    }

    /** Signs in as the organisation's learner the way the login screen does, keeping what comes back. */
    private ApiResponse signIn(String email, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        // The email sent is the session's organisation prefix, then "-", then the given address.
        params.put("email", session.getOrgPrefix() + "-" + email);
        params.put("password", password);
        ApiResponse response = ApiClient.post("login", params);
        // Only a 200 is stored; after a refused password nothing is saved, so isLoggedIn stays
        // false.
        if (response.getStatusCode() == 200) {
            JSONObject result = new JSONObject(response.getBody());
            app.setOrganisationId(result.getString("_id"));
            app.setUserId(result.getString("userId"));
            app.setSessionAuthToken(result.getString("authToken"));
            session.saveLoginDetails(result.getString("userEmail"), password, result.optString("phone"), "", result.getString("userId"), result.getString("authToken"));
        }
        return response;
    }

    @Test
    public void organisationLookupAndConfigReachTheSession() throws Exception {
        ApiResponse lookup = ApiClient.get("t/api/public/v3/org/northfield", new HashMap<>());
        assertEquals(200, lookup.getStatusCode());
        // The first entry of the organisation's domainName array becomes the session's domain.
        String domain = new JSONObject(lookup.getBody()).getJSONArray("domainName").getString(0);
        assertEquals(404, ApiClient.get("t/api/public/v3/org/nowhere", new HashMap<>()).getStatusCode());

        session.setDomainName(domain);
        ApiClient.loadConfig();
        assertEquals("USD", session.getCurrencyCode());
        // 0 is the fallback if the config lacks the key, so a result of 2 shows that the value
        // came from the server.
        assertEquals(2, session.getConfigInt("termsOfUseVersion", 0));
        assertTrue(session.isFeatureEnabled("storeCourses"));
        assertFalse(session.isFeatureEnabled("community"));
        assertTrue(session.isTimeSynced());
    }

    @Test
    public void signInHandsOutTheTokenThatLaterCallsMustCarry() throws Exception {
        session.setDomainName("sampleschool.example");
        ApiClient.loadConfig();
        assertEquals(403, signIn("asha@sampleschool.example", "wrong").getStatusCode());
        assertFalse(session.isLoggedIn());

        assertEquals(200, signIn("asha@sampleschool.example", "learner-pass").getStatusCode());
        assertTrue(session.isLoggedIn());
        assertTrue(ApiClient.refreshUser());
        assertEquals("Asha", session.getUserField("fname"));
        assertTrue(session.getUserFlag("emailVerified"));

        // Even right after a successful sign-in, this request with false as its third argument is
        // refused with 401 and this body text.
        ApiResponse refused = ApiClient.get("user/getById", new HashMap<>(), false);
        assertEquals(401, refused.getStatusCode());
        assertEquals("Auth token do not match", refused.getBody());

        // A refused token signs the user out, in the session and in the application's copy.
        AppUtils.handleAuthTokenMismatch(app);
        assertFalse(session.isLoggedIn());
        assertEquals("", app.getSessionId());
        // Once the user is signed out, the request without that extra argument is refused too.
        assertEquals(401, ApiClient.get("user/getById", new HashMap<>()).getStatusCode());
    }
}
