package media;

import android.content.Context;

import com.google.android.exoplayer2.util.Util;

/** The user agent the app's players send. */
public class Deferred {

    public static String resolve(Context context, String applicationName) {
        return Util.getUserAgent(context, applicationName);
    }
}
