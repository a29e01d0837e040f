// Stand-in for the Facebook SDK's FacebookSdk (ads, app events and sign-in service; not rebuilt): the app
// only switches it on at start, and this stand-in sends nothing.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean flag) {
    }

    public static void fullyInitialize() {
    }

    /** App events are never logged automatically: this stand-in sends nothing. */
    public static boolean getAutoLogAppEventsEnabled() {
        return false;
    }
}
