package com.galridex.applicationlevel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.galridex.reader.utility.SessionUtility;
import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.List;

/**
 * What Robolectric creates in place of the manifest's application (it looks for "Test" + the
 * application's name): the manifest's ApplicationLevel, with the host's part that a device does at
 * install and process start. The installer grants the manifest's normal permissions (Segment
 * checks INTERNET); Robolectric makes a new application for every test in one process, while the
 * app and Segment keep one per process, so this drops what the previous test's application left in
 * their statics. Then the app starts as usual.
 */
public class TestApplicationLevel extends ApplicationLevel {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        try {
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
            Field session = SessionUtility.class.getDeclaredField("instance");
            session.setAccessible(true);
            session.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
