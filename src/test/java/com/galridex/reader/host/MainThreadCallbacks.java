package com.galridex.reader.host;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Host set-up: on Android, Retrofit hands a call's answer to the main thread because it finds itself on
 * Dalvik; Robolectric's JVM is not, so Retrofit would answer on OkHttp's own thread. Retrofit reads the
 * VM's name once, when its platform loads: it loads here, in each sandbox, while the name reads Dalvik.
 */
public class MainThreadCallbacks implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (Looper.getMainLooper() == null) ShadowPausedLooper.resetLoopers(); // the main looper, which the sandbox's first test makes just after this
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
