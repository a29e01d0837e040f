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

import com.galridex.applicationlevel.ApplicationLevel;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.galridex.reader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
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
    /** The app's version name, as the settings screen shows it; "" when the package isn't found. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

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

    public static float dpToPx(android.content.res.Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dpToPx(context.getResources(), dp));
    }

    /** The MIME type of a URL's file extension, or null when it has none known. */
    public static String getMimeType(String url) {
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        return extension == null ? null : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    /** The power-of-two sample size that decodes a bitmap to at least the requested size. */
    public static int calculateInSampleSize(android.graphics.BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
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
    public static void setToolbarTitleWithIcon(Activity activity, String title, int icon) {
        TextView titleView = activity.findViewById(R.id.txt_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    /**
     * The server refused the session's token (or the user signs out): the session is cleared and
     * the app starts again from its launcher, on a fresh task.
     */
    public static void handleAuthTokenMismatch(Context context) {
        SessionUtility.getInstance(context).clearSession();
        ApplicationLevel app = ApplicationLevel.getInstance();
        app.setSessionAuthToken("");
        app.setUserId("");
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (start != null) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(start);
        }
        if (context instanceof Activity) ((Activity) context).finish();
    }

    /** True when activity is the only one in its task, so Back should open the home screen. */
    public static boolean isOnlyActivityInTask(Activity activity) {
        return activity.isTaskRoot();
    }

    /** A custom tab for links, or null when no browser on the device supports custom tabs. */
    public static CustomTabsIntent getCustomTabLauncher(Context context) {
        if (CustomTabsClient.getPackageName(context, null) == null) return null;
        return new CustomTabsIntent.Builder().setShowTitle(true).build();
    }

    // ---- tabs and flows ----

    /** The tab the home screen opens on: the organisation's landing tab, else the library tab. */
    public static String getDefaultTab(Context context) {
        String landing = SessionUtility.getInstance(context).getConfigString("defaultLandingTab");
        return landing.isEmpty() ? getDefaultLibraryTab(context) : landing;
    }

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

    /** A time as the day it falls on ("12 Mar 2024"). */
    public static String formatDate(long millis) {
        return formatDate(millis, "dd MMM yyyy");
    }

    /** An amount rounded to two decimals, as prices show it. */
    public static double roundOff(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** How far the price is below the mrp, in percent; 0 when either doesn't parse or the mrp is 0. */
    public static double calculateDiscount(String mrp, String price) {
        try {
            double full = Double.parseDouble(mrp);
            return full == 0 ? 0 : (full - Double.parseDouble(price)) * 100 / full;
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** An ISO date (see parseDate) in the given pattern, or "" when it doesn't parse. */
    public static String formatDate(String iso, String pattern) {
        Date date = parseDate(iso);
        return date == null ? "" : formatDate(date.getTime(), pattern);
    }

    /** An ISO date as the day it fell on ("12 Mar 2024"), or "" when it doesn't parse. */
    public static String formatDate(String iso) {
        return formatDate(iso, "dd MMM yyyy");
    }

    /** The time of a date written in the given format, or -1 when it doesn't parse. */
    public static long parseDateMillis(String date, SimpleDateFormat format) {
        try {
            return format.parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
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

    /** The organisation's password rule: at least 8 characters with a letter, a digit and a symbol. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 8 && password.matches(".*[A-Za-z].*")
                && password.matches(".*\\d.*") && password.matches(".*[^A-Za-z0-9].*");
    }

    /** The organisation's offer banners from its config: [{image}], empty when it has none. */
    public static JSONArray getBanners(SessionUtility session) {
        JSONArray banners = session.getConfigObject().optJSONArray("banners");
        return banners == null ? new JSONArray() : banners;
    }

    /** A list field's choices for a spinner: its display name first, as the prompt, then the values. */
    public static List<String> parseOptions(String displayName, JSONArray values) {
        List<String> options = new ArrayList<>();
        options.add(displayName);
        for (int i = 0; i < values.length(); i++) {
            options.add(values.optString(i));
        }
        return options;
    }

    /** The country a phone number field starts on: the organisation's, else the device's. */
    public static String getDefaultCountryCode(Context context) {
        String code = SessionUtility.getInstance(context).getCountryCode();
        return code.isEmpty() ? java.util.Locale.getDefault().getCountry().toLowerCase(java.util.Locale.ROOT) : code.toLowerCase(java.util.Locale.ROOT);
    }

    /** As above, unless the screen already knows the user's country (null when it doesn't). */
    public static String getDefaultCountryCode(Context context, String knownCountry) {
        return knownCountry == null || knownCountry.isEmpty() ? getDefaultCountryCode(context) : knownCountry.toLowerCase(java.util.Locale.ROOT);
    }

    public static byte[] bitmapToBytes(android.graphics.Bitmap bitmap, int quality) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** The store's course description screen; callers put the course's web slug under "COURSE_WEB_URL". */
    public static Intent getCourseWebIntent(Context context) {
        return new Intent(context, com.galridex.reader.activity.StoreBookDescriptionDetailActivity.class);
    }

    // ---- email/phone sign-in screen ----

    /** Tells the server that this device now belongs to the user. Runs off the main thread. */
    public static void registerDevice(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("deviceId", getDeviceId(ApplicationLevel.getInstance()));
        params.put("deviceType", "Android");
        try {
            ApiClient.post("users/device/register", params);
        } catch (java.io.IOException e) {
            android.util.Log.w("AppUtils", "device registration failed", e);
        }
    }

    public static void logSessionId(String sessionId) {
        android.util.Log.i("AppUtils", "session " + sessionId);
    }

    /** Whether the signed-in user has a value for each required profile field. */
    public static boolean areCustomFieldsFilled(Context context, org.json.JSONArray fields) {
        SessionUtility session = SessionUtility.getInstance(context);
        for (int i = 0; i < fields.length(); i++) {
            org.json.JSONObject field = fields.optJSONObject(i);
            if (field != null && field.optBoolean("required") && session.getUserField(field.optString("key")).isEmpty()) return false;
        }
        return true;
    }

    /** Folders two levels down (user/course/item): the downloaded items. */
    public static int countDownloadSubfolders(java.io.File folder) {
        int count = 0;
        java.io.File[] courses = folder.listFiles();
        if (courses == null) return 0;
        for (java.io.File course : courses) {
            java.io.File[] items = course.listFiles();
            if (items != null) for (java.io.File item : items) if (item.isDirectory()) count++;
        }
        return count;
    }

    /** The calling code a number starts with ("+44"), or null when it has none. */
    public static String getCountryCodeFromPhone(Context context, String phone) {
        try {
            return "+" + com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().parse(phone, null).getCountryCode();
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            return null;
        }
    }

    // ---- sign-in screens (onboarding) ----

    /** Deletes a folder with everything in it; true when it is gone. */
    public static boolean deleteDirectory(java.io.File dir) {
        java.io.File[] children = dir.listFiles();
        if (children != null) for (java.io.File child : children) deleteDirectory(child);
        return dir.delete();
    }

    /** Bytes held by a file or a folder's files. */
    public static long getFolderSize(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (java.io.File child : children) size += getFolderSize(child);
        return size;
    }

    /** Empties a download folder, keeping the folder itself. */
    public static void cleanDownloadDirectory(String path) {
        if (path == null || path.isEmpty()) return;
        java.io.File[] children = new java.io.File(path).listFiles();
        if (children != null) for (java.io.File child : children) deleteDirectory(child);
    }

    /** Makes sure the download folder exists. */
    public static void initStorage(String path) {
        if (path != null && !path.isEmpty()) new java.io.File(path).mkdirs();
    }

    /** The ISO country of a number with its calling code ("+91..." is "IN"), else the org's country. */
    public static String getCountryCode(Context context, String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+91")) return "IN";
        if (digits.startsWith("+1")) return "US";
        if (digits.startsWith("+44")) return "GB";
        return SessionUtility.getInstance(context).getCountryCode();
    }

    /** The country picker's code (ISO country) of a number, as getCountryCode. */
    public static String getCcpCode(Context context, String phone) {
        return getCountryCode(context, phone);
    }

    public static String getRegionCode(Context context, String phone) {
        return getCountryCode(context, phone);
    }

    /** A number as the server keeps it: digits with its country's calling code in front. */
    public static String getFormattedPhoneNumber(String phone, String countryCode) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+")) return digits;
        return "IN".equals(countryCode) ? "+91" + digits.replaceFirst("^91(?=[0-9]{10}$)", "") : digits;
    }

    /** Countries the org lets sign up without filling the profile's custom fields (config "profileExemptCountries"). */
    public static boolean isCountryProfileExempt(Context context, String countryCode) {
        String list = SessionUtility.getInstance(context).getConfigString("profileExemptCountries");
        if (countryCode == null || countryCode.isEmpty() || list.isEmpty()) return false;
        for (String c : list.split(",")) if (c.trim().equalsIgnoreCase(countryCode)) return true;
        return false;
    }

    /** A buyer may finish sign-up on the checkout's own form (config "completeSignup"). */
    public static boolean isSignupCompletionAllowed(Context context) {
        return SessionUtility.getInstance(context).isFeatureEnabled("completeSignup");
    }

    /** Once sign-up is done the profile counts as complete. */
    public static void onSignUpCompleted(Context context) {
        SessionUtility.getInstance(context).setProfileComplete(true);
    }

    /** Screens that show the org's content keep it off screenshots when the org asks. */
    public static void initScreen(android.app.Activity activity) {
        if (com.galridex.applicationlevel.ApplicationLevel.getInstance().isSecureScreenEnabled()) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** A filter that drops spaces typed or pasted into a field (passwords). */
    public static android.text.InputFilter getDisableWhiteSpaceInputFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            String text = source.subSequence(start, end).toString();
            return text.matches(".*\\s.*") ? text.replaceAll("\\s", "") : null;
        };
    }

    /** The symbol of an ISO currency code ("INR" gives "\u20b9"); an unknown code is returned as it is. */
    public static String getCurrencySymbol(String currencyCode) {
        try {
            return java.util.Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException | NullPointerException e) {
            return currencyCode;
        }
    }

    /** Whether items of this course type are not reported as completed (the organisation's courseSettings.completionNotRequired types). */
    public static boolean isCompletionNotRequired(String courseType) {
        JSONArray types = SessionUtility.getInstance(ApplicationLevel.getInstance()).getCourseSettings().optJSONArray("completionNotRequired");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.optString(i).equalsIgnoreCase(courseType)) return true;
        }
        return false;
    }

    /** Whether a time-limited course has run out: no seconds of access are left. */
    public static boolean isCourseAccessExpired(Context context, String courseId, int remainingSeconds) {
        return remainingSeconds <= 0;
    }

    /** True for null, "" and the text "null". */
    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty() || text.equals("null");
    }

    /** Parses a date written in the given format, or returns null. */
    public static Date parseDate(String date, SimpleDateFormat format) {
        try {
            return format.parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    // ---- store and library items (core) ----

    /**
     * A store or library item from the server's JSON: fields under their BookEntity names, "_id"
     * (or "id") as bookId, the list type it came from as bookType, and the JSON itself. The
     * item JSON carries its prices as listed, so country is not used here.
     */
    public static com.galridex.reader.entities.BookEntity parseEntity(JSONObject json, String type, String country) {
        com.galridex.reader.entities.BookEntity entity = new com.google.gson.Gson().fromJson(json.toString(), com.galridex.reader.entities.BookEntity.class);
        entity.setBookId(json.optString("_id", json.optString("id", "")));
        entity.setBookType(type);
        entity.setBookJsonObject(json.toString());
        return entity;
    }

    /** A course of the store, parsed as any store item of type "courses". */
    public static com.galridex.reader.entities.BookEntity parseCourseItem(SessionUtility session, JSONObject json, String country, JSONObject courseSettings) {
        return parseEntity(json, "courses", country);
    }

    /** A course of the user's library, parsed as a store course (its own "expired" flag included). */
    public static com.galridex.reader.entities.BookEntity parseCourseEntity(SessionUtility session, JSONObject json, List<String> courseIds) {
        return parseEntity(json, "courses", session.getCountry());
    }

    /** A store home row from the config's filters (title, queryData, level, sortBy, sortDir, filterLabel) listing items of type. */
    public static com.galridex.reader.entities.StoreHomeEntity parseStoreHomeEntity(JSONObject json, String type) {
        com.galridex.reader.entities.StoreHomeEntity entity = new com.galridex.reader.entities.StoreHomeEntity();
        entity.setTitle(json.optString("title"));
        entity.setType(type);
        entity.setQueryData(json.optString("queryData"));
        entity.setLevel(json.optInt("level", 1));
        entity.setSortBy(json.optString("sortBy", null));
        entity.setSortDir(json.optString("sortDir", null));
        entity.setFilterLabel(json.optString("filterLabel"));
        return entity;
    }

    /** A curated row of the store home from the home feed's filter. */
    public static com.galridex.reader.entities.StoreHomeEntity toStoreHomeEntity(com.galridex.reader.models.StoreFilters filter) {
        com.galridex.reader.entities.StoreHomeEntity entity = new com.galridex.reader.entities.StoreHomeEntity();
        entity.setTitle(filter.getTitle());
        entity.setQueryData(filter.getQueryData());
        entity.setLevel(filter.getLevel());
        entity.setFilterLabel(filter.getFilterLabel());
        return entity;
    }

    /** The store items of a sub-filter page: courses, and packages (courseType "package") with their courses. */
    public static ArrayList<com.galridex.reader.entities.BookEntity> parseSubFilterData(SessionUtility session, com.google.gson.JsonArray data) {
        return parseFeedItems(data, session.getCountry());
    }

    public static ArrayList<com.galridex.reader.entities.BookEntity> parseCourseItems(SessionUtility session, com.google.gson.JsonArray data) {
        return parseFeedItems(data, session.getCountry());
    }

    /** A feed page's items for the user (their country's prices). */
    public static ArrayList<com.galridex.reader.entities.BookEntity> mergeFeedItems(JSONObject user, com.google.gson.JsonArray data) {
        return parseFeedItems(data, user.optString("countryCode"));
    }

    /** The courses the user left part-way (users/continueWatching). */
    public static ArrayList<com.galridex.reader.entities.BookEntity> parseContinueWatchingResponse(com.google.gson.JsonArray data) {
        return parseFeedItems(data, "");
    }

    private static ArrayList<com.galridex.reader.entities.BookEntity> parseFeedItems(com.google.gson.JsonArray data, String country) {
        ArrayList<com.galridex.reader.entities.BookEntity> items = new ArrayList<>();
        for (com.google.gson.JsonElement e : data) {
            JSONObject json = parse(e.toString());
            items.add(parseEntity(json, "package".equals(json.optString("courseType")) ? "packages" : "courses", country));
        }
        return items;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** A course review from the server: its date (in the given format) shown as a day, isMine for the user's own. */
    public static com.galridex.reader.entities.ReviewsEntity parseReview(JSONObject json, SimpleDateFormat format, boolean isMine) {
        long created = parseDateMillis(json.optString("createdDate"), format);
        return new com.galridex.reader.entities.ReviewsEntity(json.optString("_id"), json.optString("ownerName"),
                json.optString("ownerPic"), json.optString("text"), created < 0 ? "" : formatDate(created),
                (float) json.optDouble("rating", 0), isMine, json.optBoolean("verifiedPurchase"), json.optBoolean("featured"));
    }

    /** Minutes from now until the date (negative once it has passed). */
    public static long getMinutesUntilDate(String date, SimpleDateFormat format) {
        return (parseDateMillis(date, format) - System.currentTimeMillis()) / 60000;
    }

    /** The images of the organisation's offer banners, for the store home's offers pager. */
    public static ArrayList<String> getPagerOffers(SessionUtility session) {
        ArrayList<String> offers = new ArrayList<>();
        JSONArray banners = getBanners(session);
        for (int i = 0; i < banners.length(); i++) offers.add(banners.optJSONObject(i).optString("image"));
        return offers;
    }

    public static boolean shouldShowOffers(Context context) {
        return isStoreOffersEnabled(SessionUtility.getInstance(context));
    }

    /** Whether the course player goes back to the table of contents (courseSettings.tocEnabled); off by default. */
    public static boolean isTocEnabled(Context context) {
        return SessionUtility.getInstance(context).getCourseSettings().optBoolean("tocEnabled", false);
    }

    /** Whole days from now until a time (milliseconds), rounded up; 0 or less once it has passed. */
    public static Long getRemainingDays(long till) {
        return (long) Math.ceil((till - System.currentTimeMillis()) / 86400000d);
    }

    /** Tints a text's compound drawables with a colour resource. */
    public static void setDrawableTint(android.widget.TextView textView, int colorRes) {
        android.content.res.ColorStateList tint = android.content.res.ColorStateList.valueOf(textView.getContext().getColor(colorRes));
        androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(textView, tint);
    }

    /** Whether items of this course type may not be downloaded (the organisation's courseSettings.nonDownloadable types). */
    public static boolean isNonDownloadableCourseType(String courseType) {
        JSONArray types = SessionUtility.getInstance(ApplicationLevel.getInstance()).getCourseSettings().optJSONArray("nonDownloadable");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.optString(i).equalsIgnoreCase(courseType)) return true;
        }
        return false;
    }

    /** Whether items of courses of this type may be downloaded: any type outside the organisation's nonDownloadable list. */
    public static boolean isSupportedCourseType(String courseType) {
        return !isNonDownloadableCourseType(courseType);
    }

    /** Whether the course is kept on the device ("offline" or "sdcard") rather than read from the server. */
    public static boolean isCourseTypeOffline(String courseType) {
        return "offline".equalsIgnoreCase(courseType) || "sdcard".equalsIgnoreCase(courseType);
    }

    /** Loads an image address into a view, fading it in. */
    public static void loadImage(android.widget.ImageView view, String url) {
        com.bumptech.glide.Glide.with(view.getContext()).load(url).transition(imageoptions.ImageOptions.defaultTransition()).into(view);
    }

    /** A package as the store item it was parsed from (its JSON), to buy it like any item. */
    public static com.galridex.reader.entities.BookEntity convertPackage(com.galridex.reader.entities.PackageEntity pack) {
        try {
            return parseEntity(new JSONObject(pack.getPackageObject()), "packages", "");
        } catch (JSONException e) {
            return new com.galridex.reader.entities.BookEntity();
        }
    }

    /** A post of the organisation's discussion feed with its comments, read as the post screen reads it. */
    public static com.galridex.reader.entities.DiscussionEntity parseFeed(JSONObject json) throws JSONException {
        String base = ApiUrls.Companion.getEndpointUrl(ApiEnvironment.BASE_URL.name());
        String userId = ApplicationLevel.getInstance().getUserId();
        com.galridex.reader.entities.DiscussionEntity post = new com.galridex.reader.entities.DiscussionEntity();
        post.setFeedId(json.getString("_id"));
        post.setPinned(json.optBoolean("isPinned", false));
        post.setPostHtml(json.optString("post-html-text", ""));
        post.setOwnerId(json.optString("ownerId", ""));
        post.setProfileImageUrl(base + "profile/" + post.getOwnerId() + "/thumb?userId=" + userId);
        JSONObject owner = json.optJSONObject("owner-info");
        post.setName(owner == null ? "User" : owner.optString("fname", "User"));
        post.setIsAdmin(owner != null && !owner.optString("role", "student").equalsIgnoreCase("student"));
        JSONObject created = json.optJSONObject("createdDate");
        post.setCreatedDate(created == null ? null : parseDate(created.optString("$date")));
        ArrayList<com.galridex.reader.entities.CommentsEntity> comments = new ArrayList<>();
        JSONArray list = json.optJSONArray("comments");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            com.galridex.reader.entities.CommentsEntity comment = new com.galridex.reader.entities.CommentsEntity();
            JSONObject commenter = c.optJSONObject("comment-owner-info");
            comment.setName(commenter == null ? "" : commenter.optString("fname", ""));
            comment.setIsAdmin(commenter != null && !commenter.optString("role", "student").equalsIgnoreCase("student"));
            comment.setCommentId(c.optString("_id"));
            comment.setCommentHtml(c.optString("comment-html-text", ""));
            JSONObject time = c.optJSONObject("createdDate");
            comment.setTime(time == null ? null : parseDate(time.optString("$date")));
            comment.setUserId(c.optString("userId"));
            comment.setProfileUrl(base + "profile/" + comment.getUserId() + "/thumb?userId=" + userId);
            comments.add(comment);
        }
        post.setComments(comments);
        return post;
    }

    // ---- library (core2) ----

    /** The calling code a number starts with ("+91"), or "" when it has none. */
    public static String getDialCode(Context context, String phone) {
        String code = getCountryCodeFromPhone(context, phone);
        return code == null ? "" : code;
    }

    /** Whether the user's profile has a value for each of the organisation's custom fields. */
    public static boolean hasFilledCustomFields(Context context) {
        return hasFilledFields(context, false);
    }

    /** Whether the user's profile has a value for each required custom field ("isRequired"). */
    public static boolean hasFilledRequiredCustomFields(Context context) {
        return hasFilledFields(context, true);
    }

    private static boolean hasFilledFields(Context context, boolean requiredOnly) {
        SessionUtility session = SessionUtility.getInstance(context);
        JSONArray fields = session.getCustomFields();
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field == null || (requiredOnly && !field.optBoolean("isRequired"))) continue;
            if (session.getUserField(field.optString("key")).isEmpty()) return false;
        }
        return true;
    }

    /** Uploads a downloaded course's stored report (courses/{id}/report/update) and marks it sent once the server has it. */
    public static void syncCourseReport(JSONObject report, String courseId, SessionUtility session) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("data", new JSONObject().put("totalTime", report.optLong("totalTime")).put("progress", report.optInt("progress"))
                .put("completed", report.optBoolean("completed")).put("courseItems", report.optJSONArray("courseItems")).toString());
        try {
            if (ApiClient.post("courses/" + courseId + "/report/update", params).getStatusCode() == 200) session.markReportSent(courseId);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** A date the server wrote (ISO) in the given format, or "" when it doesn't parse. */
    public static String formatDate(String iso, SimpleDateFormat format) {
        Date date = parseDate(iso);
        return date == null ? "" : format.format(date);
    }

    /** The offline reading sessions to upload; they are sent as they were kept. */
    public static JSONObject buildOfflineSyncPayload(JSONObject offlineData) {
        return offlineData;
    }

    /** Opens url: in a custom tab when asked and one is available, else in the browser (as a new task when asked). */
    public static void openLink(Context context, String url, boolean inCustomTab, boolean newTask) {
        CustomTabsIntent tab = inCustomTab ? getCustomTabLauncher(context) : null;
        if (tab != null) {
            tab.launchUrl(context, android.net.Uri.parse(url));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The video id of a YouTube address (watch?v=, youtu.be/, embed/, shorts/ or live/ forms), or "" when there is none. */
    public static String extractYoutubeId(String url) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?:v=|youtu\\.be/|embed/|shorts/|live/)([A-Za-z0-9_-]{11})")
                .matcher(url == null ? "" : url);
        return m.find() ? m.group(1) : "";
    }
}
