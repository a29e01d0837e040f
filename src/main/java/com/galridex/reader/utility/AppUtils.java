package com.galridex.reader.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Patterns;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.galridex.reader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import api.ApiClient;

/** Static helpers shared by the screens: network state, dialogs, device ids, links, tabs and dates. */
public class AppUtils {

    /** The status an ApiResponse starts with before any answer arrives: no HTTP status. */
    public static final int DEFAULT_RESPONSE_CODE = 0;

    /** Set when the organisation config demands an app update; the home screen then blocks. */
    public static boolean forceUpdateRequired = false;
    /** Set when a login is started from the home screen, so it reopens My Courses afterwards. */
    public static boolean loginRedirect = false;

    // ---- device and app ----

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device model, sent with sign-in as "model". */
    public static String getAppId() {
        return Build.MODEL;
    }

    /** The OS version, sent with sign-in as "osversion". */
    public static String getUserAgent() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Registers a receiver; from API 33 on, exported says whether other apps may send to it. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        ContextCompat.registerReceiver(context, receiver, filter,
                exported ? ContextCompat.RECEIVER_EXPORTED : ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // ---- dialogs, toolbar, links ----

    public static void showAlert(Context context, String title, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> d.dismiss()).show();
    }

    /** Shows title in the toolbar's txt_title view with icon at its start. */
    public static void setToolbarTitleWithIcon(AppCompatActivity activity, String title, int icon) {
        TextView titleView = activity.findViewById(R.id.txt_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    /** A custom tab for links, or null when no browser on the device supports custom tabs. */
    public static CustomTabsIntent getCustomTabLauncher(Context context) {
        if (CustomTabsClient.getPackageName(context, null) == null) return null;
        return new CustomTabsIntent.Builder().setShowTitle(true).build();
    }

    // ---- tabs and flows ----

    /** The library tab the home screen opens on: My Courses where courses are on, else My eBooks. */
    public static String getDefaultLibraryTab(Context context) {
        return SessionUtility.getInstance(context).isFeatureEnabled("library-courses") ? "My Courses" : "My eBooks";
    }

    /** Whether the welcome screen leads to sign-up rather than sign-in. */
    public static boolean isSignUpFlow(Context context) {
        return SessionUtility.getInstance(context).isFeatureEnabled("directSignUp");
    }

    /** Offers are shown above the store when the organisation has a store with offers. */
    public static boolean isStoreOffersEnabled(SessionUtility session) {
        return session.isFeatureEnabled("storeOffers");
    }

    // ---- reports ----

    /**
     * Sends a course's report kept offline to courses/{id}/report/update. It runs on the calling
     * thread; a failed send leaves the report marked for the next try.
     */
    public static void updateCourseReport(JSONObject report, String courseId, SessionUtility session) {
        Map<String, String> params = new HashMap<>();
        params.put("report", report.toString());
        try {
            if (ApiClient.post("courses/" + courseId + "/report/update", params).getStatusCode() == 200) {
                session.markReportSent(courseId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- dates ----

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Parses an ISO date (as the server writes "$date"), or returns null. */
    public static Date parseDate(String iso) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return f.parse(iso);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The organisation's offer banners from its config: [{image}], empty when it has none. */
    public static JSONArray getBanners(SessionUtility session) {
        JSONArray banners = session.getConfigObject().optJSONArray("banners");
        return banners == null ? new JSONArray() : banners;
    }
}
