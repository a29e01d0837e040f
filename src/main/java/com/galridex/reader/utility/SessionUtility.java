package com.galridex.reader.utility;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's stored session, kept in one preferences file: the signed-in user (their profile JSON
 * and auth token), the organisation (its domain and its config JSON, which carries the feature
 * flags and settings sections) and the app's own preferences.
 * <p>
 * A value is looked up first among the preferences, then in the user's profile, then in the
 * organisation config (its top level, then each settings section), so that a name read through
 * any of the getters finds the same value.
 */
public class SessionUtility {

    public static final String PREFS = "session";
    public static final String AUTH_TOKEN = "session_auth_tocken";
    public static final String USER_ID = "user_id";
    public static final String ORG_ID = "organisation_id";
    public static final String ORG_JSON = "organisation_json";
    public static final String USER_JSON = "user_profile_json";
    public static final String DOMAIN = "org_domain_name";
    public static final String PLATFORM_URL = "platform.example";

    private static SessionUtility instance;
    private final Context app;
    private final SharedPreferences prefs;

    private SessionUtility(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The session of the running application (a new one when the application was replaced). */
    public static synchronized SessionUtility getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.app != app) instance = new SessionUtility(app);
        return instance;
    }

    // ---- stored values ----

    /** The stored string, or "" when nothing is stored under key. */
    public String getString(String key) {
        return getStringWithDefault(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getStringWithDefault(String key, String def) {
        Object v = find(key);
        return v == null || v == JSONObject.NULL ? def : String.valueOf(v);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        Object v = find(key);
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof String && !((String) v).isEmpty()) return Boolean.parseBoolean((String) v);
        return def;
    }

    public int getStoredInt(String key, int def) {
        Object v = find(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v == null ? def : Integer.parseInt(String.valueOf(v));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean isEmptyPref(String key) {
        return getString(key).isEmpty();
    }

    private Object find(String key) {
        Object v = prefs.getAll().get(key);
        if (v != null) return v;
        v = getUserJson().opt(key);
        if (v != null) return v;
        JSONObject config = getConfigObject();
        v = config.opt(key);
        if (v != null) return v;
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            JSONObject section = config.optJSONObject(it.next());
            if (section != null && section.has(key)) return section.opt(key);
        }
        return null;
    }

    // ---- sign-in state ----

    public boolean isLoggedIn() {
        return !getString(AUTH_TOKEN).isEmpty();
    }

    /** A guest browses without signing in. */
    public boolean isGuest() {
        return !isLoggedIn();
    }

    public String getSessionId() {
        return getString(AUTH_TOKEN);
    }

    public String getUserId() {
        return getString(USER_ID);
    }

    public String getOrgId() {
        return getString(ORG_ID);
    }

    /** The session's stored values by name (password, organisation_id, ...). */
    public Map<String, String> getUserDetails() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) map.put(e.getKey(), String.valueOf(e.getValue()));
        return map;
    }

    /** Sets the auth token; an empty token signs the user out. */
    public void setSessionToken(String token) {
        putString(AUTH_TOKEN, token);
    }

    public void setLoginToken(String loginToken) {
        putString("loginToken", loginToken);
    }

    public String getSecret() {
        return getString("session_secret");
    }

    /** Keeps what a successful sign-in returned. */
    public void saveLoginDetails(String email, String password, String phone, String secret, String userId, String authToken) {
        prefs.edit().putString("email", email).putString("password", password).putString("phone", phone)
                .putString("session_secret", secret).putString(USER_ID, userId).putString(AUTH_TOKEN, authToken).apply();
    }

    /** Stores the signed-in user's profile JSON (user/getById). */
    public void setUserProfile(String json) {
        putString(USER_JSON, json);
    }

    public JSONObject getUserJson() {
        return parse(prefs.getString(USER_JSON, ""));
    }

    public String getProfileJson() {
        return getUserJson().toString();
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        putString("email", email);
    }

    public void setPassword(String password) {
        putString("password", password);
    }

    /** A field of the signed-in user's profile ("fname", "phone", "role", ...), or "". */
    public String getUserField(String key) {
        JSONObject user = getUserJson();
        return user.isNull(key) ? getString(key) : user.optString(key);
    }

    public String getUserFirstName() {
        return getUserField("fname");
    }

    /** A value kept for the signed-in user ("profilePicVersion", ...), or "". */
    public String getPreferenceValue(String key) {
        return getUserField(key);
    }

    /** The organisation's host, as its web pages are addressed. */
    public String getHostName() {
        return getOrgDomainName();
    }

    public void setUserField(String key, String value) {
        JSONObject user = getUserJson();
        try {
            user.put(key, value);
        } catch (JSONException ignored) {
        }
        setUserProfile(user.toString());
    }

    /** A yes/no field of the user's profile ("emailVerified", "phoneVerified"); missing is no. */
    public boolean getUserFlag(String key) {
        return getUserJson().optBoolean(key, getBoolean(key, false));
    }

    public void setUserFlag(String key, boolean value) {
        putBoolean(key, value);
        JSONObject user = getUserJson();
        try {
            user.put(key, value);
        } catch (JSONException ignored) {
        }
        setUserProfile(user.toString());
    }

    /** The user's name as shown: first and last name. */
    public String getUserName() {
        return (getUserField("fname") + " " + getUserField("lname")).trim();
    }

    /** What a watermark shows for the user: the phone, or the email when there is none. */
    public String getUserIdentifier() {
        String phone = getUserField("phone");
        return phone.isEmpty() ? getEmail() : phone;
    }

    /** Signs out: the user's token, profile and account values go; the organisation stays. */
    public void clearSession() {
        prefs.edit().remove(AUTH_TOKEN).remove(USER_JSON).remove(USER_ID).remove("loginToken")
                .remove("emailVerified").remove("phoneVerified")
                .remove("session_micro_token").remove("session_community_token").remove("session_secret")
                .remove("email").remove("password").remove("phone").apply();
    }

    /** Clears everything that belongs to the account and the organisation, before another is picked. */
    public void clearAccountData() {
        prefs.edit().clear().apply();
    }

    public void clearOrgToken(String value) {
        putString("org_token", value);
    }

    public void setStoredToken(String token) {
        setSessionToken(token);
    }

    // ---- organisation ----

    public void setDomainName(String domain) {
        putString(DOMAIN, domain);
    }

    public String getOrgDomainName() {
        return getString(DOMAIN);
    }

    public String getPlatformBaseUrl() {
        return PLATFORM_URL;
    }

    public void setFirebaseConfig(String json) {
        putString("firebase_config", json);
    }

    public void setPendingOrg(String org) {
        putString("pending_org", org);
    }

    public String getTenantId() {
        return getConfigString("tenantId");
    }

    /** The host the app's endpoints are built on: the organisation's domain. */
    public SessionUtility tenantConfig() {
        return this;
    }

    public String tenantHost() {
        return getOrgDomainName();
    }

    public String tenantName() {
        String domain = getOrgDomainName();
        return domain.isEmpty() ? null : domain.split("\\.")[0];
    }

    /** Stores the organisation config (ApiClient.loadConfig), and how far the server's clock is from this device's. */
    public void setConfig(String json) {
        long serverTime = parse(json).optLong("serverTime", 0);
        prefs.edit().putString(ORG_JSON, json)
                .putLong("server_time_offset", serverTime == 0 ? 0 : serverTime - System.currentTimeMillis()).apply();
    }

    public JSONObject getConfigObject() {
        return parse(prefs.getString(ORG_JSON, ""));
    }

    /** A config value (top level, else inside a settings section), or "". */
    public String getConfigString(String key) {
        JSONObject config = getConfigObject();
        if (config.has(key)) return config.optString(key, "");
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            JSONObject section = config.optJSONObject(it.next());
            if (section != null && section.has(key)) return section.optString(key, "");
        }
        return "";
    }

    public int getConfigInt(String key, int def) {
        return getConfigObject().optInt(key, def);
    }

    /** The config's top-level names, to test which optional sections the organisation has. */
    public java.util.Set<String> getConfigKeys() {
        java.util.Set<String> keys = new java.util.HashSet<>();
        for (Iterator<String> it = getConfigObject().keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    /** A flag inside one settings section of the config, e.g. ("UIConfig", "websiteV2"). */
    public boolean getConfigBoolean(String section, String key, boolean def) {
        JSONObject s = getConfigObject().optJSONObject(section);
        return s == null ? def : s.optBoolean(key, def);
    }

    public String getSettingString(String section, String key) {
        JSONObject s = getConfigObject().optJSONObject(section);
        return s == null ? "" : s.optString(key, "");
    }

    /** A feature flag of the organisation config; a missing flag is off. */
    public boolean isFeatureEnabled(String feature) {
        return getConfigObject().optBoolean(feature, false);
    }

    /** The organisation's AI bots (config "avatarMapping": {avatar, agent}) as JSON, or null. */
    public String getAvatarMappingJson() {
        JSONObject mapping = getConfigObject().optJSONObject("avatarMapping");
        return mapping == null ? null : mapping.toString();
    }

    public boolean isCommunityEnabled() {
        return isFeatureEnabled("community");
    }

    /** The prefix the organisation puts before its users' emails ("{prefix}-{email}"). */
    public String getOrgPrefix() {
        return getConfigString("orgCode");
    }

    /** The user's country (ISO code, e.g. "IN"). */
    public String getCountryCode() {
        return getString("countryCode");
    }

    public String getCurrencySymbol() {
        return getConfigString("currency");
    }

    public String getCurrencyCode() {
        return getConfigString("currencyCode");
    }

    public boolean isOrgUser() {
        return isLoggedIn() && getString("role").equals("org-user");
    }

    public boolean isGuestStoreEnabled() {
        return isFeatureEnabled("guestStore");
    }

    public boolean isStorePublic() {
        return isFeatureEnabled("storePublic");
    }

    public boolean isLearnerAffiliateAllowed() {
        return getConfigBoolean("affiliateSettings", "allowLearnerAsAffiliate", false);
    }

    public boolean isReferralEnabled() {
        return isFeatureEnabled("referral");
    }

    /** The ids of the users this user has blocked in live chats. */
    public java.util.List<String> getBlockedUserIds() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        String stored = getString("blockedUserIds");
        try {
            JSONArray array = new JSONArray(stored == null || stored.isEmpty() ? "[]" : stored);
            for (int i = 0; i < array.length(); i++) ids.add(array.optString(i));
        } catch (JSONException e) {
            // nothing stored in list form: no one is blocked
        }
        return ids;
    }

    public void setBlockedUserIds(java.util.List<String> ids) {
        putString("blockedUserIds", new JSONArray(ids).toString());
    }

    public boolean shouldChoosePrimaryEmail() {
        return isFeatureEnabled("choosePrimaryEmail");
    }

    /** The server's strings for a locale (config "localizedStrings"), empty when it has none. */
    public Map<String, String> getLocalizedStrings(String locale) {
        Map<String, String> map = new HashMap<>();
        JSONObject all = getConfigObject().optJSONObject("localizedStrings");
        JSONObject strings = all == null ? null : all.optJSONObject(locale);
        if (strings != null) {
            for (Iterator<String> it = strings.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, strings.optString(k));
            }
        }
        return map;
    }

    // ---- terms, notifications, clock ----

    /** Records that the user accepted the organisation's current terms of use. */
    public void acceptTerms() {
        putInt("termsOfUseVersion", getConfigInt("termsOfUseVersion", 0));
    }

    public int getNotificationCount() {
        return getStoredInt("notificationCount", 0);
    }

    /** False when the server's clock (seen at config load) and this device's differ by an hour or more. */
    public boolean isTimeSynced() {
        return Math.abs(prefs.getLong("server_time_offset", 0)) < 60L * 60 * 1000;
    }

    // ---- downloads and course reports ----

    public boolean hasPendingDownloads() {
        return prefs.getBoolean("has_queued_downloads", false);
    }

    public void setHasQueuedDownloads(boolean queued) {
        putBoolean("has_queued_downloads", queued);
    }

    /** Reports kept while offline: [{course_id, report, IS_REPORT_UPDATED}]. */
    public JSONArray getCourseReports() {
        try {
            return new JSONArray(prefs.getString("course_reports", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Clears the "to send" mark of a course's kept report once the server has it. */
    public void markReportSent(String courseId) {
        JSONArray reports = getCourseReports();
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.optJSONObject(i);
            if (r != null && courseId.equals(r.optString("course_id"))) {
                try {
                    r.put("IS_REPORT_UPDATED", false);
                } catch (JSONException ignored) {
                }
            }
        }
        putString("course_reports", reports.toString());
    }

    static JSONObject parse(String json) {
        try {
            return json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // ---- downloaded courses (DownloadService) ----

    /** Makes the folder that holds a downloaded course; name, when not empty, is a sub-folder. */
    public boolean ensureCourseDirectory(String path, String name) {
        java.io.File folder = name.isEmpty() ? new java.io.File(path) : new java.io.File(path, name);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Marks an item (or a live class recording) as downloaded to this device. */
    public void setDownloaded(String id) {
        putBoolean("downloaded_" + id, true);
    }

    /** Set when the user removed the app's task while downloads ran. */
    public void setStopped(boolean stopped) {
        putBoolean("downloads_stopped", stopped);
    }

    /** Keeps the course's report ({course_id, report}) in the list of kept reports, replacing an older one. */
    public void saveCourseReport(String courseId, JSONObject report) {
        JSONArray reports = getCourseReports();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.optJSONObject(i);
            if (r != null && !courseId.equals(r.optString("course_id"))) kept.put(r);
        }
        kept.put(report);
        putString("course_reports", kept.toString());
    }

    public void clearCourseCache(String courseId) {
        prefs.edit().remove("course_cache_" + courseId).apply();
    }

    public void saveDownloadedCourses(String json) {
        putString("downloaded_courses", json);
    }

    /** The folder chosen for downloaded courses of a type ("normal", "gamified"), or "" when none is chosen. */
    public String getDownloadPath(String courseType) {
        return getStringWithDefault("download_path_" + courseType, "");
    }

    public void saveCoursePath(String path, String courseType) {
        putString("download_path_" + courseType, path);
    }

    /** Whether downloads go to shared (external) storage rather than the app's own folder. */
    public boolean isExternalStorageEnabled() {
        return getBoolean("external_storage_enabled", false);
    }

    /** The item status table of CourseStorage, as JSON. */
    public String getDownloadStatusJson() {
        return getStringWithDefault("download_status", "");
    }

    public void deleteRecording(String recordingId) {
        prefs.edit().remove("downloaded_" + recordingId).apply();
    }

    /** Marks a course item done on this device (also while offline, until the server has it). */
    public void markItemCompleted(String courseId, String itemId) {
        putBoolean("completed_" + courseId + "_" + itemId, true);
    }

    /** Keeps an item's time (and, when completed, its completion) made offline, to be reported later. */
    public void saveOfflineProgress(String courseId, String itemId, int seconds, boolean completed) {
        saveOfflineTime(courseId, itemId, seconds);
        if (completed) markItemCompleted(courseId, itemId);
    }

    public void saveOfflineTime(String courseId, String itemId, int seconds) {
        String key = "offline_time_" + courseId + "_" + itemId;
        putInt(key, getStoredInt(key, 0) + seconds);
    }

    public void saveCourseTime(String courseId, int seconds) {
        String key = "offline_time_" + courseId;
        putInt(key, getStoredInt(key, 0) + seconds);
    }

    public void updateLastOnlineTime() {
        putString("last_online_time", String.valueOf(System.currentTimeMillis()));
    }

    /** When the app last reached the server (milliseconds, as text), or "". */
    public String getLastOnlineTime() {
        return getStringWithDefault("last_online_time", "");
    }

    /** The signed-in user's course ids, comma separated (user profile "courseIds"). */
    public String getCourseIds() {
        return getUserField("courseIds");
    }

    /** Whether the signed-in user owns any course. */
    public boolean hasCourses() {
        return !getCourseIds().isEmpty();
    }

    /** The course ids the user may open in a package, comma separated (user profile "allowedCourseIds"). */
    public String getAllowedCourseIds() {
        return getUserField("allowedCourseIds");
    }

    /** Adds a course taken out of the archive back to the user's course ids. */
    public void updateUnarchivedCourse(String userId, String courseId) {
        if (!userId.equals(getUserId())) return;
        String ids = getCourseIds();
        setUserField("courseIds", ids.isEmpty() ? courseId : ids + "," + courseId);
    }

    /** The user's country for store prices, or "" (user profile, else the organisation's). */
    public String getCountry() {
        String country = getUserField("country");
        return country.isEmpty() ? getCountryCode() : country;
    }

    public boolean isCountryAvailable() {
        return !getCountry().isEmpty();
    }

    /** The organisation's website host, e.g. northfield.example. */
    public String getHost() {
        return getOrgDomainName();
    }

    public boolean isSearchHidden() {
        return isFeatureEnabled("hideSearch");
    }

    public boolean isCartEnabled() {
        return isFeatureEnabled("cartEnabled");
    }

    /** Remembers that the marketing-consent sheet was shown. */
    public void setMarketingConsentShown(boolean shown) {
        putBoolean("marketingConsentShown", shown);
    }

    /** How many items the shopping cart holds (the store tab's badge). */
    public int getCartCount() {
        return com.galridex.reader.fragments.CartDialogFragment.newInstance().getCartItems().size();
    }

    public boolean isCoursesApp() {
        return isFeatureEnabled("coursesApp");
    }

    public boolean isV2Api() {
        return isFeatureEnabled("v2Api");
    }

    public boolean isDiscussionEnabled() {
        return isFeatureEnabled("discussion");
    }

    public boolean isStrongPasswordRequired() {
        return isFeatureEnabled("strongPassword");
    }

    public JSONObject getCourseSettings() {
        JSONObject settings = getConfigObject().optJSONObject("courseSettings");
        return settings == null ? new JSONObject() : settings;
    }

    /** The organisation's sign-up profile settings ({userProfileFields: [...]}). */
    public JSONObject getUserProfileConfig() {
        JSONObject config = getConfigObject().optJSONObject("userProfileConfig");
        return config == null ? new JSONObject() : config;
    }

    public String getMarketingConsentText() {
        return getConfigString("marketingConsentText");
    }

    /** The campaign the app was installed from, or "". */
    public String getUtmSource() {
        return getStringWithDefault("utm_source", "");
    }

    /** Whether the organisation offers several payment gateways, of which the user picks one. */
    public boolean isMultiplePaymentGatewayEnabled() {
        return isFeatureEnabled("multiplePaymentGateways");
    }

    /** The gateway the user picked, where several are offered. */
    public String getSelectedPaymentGateway() {
        return getStringWithDefault("selected_payment_gateway", getConfigString("paymentGateway"));
    }

    /** The currency the gateway charges in, where it differs from the store's, or "". */
    public String getGatewayCurrency() {
        return getConfigString("gatewayCurrency");
    }

    public boolean isGatewayCurrencyEnabled() {
        return !getGatewayCurrency().isEmpty();
    }

    /** Searches of the search screen, oldest first, each once. */
    public java.util.LinkedHashSet<String> getRecentSearches() {
        return new java.util.LinkedHashSet<>(storedList("recent_searches"));
    }

    public void addRecentSearch(String query) {
        java.util.List<String> recent = storedList("recent_searches");
        recent.remove(query);
        recent.add(query);
        putString("recent_searches", new JSONArray(recent).toString());
    }

    /** The live sessions' searches, newest first. */
    public java.util.List<String> getSearchHistory() {
        return storedList("search_history");
    }

    public void saveSearch(String query) {
        java.util.List<String> history = storedList("search_history");
        history.add(0, query);
        putString("search_history", new JSONArray(history).toString());
    }

    private java.util.List<String> storedList(String key) {
        java.util.List<String> list = new java.util.ArrayList<>();
        JSONArray stored;
        try {
            stored = new JSONArray(getStringWithDefault(key, "[]"));
        } catch (JSONException e) {
            stored = new JSONArray();
        }
        for (int i = 0; i < stored.length(); i++) list.add(stored.optString(i));
        return list;
    }

    /** How the user signed in ("otp", "google", "EmailPass" ...); "" before a sign-in. */
    public String getLoginType() {
        return getString("loginType");
    }

    public void setLoginType(String loginType) {
        putString("loginType", loginType);
    }

    public String getPhoneNumber() {
        return getString("phone");
    }

    public String getSsoEmail() {
        return getString("ssoEmail");
    }

    /** The institute publisher id sent with a sign-in, or "". */
    public String getPubId() {
        return getString("pubId");
    }

    // ---- email/phone sign-in screen: what sign-up still needs after a login ----

    /** Sign-up's steps (profile fields, phone) are done; until then the user is asked again. */
    public void setOnboardingComplete(boolean complete) {
        putBoolean("onboarding_complete", complete);
    }

    public boolean isSignupComplete() {
        return getBoolean("onboarding_complete", false);
    }

    /** The account's email was made by the server and a real one is still to be given. */
    public void setDummyEmail(boolean dummy) {
        putBoolean("user_dummy_email", dummy);
    }

    public void setSignUpRequired(boolean required) {
        putBoolean("sign_up_required", required);
    }

    /** The tab and the page a link asked for before sign-in; null clears them. */
    public void clearPendingTab(String tab) {
        putString("pending_tab", tab);
    }

    public void clearPendingUrl(String url) {
        putString("pending_url", url);
    }

    /** The profile fields the organisation asks of each user (userProfileConfig "customFields"). */
    public JSONArray getCustomFields() {
        JSONArray fields = getUserProfileConfig().optJSONArray("customFields");
        return fields == null ? new JSONArray() : fields;
    }

    // ---- sign-in screens (onboarding): org flags and the pending sign-up state ----

    /** One email-or-phone field leads to login or sign-up (config "unifiedLogin"). */
    public boolean isUnifiedLoginEnabled() {
        return isFeatureEnabled("unifiedLogin");
    }

    public boolean isDirectSignUpEnabled() {
        return isFeatureEnabled("directSignUp");
    }

    public boolean isPhoneFirstEnabled() {
        return isFeatureEnabled("phoneFirstSignup");
    }

    public boolean isPasswordPolicyEnabled() {
        return isFeatureEnabled("passwordPolicy");
    }

    public boolean isProfileCompletionRequired() {
        return isFeatureEnabled("profileCompletionRequired");
    }

    public boolean getSignUpFieldRequired() {
        return isFeatureEnabled("signUpFieldRequired");
    }

    /** Sign-up may go without a real email: the server makes one (config "dummyEmail"). */
    public boolean getDummyEmail() {
        return isFeatureEnabled("dummyEmail");
    }

    public String getOrgType() {
        return getConfigString("orgType");
    }

    /** The organisation as the sign-in screens read it: the config with its profile fields. */
    public JSONObject getOrgModelJson() {
        return getConfigObject();
    }

    /** The home screen's first tab: the library (custom home) or the store, by the org's "homeTab". */
    public boolean isCustomHomeTab() {
        return getConfigString("homeTab").equals("library");
    }

    public boolean isStoreHomeTab() {
        return getConfigString("homeTab").equals("store");
    }

    public boolean hasDefaultLandingTab() {
        return !getConfigString("homeTab").isEmpty();
    }

    public boolean isCustomLandingTabEnabled() {
        return isCustomHomeTab();
    }

    public boolean isStoreLandingEnabled() {
        return isStoreHomeTab();
    }

    public boolean isStoreTabDefault() {
        return isStoreHomeTab();
    }

    /** Someone has signed in on this device before (the last login's email is kept). */
    public boolean hasPreviousLogin() {
        return !getString("last_login_email").isEmpty();
    }

    public void setLastLoginEmail(String email) {
        putString("last_login_email", email);
    }

    public void setLoginGroup(String group) {
        putString("login_group", group);
    }

    public void setSkipLoginData(String data) {
        putString("skip_login_data", data);
    }

    public void setFreshLogin(boolean fresh) {
        putBoolean("fresh_login", fresh);
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean("logged_in", loggedIn);
    }

    public void setPasswordLogin(boolean passwordLogin) {
        putBoolean("password_login", passwordLogin);
    }

    public void setProfileComplete(boolean complete) {
        putBoolean("profile_complete", complete);
    }

    public void setProfileUpdatePending(boolean pending) {
        putBoolean("profile_update_pending", pending);
    }

    public void setAnalyticsPending(boolean pending) {
        putBoolean("analytics_pending", pending);
    }

    public void setCompleteSignupPending(boolean pending) {
        putBoolean("complete_signup_pending", pending);
    }

    public void setPendingSignup(boolean pending) {
        putBoolean("pending_signup", pending);
    }

    public void setPendingVerification(boolean pending) {
        putBoolean("pending_verification", pending);
    }

    public void setPendingSignupData(String json) {
        putString("pending_signup_data", json);
    }

    public void setPendingLoginData(String json) {
        putString("pending_login_data", json);
    }

    public void setPendingOrderId(String orderId) {
        putString("pending_order_id", orderId);
    }

    public void setPendingItemId(String itemId) {
        putString("pending_item_id", itemId);
    }

    /** The buyer's form kept from a guest checkout, for the sign-up that follows it. */
    public void setPostCheckoutUserJson(String json) {
        putString("post_checkout_user", json);
    }

    public String getPostCheckoutJson() {
        return getStringWithDefault("post_checkout_user", "{}");
    }

    /** The checkout-v2 buyer's JSON, or null when no checkout is pending. */
    public JSONObject getPostCheckoutV2UserJson() {
        String json = getString("post_checkout_v2_user");
        try {
            return json.isEmpty() ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The extras of the pending checkout-v2 screen, or null. */
    public android.os.Bundle getPostCheckoutExtras() {
        String json = getString("post_checkout_extras");
        if (json.isEmpty()) return null;
        android.os.Bundle extras = new android.os.Bundle();
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                extras.putString(k, o.optString(k));
            }
        } catch (JSONException e) {
            return null;
        }
        return extras;
    }

    /** Where this user's course files are kept. */
    public String getStorageDirectory() {
        return getDownloadPath("");
    }

    /** What is kept for reading offline, as JSON keyed "<courseId>-<liveClassId>" ("" when nothing is kept). */
    public String getOfflineCache() {
        return getStringWithDefault("offline_cache", "");
    }

    public String getOfflineDataPath() {
        return getDownloadPath("offline");
    }

    public void markDownloadPathUpdated() {
        putBoolean("download_path_updated", true);
    }

    public void markStorageMigrated() {
        putBoolean("storage_migrated", true);
    }

    public void clearDownloads() {
        putString("downloaded_courses", "[]");
    }

    /** Every read goes to storage, so a session written by a sign-in is already current. */
    public void refreshSession() {
    }

    /** The organisation's payment gateway ("razorpay", "stripe", "cashfree" ...). */
    public String getPaymentGateway() {
        return getConfigString("paymentGateway");
    }

    /** Whether the organisation config is stored, so the gateways' merchant keys come from it (else from the app's resources). */
    public boolean hasPaymentConfig() {
        return getConfigObject().length() > 0;
    }

    /** Whether the organisation has a gateway account per country (config "countryPG", keyed by country code). */
    public boolean isCountryPaymentGatewayEnabled() {
        return getConfigObject().has("countryPG");
    }

    /** Whether the store's filters leave out the author tab (config "hideAuthorFilter"). */
    public boolean isAuthorFilterHidden() {
        return isFeatureEnabled("hideAuthorFilter");
    }

    /** The name of the wallet's credit unit (config walletSettings.currencyName), or "". */
    public String getCurrencyName() {
        JSONObject wallet = getConfigObject().optJSONObject("walletSettings");
        return wallet == null ? "" : wallet.optString("currencyName", "");
    }

    /** Whether memberships may be bought through cashfree; off unless the organisation's config allows it. */
    public boolean isCashfreeMembershipAllowed() {
        return isFeatureEnabled("cashfreeMembershipAllowed");
    }

    /** Seconds of an item watched on this device and not yet reported. */
    public int getWatchedDuration(String courseId, String itemId) {
        return getStoredInt("offline_time_" + courseId + "_" + itemId, 0);
    }

    /** Keeps where playback of an item stopped (seconds) and adds the seconds watched. */
    public void saveVideoProgress(String courseId, String itemId, long positionSeconds, int watchedSeconds) {
        putString("video_position_" + courseId + "_" + itemId, String.valueOf(positionSeconds));
        saveOfflineTime(courseId, itemId, watchedSeconds);
    }

    /** Seconds of access left to a time-limited course, or null when the course has no limit. */
    public Integer getRemainingCourseTime(String courseId) {
        String key = "remaining_time_" + courseId;
        return prefs.contains(key) ? getStoredInt(key, 0) : null;
    }

    /** Stores the access left to a course; synced tells whether the server already has this value. */
    public void setRemainingCourseTime(String courseId, int seconds, boolean synced) {
        putInt("remaining_time_" + courseId, seconds);
        putBoolean("remaining_time_synced_" + courseId, synced);
    }

    public float getPlaybackSpeed() {
        return prefs.getFloat("playback_speed", 1.0f);
    }

    public void setPlaybackSpeed(float speed) {
        prefs.edit().putFloat("playback_speed", speed).apply();
    }

    /** The video quality last picked (a FiltersEntity as JSON), or null. */
    public String getVideoQualityPreference() {
        return prefs.getString("video_quality", null);
    }

    public void setVideoQualityPreference(String json) {
        putString("video_quality", json);
    }

    /** The organisation's content needs a signed-in user (config "loginRequired"). */
    public boolean isLoginRequired() {
        return isFeatureEnabled("loginRequired");
    }

    /** Paid items can be bought in the app unless the config turns purchases off. */
    public boolean isPurchaseEnabled() {
        return getConfigObject().optBoolean("purchaseEnabled", true);
    }

    public void setLoginState(String state) {
        putString("loginState", state);
    }

    /** Whether the store sells courses (the organisation's "storeCourses" feature). */
    public boolean isCoursesEnabled() {
        return isFeatureEnabled("storeCourses");
    }

    public boolean isForumTabsEnabled() {
        return isFeatureEnabled("forumTabs");
    }

    /** Whether the store opens on the landing page its androidOptions name. */
    public boolean isLandingEnabled() {
        return getConfigBoolean("androidOptions", "landingEnabled", false);
    }

    /** Whether store items show prices and buy buttons; on unless the organisation turns it off. */
    public boolean isPricingEnabled() {
        return getConfigObject().optBoolean("pricingEnabled", true);
    }

    /** Reading sessions kept while offline (JSON), to be uploaded; "" when there are none. */
    public String getOfflineSessionData() {
        return getString("offline_session_data");
    }

    public void clearOfflineSession() {
        putString("offline_session_data", "");
    }

    /** The organisation's site address, "https://" and its domain. */
    public String getDomainUrl() {
        return "https://" + getOrgDomainName();
    }

    /** Whether the user holds an active subscription (user profile flag "subscribed"); no by default. */
    public boolean isSubscribed() {
        return getUserFlag("subscribed");
    }

    /** Whether the organisation sells in several currencies (config multiCurrencySupport; entries keyed by country). */
    public boolean isMultiCurrency() {
        return getConfigObject().optBoolean("multiCurrencySupport", false);
    }

    /** Whether the organisation has a store ("store" feature). */
    public boolean isStoreEnabled() {
        return isFeatureEnabled("store");
    }

    public boolean isMembershipEnabled() {
        return isFeatureEnabled("membership");
    }

    /** Whether the user's membership subscription is active; any other status (none, paused, expired) is not. */
    public boolean isMembershipActive() {
        return "active".equalsIgnoreCase(getString("membershipSubscriptionStatus"));
    }

    /** The ids of the courses the membership gives, comma separated. */
    public String getMembershipCourseIds() {
        return getString("membershipCourseIds");
    }

    /** Whether the library's unarchive tooltip has been shown. */
    public boolean isTooltipShown() {
        return getBoolean("unarchive_tooltip_shown", false);
    }

    /** Records that the unarchive tooltip has had its one showing. */
    public void resetTooltipFlag() {
        putBoolean("unarchive_tooltip_shown", true);
    }

    // ---- library and downloads (core2) ----

    /** The stored progress report of a downloaded course (totalTime, progress, completed, courseItems), or an empty one. */
    public JSONObject getCourseReport(String courseId) {
        JSONArray reports = getCourseReports();
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.optJSONObject(i);
            if (r != null && courseId.equals(r.optString("course_id"))) return r.optJSONObject("report") == null ? new JSONObject() : r.optJSONObject("report");
        }
        return new JSONObject();
    }

    /** Whether the signed-in user teaches or runs the organisation (profile role other than "student"). */
    public boolean isStaffUser() {
        String role = getUserField("role");
        return isLoggedIn() && !role.isEmpty() && !role.equals("student");
    }

    /** Takes an archived course out of the user's course ids (the reverse of updateUnarchivedCourse). */
    public void removeCourseRecord(String userId, String courseId) throws JSONException {
        if (!userId.equals(getUserId())) return;
        List<String> ids = new ArrayList<>(Arrays.asList(getCourseIds().split("\\s*,\\s*")));
        ids.remove(courseId);
        setUserField("courseIds", android.text.TextUtils.join(",", ids));
    }

    /** The user's own order of the library's courses (ids, comma separated), or "". */
    public String getSavedOrder(String userId) {
        return getString("course_order_" + userId);
    }

    /** The course is no longer marked downloaded on this device. */
    public void removeDownloadedCourse(String courseId) {
        prefs.edit().remove("downloaded_" + courseId).apply();
    }

    /** How many devices hold this course or book, from the server's downloaded lists (saveDownloadedCourses, setDownloadedBooks). */
    public int getDownloadCount(String courseId) {
        int count = 0;
        JSONArray downloads = downloads();
        for (int i = 0; i < downloads.length(); i++) if (isDownload(downloads.opt(i), courseId, null)) count++;
        return count;
    }

    /** Whether this device is among those that downloaded the course. */
    public boolean isDownloadedOnDevice(String courseId, String deviceId) {
        JSONArray downloads = downloads();
        for (int i = 0; i < downloads.length(); i++) if (isDownload(downloads.opt(i), courseId, deviceId)) return true;
        return false;
    }

    /** The server's downloaded lists of courses and of books, together. */
    private JSONArray downloads() {
        JSONArray downloads = parseArray(getString("downloaded_courses"));
        JSONArray books = parseArray(getString("downloaded_books"));
        for (int i = 0; i < books.length(); i++) downloads.put(books.opt(i));
        return downloads;
    }

    /** An entry of the downloaded list: a course id, or {courseId or bookId, deviceId}. */
    private static boolean isDownload(Object entry, String courseId, String deviceId) {
        if (entry instanceof JSONObject) {
            JSONObject d = (JSONObject) entry;
            return courseId.equals(d.optString("courseId", d.optString("bookId"))) && (deviceId == null || deviceId.equals(d.optString("deviceId")));
        }
        return deviceId == null && courseId.equals(String.valueOf(entry));
    }

    private static JSONArray parseArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The video quality the user chose to download in by default, or "". */
    public String getQuality() {
        return getString("download_quality");
    }

    public void saveQuality(String quality) {
        putString("download_quality", quality);
    }

    /** Where in the course (first, last ...) the pending item opens; null clears it. */
    public void setPendingOpenIndex(String index) {
        putString("pending_open_index", index);
    }

    /** Forgets every item download state of a course (the download_status entries CourseStorage keeps). */
    public void removeCourseDownloads(String courseId) {
        JSONObject all = parse(getDownloadStatusJson());
        all.remove(courseId);
        putString("download_status", all.toString());
    }

    /** Marks an item whose download is a video or audio file. */
    public void recordVideoItem(String itemId) {
        putBoolean("video_item_" + itemId, true);
    }

    // ---- books kept on the device ----

    /** The book download that was started and not yet finished (its JSON), or "". */
    public String getPendingDownload() {
        return getString("pending_book_download");
    }

    public void setPendingDownload(String json) {
        putString("pending_book_download", json);
    }

    /** The ids of the books downloaded on this device, comma separated. */
    public String getDownloadedBooks() {
        return getString("device_books");
    }

    public void addDownloadedBook(String bookId) {
        if (!Arrays.asList(getDownloadedBooks().split("\\s*,\\s*")).contains(bookId)) {
            putString("device_books", getDownloadedBooks().isEmpty() ? bookId : getDownloadedBooks() + "," + bookId);
        }
    }

    public void removeDownloadedBook(String bookId) {
        List<String> ids = new ArrayList<>(Arrays.asList(getDownloadedBooks().split("\\s*,\\s*")));
        ids.remove(bookId);
        putString("device_books", android.text.TextUtils.join(",", ids));
    }

    /** The server's list of the user's book downloads ([{bookId, deviceId}]), as getDownloadCount reads it. */
    public void setDownloadedBooks(String json) {
        putString("downloaded_books", json);
    }

    /** The folder that book downloads of a kind ("" for all) go to, below which each user has a folder. */
    public String getDownloadDirectory(String kind) {
        return getString("book_download_dir" + kind);
    }

    public void setDownloadDirectory(String directory, String kind) {
        putString("book_download_dir" + kind, directory);
    }

    // ---- checkout and settings ----

    /** The phone-first sign-in (isPhoneFirstEnabled), which the post-payment screen follows too. */
    public boolean isPhoneLoginEnabled() {
        return isPhoneFirstEnabled();
    }

    /** The buyer a guest checkout will sign up, and the extras of the screen that will finish it. */
    public void setPendingSignupUser(JSONObject user) {
        putString("pending_signup_user", user.toString());
    }

    public void setPendingSignupExtras(android.os.Bundle extras) {
        JSONObject json = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, String.valueOf(extras.get(key)));
                } catch (JSONException e) {
                    // a key that can't be kept is left out
                }
            }
        }
        putString("pending_signup_extras", json.toString());
    }

    /** The user is going through checkout without an account. */
    public void setGuestCheckout(boolean guest) {
        putBoolean("guest_checkout", guest);
    }

    /** Sign-up's profile is still to be completed for this email. */
    public void setSignupPending(boolean pending) {
        putBoolean("signup_pending", pending);
    }

    public void setSignupEmail(String email) {
        putString("signup_email", email);
    }

    /** Whether the organisation lets users delete their account from the app (config "deleteAccount"). */
    public boolean isDeleteAccountAllowed() {
        return isFeatureEnabled("deleteAccount");
    }

    /** The user signed in through the organisation's single sign-on. */
    public boolean isSsoUser() {
        return getLoginType().equalsIgnoreCase("sso");
    }

    public void setOrgName(String name) {
        putString("org_name", name);
    }

    /** The language the user chose for the app ("" for the device's); see LocaleUtils. */
    public void setLanguageCode(String code) {
        putString("app_language", code);
    }

    // ---- store home feed ----

    /** The signed-in user's profile (the store feed's items are parsed for them). */
    public static JSONObject getCurrentUser(Context context) {
        return getInstance(context).getUserJson();
    }

    /** Whether membership may be offered in the app: the organisation sells memberships. */
    public boolean canShowMembership() {
        return isMembershipEnabled();
    }

    /** Whether the user's profile holds a membership. */
    public boolean hasMembership() {
        return getUserJson().has("membership");
    }

    /** The user's membership (planType, nextBillingDate), or null. */
    public JSONObject getMembership() {
        return getUserJson().optJSONObject("membership");
    }

    /** Whether the store home ends with the creator's footer (androidOptions.footer). */
    public boolean isFooterEnabled() {
        return getConfigBoolean("androidOptions", "footer", false);
    }

    /** Whether the store home greets the signed-in user by name. */
    public boolean isWelcomeEnabled() {
        return isLoggedIn();
    }

    /** Blog posts open for a signed-in user, or for anyone where the store is public. */
    public boolean canOpenContent() {
        return isLoggedIn() || isStorePublic();
    }

    /** Whether links the organisation serves open signed in (config linkAuth), and for whom (a signed-in user). */
    public boolean isLinkAuthEnabled() {
        return isFeatureEnabled("linkAuth");
    }

    public boolean isLinkAuthAllowed() {
        return isLoggedIn();
    }

    /** Staff users (not learners) are not offered a membership. */
    public boolean isRestricted() {
        return isStaffUser();
    }

    /** The user's membership subscription status, or null when they never had one. */
    public SessionStatus getSessionStatus() {
        String status = getString("membershipSubscriptionStatus");
        return status.isEmpty() ? null : new SessionStatus(status);
    }

    public static final class SessionStatus {
        public final String status;

        SessionStatus(String status) {
            this.status = status;
        }
    }
}
