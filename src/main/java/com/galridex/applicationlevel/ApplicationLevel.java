/*
 * Holds the signed-in user's ids and tokens for the whole process, and sets up app-wide services
 * at start. Each setter writes its value to a public field and to SessionUtility storage. Each
 * getter returns the field and reads it back from storage, or from AppUtils, while the field is
 * empty. onCreate publishes the static instance, configures the download fetcher, Facebook and
 * Segment, and resumes pending downloads through DownloadService. It then calls initAnalytics,
 * which passes the stored credentials to SessionManager.startSession. Localized messages are
 * loaded lazily for the current locale and cached until clearLocalizedStrings drops them.
 */
package com.galridex.applicationlevel;

import AppResources.BoolRes;
import AppResources.StringRes;
import com.google.android.exoplayer2.util.Util;

import app.attachment.SessionManager;
import app.meeting.fetch.Fetcher;
import app.meeting.fetch.FetcherConfiguration;

import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.stetho.Stetho;
import com.segment.analytics.Analytics;
import com.galridex.reader.reciever.DownloadService;
import com.galridex.reader.utility.AnalyticsTracker;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.LocaleUtils;
import com.galridex.reader.utility.SessionUtility;

import androidx.multidex.MultiDex;

import components.SessionListener;

import java.util.List;
import java.util.Map;

import fetch.Download;
import fetch.DownloadState;

import tracking.FacebookEventLogger;

public class ApplicationLevel extends BaseApplication {

	public static final String TAG = "ApplicationLevel";

	// To hold local strings(from resource file)(
	private Map localizedStrings;
	/**
	 * Assigned only in onCreate, so getSessionUtility returns null before that point.
	 */
	SessionUtility sessionUtility;
	/**
	 * Starts true; isSecureScreenEnabled returns this same flag.
	 */
	private boolean notificationsEnabled = true;
	/**
	 * onCreate turns this on only when a Segment key is stored; the setter can change it later.
	 */
	private boolean analyticsEnabled;
	private boolean syncInProgress;
	protected String exoPlayerPath;
	/**
	 * onCreate overwrites this with the running application object.
	 */
	private static ApplicationLevel instance;
	/**
	 * Set by the fetcher listener through checkQueuedDownloads and read once in onCreate; no code
	 * in this class sets it back to false.
	 */
	private boolean hasQueuedDownloads = false;

	/**
	 * These fields start as "". The getters treat empty as "not loaded yet" and fill the field on
	 * first read, so reading a field directly can give "" where its getter would not.
	 */
	public String userId = "";
	public String organisationId = "";
	public String sessionAuthToken = "";
	public String microToken = "";
	public String communityToken = "";
	public String cloudfrontBase = "";
	public String deviceId = "";
	public String appId = "";
	public String userAgent = "";


	/**
	 * Builds an instance with new only if none exists yet; the lock keeps two threads from each
	 * creating one.
	 */
	public synchronized static ApplicationLevel getInstance() {
		if (instance == null)
			instance = new ApplicationLevel();

		return instance;
	}

	/**
	 * Stops at the first QUEUED entry: for [COMPLETED, QUEUED, FAILED] the flag is set at index 1.
	 * An empty list leaves the flag unchanged, and each element must be a Download or the cast
	 * throws.
	 */
	private void checkQueuedDownloads(List downloads) {
		int i;
		for (i = 0; i < downloads.size(); i++) {
			Download download = (Download) downloads.get(i);
			DownloadState state = download.getStatus();
			if (state == DownloadState.QUEUED) {
				hasQueuedDownloads = true;
				break;
			}
		}
	}

    /**
     * Stores the token before calling initAnalytics, so the session started there already reads
     * the new value through getCommunityToken.
     */
    public void setCommunityToken(String communityToken) {
        this.communityToken = communityToken;
        SessionUtility.getInstance(this).putString("session_community_token", communityToken);
        // Every sign-in hands over the community token: the community session starts with it.
        initAnalytics();
    }

