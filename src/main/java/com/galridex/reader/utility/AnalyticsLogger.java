package com.galridex.reader.utility;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Logs one analytics event with its parameters (Firebase Analytics). */
public class AnalyticsLogger {

    public static void logEvent(Context context, Bundle params, String eventName) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }
}
