// Stand-in for the Facebook SDK's AppEventsLogger (ads and app events service; not rebuilt): it sends
// nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }

    public static AppEventsLogger newLogger(android.content.Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, android.os.Bundle parameters) {
    }

    public void logPurchase(java.math.BigDecimal purchaseAmount, java.util.Currency currency, android.os.Bundle parameters) {
    }
}