	/**
	 * Kept in memory only: unlike the token setters, nothing is written to storage.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

    public void setMicroToken(String microToken) {
        this.microToken = microToken;
        SessionUtility.getInstance(this).putString("session_micro_token", microToken);
    }

    public void setOrganisationId(String organisationId) {
        this.organisationId = organisationId;
        SessionUtility.getInstance(this).putString("organisation_id", organisationId);
    }

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    /**
     * The storage key must match the one getSessionId reads, spelling included.
     */
    public void setSessionAuthToken(String sessionAuthToken) {
        this.sessionAuthToken = sessionAuthToken;
        SessionUtility.getInstance(this).putString("session_auth_tocken", sessionAuthToken);
    }

    public void setUserId(String userId) {
        this.userId = userId;
        SessionUtility.getInstance(this).putString("user_id", userId);
    }

    /** A social sign-in's user name and type (role), kept in the session as the profile's fname and role. */
    public void setUserName(String userName) {
        SessionUtility.getInstance(this).putString("fname", userName);
    }

    /**
     * Stored under "role", the key initAnalytics reads directly when it starts the session.
     */
    public void setUserType(String userType) {
        SessionUtility.getInstance(this).putString("role", userType);
    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext so the base context is in place before the extra dex
		// files are loaded.
		MultiDex.install(this);
	}

	/**
	 * Fetches the id from AppUtils only while the cached value is empty, so an empty result is
	 * requested again on the next call.
	 */
	public String getAppDeviceId() {
		if(deviceId.isEmpty()) {
			deviceId = AppUtils.getDeviceId(this);
		}

		return deviceId;
	}

	/**
	 * A null or empty field triggers a storage read. A null read is returned as "", but the field
	 * stays null, so the next call reads storage again.
	 */
	public String getCommunityToken() {
	    if(this.communityToken == null || this.communityToken.equals("")) {
            this.communityToken = SessionUtility.getInstance(this).getString("session_community_token");
        }

	    if(this.communityToken == null) {
	        return "";
        }

		return this.communityToken;
	}

	public String getAppId() {
		if(appId.isEmpty()) {
			appId = AppUtils.getAppId();
		}

		return appId;
	}

	/**
	 * Not cached: every call goes back to SessionUtility.
	 */
	public String getSessionSecret() {
		return SessionUtility.getInstance(this).getSecret();
	}

	public String getMicroToken() {
        if(this.microToken == null || this.microToken.equals("")) {
            this.microToken = SessionUtility.getInstance(this).getString("session_micro_token");
        }

        if(this.microToken == null) {
            return "";
        }

        return this.microToken;
	}

	public String getBaseUrl() {
		// This local named instance hides the static ApplicationLevel field inside this method.
		SessionUtility instance = SessionUtility.getInstance(this);

		// Builds flagged is_galridex_app use the platform URL. Others use the stored org domain, or
		// the org_domain_name resource while that domain is empty.
		if (getResources().getBoolean(BoolRes.is_galridex_app)) {
			return instance.getPlatformBaseUrl();
		} else {
            if (instance.getOrgDomainName().isEmpty()) {
                return this.getString(StringRes.org_domain_name);
            } else {
                return instance.getOrgDomainName();
            }
        }
	}

	/**
	 * TextUtils.isEmpty covers both null and "". Unlike getSessionId, a null read from storage is
	 * returned as null.
	 */
	public String getOrganisationId() {
		if(TextUtils.isEmpty(this.organisationId)) {
			this.organisationId = SessionUtility.getInstance(this).getString("organisation_id");
		}

		return organisationId;
	}

	public String getUserId() {
		if(TextUtils.isEmpty(this.userId)) {
			this.userId = SessionUtility.getInstance(this).getString("user_id");
		}

		return userId;
	}

	/**
	 * Filled once from AppUtils and then reused while it stays non-empty.
	 */
	public String getUserAgent() {
		if(userAgent.isEmpty()) {
			userAgent = AppUtils.getUserAgent();
		}

		return userAgent;
	}

