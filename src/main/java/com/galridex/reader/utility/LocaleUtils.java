package com.galridex.reader.utility;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** The app's language: the one chosen in the app, else the device's. */
public class LocaleUtils {

    private static final String KEY = "app_language";

    /** The language code the localized strings are loaded for, such as "en". */
    public static String getCurrentLocale(Context context) {
        String language = SessionUtility.getInstance(context).getString(KEY);
        return language == null || language.isEmpty() ? Locale.getDefault().getLanguage() : language;
    }

    public static String getLanguage(Context context) {
        return getCurrentLocale(context);
    }

    /** Stores the language and applies it to the app's resources. */
    public static void setLocale(Context context, String language) {
        SessionUtility.getInstance(context).putString(KEY, language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
