package tracking;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/** App events for Facebook, switched on when the app starts. */
public class FacebookEventLogger {

    private final AppEventsLogger logger;

    private FacebookEventLogger(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    public static FacebookEventLogger getInstance(Context context) {
        return new FacebookEventLogger(context);
    }

    /** A completed purchase: its total, currency and items (fb_num_items, fb_content_id ...). */
    public void logPurchase(java.math.BigDecimal amount, java.util.Currency currency, Bundle params) {
        logger.logPurchase(amount, currency, params);
    }

    public static void initialize(Application application) {
        AppEventsLogger.activateApp(application);
    }
}