	public String getSessionId() {
	    Log.d(TAG, "getSessionId");

		// A null or empty field triggers the storage read; a null read from storage becomes ""
		// below.
		if(this.sessionAuthToken == null || this.sessionAuthToken.equals("")) {
			this.sessionAuthToken = SessionUtility.getInstance(this).getString("session_auth_tocken");
			Log.d(TAG, "getSessionId: read from session storage");
		}

		if(this.sessionAuthToken == null) {
			return "";
		}

		return this.sessionAuthToken;
	}



	public SessionUtility getSessionUtility() {
		return sessionUtility;
	}

	// Returns the message bound to key in the local language. If key not found, the string resource id is used.
	public String getLocalizedString(int id,String key) {
		// The map is loaded on first lookup for the locale current at that moment. It is kept
		// after a locale change until clearLocalizedStrings sets it back to null.
		if (localizedStrings == null) {
			this.localizedStrings = SessionUtility.getInstance(this).getLocalizedStrings(LocaleUtils.getCurrentLocale(this));
		}
		// For example, a key found in the map returns its stored message; a key not in the map
		// falls back to the string resource with this id.
		if (localizedStrings.containsKey(key)) {
			return (String) localizedStrings.get(key);
		} else {
			return this.getString(id);
		}
	}

	/**
	 * Called when the application is starting, before any other application
	 * objects have been created. Implementations should be as quick as possible
	 * (for example using lazy initialization of state) since the time spent in
	 * this function directly impacts the performance of starting the first
	 * Activity, Service, or Receiver in a process. If you override this method,
	 * be sure to call super.onCreate().
	 */
	@Override
	public void onCreate() {
		// super.onCreate runs BaseApplication's one-time injection before any of the setup below.
		super.onCreate();
		instance = this;
		// ExoPlayer's Util builds this user-agent string from the app's name and the given label.
		exoPlayerPath =  Util.getUserAgent(this, "ExoPlayerDemo");
		sessionUtility = SessionUtility.getInstance(this);

		// Dev tools initialiser.
		Stetho.initializeWithDefaults(this);

		// Allows three downloads at once, turns on fetcher logging and sets the progress reporting
		// interval to 10.
		FetcherConfiguration fetcherConfiguration = new FetcherConfiguration.Builder(this)
				.setConcurrentDownloads(3).setLoggingEnabled(true)
				.setProgressInterval(10).build();
		// The configuration is set before getFetcher is called on the next line.
		Fetcher.Companion.setConfiguration(fetcherConfiguration);

		// Each list the fetcher reports is scanned for QUEUED entries.
		Fetcher.Companion.getFetcher().setListener(list -> checkQueuedDownloads(list));

		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.fullyInitialize();
		FacebookEventLogger.initialize(this);
		// Without a stored snippet the key is empty and analytics stays off.
		String segmentKey = sessionUtility.getStringWithDefault("segmentSnippet", "");

		// The Segment client is built and registered as the singleton only when a key is stored.
		if (!segmentKey.isEmpty()) {
			analyticsEnabled = true;
			Analytics analytics = new Analytics.Builder(this, segmentKey)
			.trackApplicationLifecycleEvents()
			.recordScreenViews()
			.build();
			Analytics.setSingletonInstance(analytics);
		}

		// Either the in-memory flag or the stored pending-downloads flag starts the resume. The
		// stored flag is cleared first, so the resume is requested once per start.
		if (hasQueuedDownloads || sessionUtility.hasPendingDownloads()) {
			sessionUtility.setHasQueuedDownloads(false);
			// startService throws IllegalStateException when the platform refuses a background
			// service start. Catching it lets the rest of onCreate still run.
			try {
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("RESUME_DOWNLOAD", true);
                startService(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
		}

		AnalyticsTracker.Companion.initialize(this);
		// Reads back the value that setCloudfrontBase stores under the same key.
		this.cloudfrontBase = sessionUtility.getString("cloudfront_base");

		// Any previous session is reset before initAnalytics starts a new one.
		SessionManager.Companion.reset();
		// A user signed in before this start goes on with the stored ids and tokens.
		initAnalytics();
	}


	/**
	 * Uses the stored pattern when the key is found. For example, a stored "%d courses" with args
	 * 3 gives "3 courses". Otherwise it formats the string resource with this id and the same
	 * args.
	 */
	public String getFormattedLocalizedString(int id,String key,Object... args) {
		if (localizedStrings == null) {
			this.localizedStrings = SessionUtility.getInstance(this).getLocalizedStrings(LocaleUtils.getCurrentLocale(this));
		}
		if (localizedStrings.containsKey(key)) {
			return String.format((String) localizedStrings.get(key),args);
		} else {
			return this.getString(id, args);
		}
	}

	/**
	 * Gathers the credentials through the getters, which load empty fields from storage, and reads
	 * role and tenant id straight from SessionUtility. Called from onCreate and setCommunityToken,
	 * so each of those calls starts a new session with the current values.
	 */
	public void initAnalytics() {
		String baseUrl = AppConfig.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name());
		String organizationId = this.getOrganisationId();
		String deviceId = this.getAppDeviceId();
		SessionManager.Companion.startSession(this, organizationId, this.getSessionId(), this.getMicroToken(), deviceId, baseUrl, this.getSessionSecret(), this.getCommunityToken(), this.getUserId(), SessionUtility.getInstance(this).getString("role"), SessionUtility.getInstance(this).getTenantId(), this.isSyncInProgress(), new SessionListener(this));
	}

	public boolean isSyncInProgress() {
		return syncInProgress;
	}

	public boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}

