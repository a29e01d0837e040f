// Stand-in for Stetho (a debug bridge to Chrome DevTools; not served by the registry). The app only turns
// it on at start; this stand-in keeps no inspector and does nothing else.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {
    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
