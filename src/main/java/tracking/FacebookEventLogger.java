package tracking;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;

/** App events for Facebook, switched on when the app starts. */
public class FacebookEventLogger {

    public static void initialize(Application application) {
        AppEventsLogger.activateApp(application);
    }
}
