package com.galridex.reader.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.core.app.ApplicationProvider;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.CourseWelcomeScreenActivity;
import com.galridex.reader.utility.SessionUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The app starts through its manifest: its application, then its launcher, which loads the organisation's config and shows a signed-out user the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class ManifestStartTest {

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void launcherShowsTheWelcomeScreen() throws Exception {
        System.setProperty("reader.backend", "http://127.0.0.1:" + BackendServer.start(0) + "/");
        assertTrue(ApplicationProvider.getApplicationContext() instanceof ApplicationLevel);
        Activity first = StartHost.launch(StartHost.startIntent(""));
        assertEquals(CourseWelcomeScreenActivity.class, first.getClass());
        assertTrue(first.findViewById(R.id.get_started).isShown());
        assertEquals("sampleschool", SessionUtility.getInstance(first).getConfigString("orgCode"));
    }
}