	public boolean isAnalyticsEnabled() {
		return analyticsEnabled;
	}

	/**
	 * The next lookup reloads the map for whatever locale is current then.
	 */
	public void clearLocalizedStrings() {
		this.localizedStrings = null;
	}

	public void setSyncInProgress(boolean syncInProgress) {
		this.syncInProgress = syncInProgress;
	}

	public void setNotificationsEnabled(boolean notificationsEnabled) {
		this.notificationsEnabled = notificationsEnabled;
	}

	/**
	 * Persisted so onCreate can restore the value on the next start.
	 */
	public void setCloudfrontBase(String cloudfrontBase) {
        this.cloudfrontBase = cloudfrontBase;
        SessionUtility.getInstance(this).putString("cloudfront_base", cloudfrontBase);
    }

	/**
	 * This method and the overloads below up to getFormattedString only forward to
	 * getLocalizedString or getFormattedLocalizedString.
	 */
	public String getSpString(int id, String key) {
		return getLocalizedString(id, key);
	}

	public String getSpString(int id, String key, Object... args) {
		return getFormattedLocalizedString(id, key, args);
	}

	/** A count's text (its string formats the count, e.g. "%d courses"). */
	public String getPluralString(int id, String key, Object count) {
		return getFormattedLocalizedString(id, key, count);
	}

	public String getLocalizedFormattedString(int id, String key, Object... args) {
		return getFormattedLocalizedString(id, key, args);
	}

	public String getFormattedString(int id, String key, Object... args) {
		return getFormattedLocalizedString(id, key, args);
	}

	/**
	 * Same as getSessionId, including its logging and storage fallback.
	 */
	public String getAuthToken() {
		return getSessionId();
	}

	public String getOrgId() {
		return getOrganisationId();
	}

	public String getOrganizationId() {
		return getOrganisationId();
	}

	public String getBaseDomain() {
		return getBaseUrl();
	}

	// HomeScreenActivity stores the content-screen screenshot block in notificationsEnabled.
	public boolean isSecureScreenEnabled() {
		return isNotificationsEnabled();
	}

	/**
	 * The device model and OS release come from android.os.Build on every call.
	 */
	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
}
