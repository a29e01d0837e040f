package compat;

import android.content.Context;

import androidx.multidex.MultiDex;

/** Makes the app's secondary dex files loadable on devices without native multidex. */
public class ContextInstaller {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
