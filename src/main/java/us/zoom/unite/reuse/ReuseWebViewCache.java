/*
 * Process-wide cache of reusable web view entries keyed by app id, kept in insertion order in a
 * LinkedHashMap. pinnedKeys records, per key, whether the next cacheView call must release the
 * entry rather than keep it: forceRelease sets the mark to true, retrieveView sets it to false,
 * and cacheView consumes a true mark. A CacheExpiryTimer is touched on memory trim and read by
 * wrappers when they decide whether a reused view must be recreated.
 */
package us.zoom.unite.reuse;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import us.zoom.hybrid.safeweb.core.ZmSafeWebView;
import us.zoom.proguard.ReusableWebViewEntry;
import us.zoom.unite.logic.IUniteLogic;

/**
 * Caches {@link ReusableWebViewEntry} instances by key. A key marked {@code true} in {@link #pinnedKeys}
 * is released instead of cached the next time it is passed to {@link #cacheView}.
 */
public final class ReuseWebViewCache implements ComponentCallbacks2 {
    private final Map<String, Boolean> pinnedKeys = new HashMap<>();

    private final Map<String, ReusableWebViewEntry> cachedWebViews = new LinkedHashMap<>();
    private final CacheExpiryTimer expiryTimer = new CacheExpiryTimer();

    public static ReuseWebViewCache getInstance() {
        return SingletonHolder.getInstance();
    }

    private ReuseWebViewCache() {
    }

    /**
     * Removes the entry first, then calls its onRelease and releases the wrapper's web view when
     * one exists. An unknown id does nothing.
     */
    public void releaseView(String appId) {
        ReusableWebViewEntry releasedWebView = cachedWebViews.remove(appId);
        if (releasedWebView != null) {
            releasedWebView.onRelease();
            ZmSafeWebView webView = releasedWebView.getWrapper().getWebView();
            if (webView != null) {
                webView.release();
            }
        }
    }

    public ReusableWebViewEntry getView(String appId) {
        return cachedWebViews.get(appId);
    }

    public void releaseAll() {
        pinnedKeys.clear();
        // Iterates over a copy of the keys because releaseView removes from cachedWebViews, which
        // would break iteration over the live key set.
        for (String key : new ArrayList<>(cachedWebViews.keySet())) {
            releaseView(key);
        }
    }

    public void forceRelease(@NonNull String appId) {
        // Pins the id before releasing, so if the entry is out of the cache and cacheView receives
        // it later, cacheView releases it at that point.
        pinnedKeys.put(appId, true);
        releaseView(appId);
    }

    public void cacheView(@NonNull String appId, @NonNull ReusableWebViewEntry webView) {
        boolean releaseImmediately = false;
        if (pinnedKeys.containsKey(appId)) {
            // Objects.equals treats a missing or null mark as false, so only an explicit true
            // triggers a release.
            releaseImmediately = Objects.equals(pinnedKeys.get(appId), true);
        }
        cachedWebViews.remove(appId);
        if (releaseImmediately) {
            pinnedKeys.remove(appId);
            // The entry is put back so that releaseView can remove it, call onRelease and release
            // its web view. The pin is consumed, so the next cacheView for this id keeps its
            // entry.
            cachedWebViews.put(appId, webView);
            releaseView(appId);
        } else {
            cachedWebViews.put(appId , webView);
        }
    }

    public ReusableWebViewEntry retrieveView(@NonNull String appId){
        // Sets the mark to false, cancelling any earlier forceRelease pin, and returns the entry
        // without removing it. Returns null if nothing is cached under the id.
        pinnedKeys.put(appId, false);
        return cachedWebViews.get(appId);
    }

    public void removeView(@NonNull String appId){
        // Unlike releaseView, this neither notifies nor releases the removed entry.
        cachedWebViews.remove(appId);
    }

    public CacheExpiryTimer getExpiryTimer() {
        return expiryTimer;
    }

    /**
     * Drops all entries without releasing them.
     */
    public void onRenderProcessGone(IUniteLogic logic, WebView webView, RenderProcessGoneDetail detail) {
        pinnedKeys.clear();
        cachedWebViews.clear();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * Marks the expiry timer on the trim levels 15, 40, 60 and 80.
     */
    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case TRIM_MEMORY_RUNNING_CRITICAL, TRIM_MEMORY_BACKGROUND, TRIM_MEMORY_MODERATE, TRIM_MEMORY_COMPLETE ->
                    expiryTimer.markUsed();
            default -> {
            }
        }
    }

    public static class CacheExpiryTimer {
        /**
         * The default timeout is 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
         */
        private static final long DEFAULT_TIMEOUT_MS = 30 * 60 * 1000;
        private long timeoutMillis = DEFAULT_TIMEOUT_MS;
        /**
         * Starting at 0 makes isFresh false until the first markUsed call, as long as the clock
         * reads more than the timeout.
         */
        private long lastTouchMillis = 0L;

        public void setTimeout(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }

        private CacheExpiryTimer() {
        }

        public boolean isFresh() {
            // With the default timeout, a markUsed 10 minutes ago gives 600,000 < 1,800,000, so
            // true; after 31 minutes, 1,860,000 is not less, so false.
            return (System.currentTimeMillis() - lastTouchMillis) < timeoutMillis;
        }

        public void markUsed() {
            lastTouchMillis = System.currentTimeMillis();
        }
    }

    private static class SingletonHolder {
        /**
         * INSTANCE is created when getInstance first loads this class, and the JVM runs class
         * initialization only once.
         */
        private static final ReuseWebViewCache INSTANCE = new ReuseWebViewCache();

        static ReuseWebViewCache getInstance() {
            return INSTANCE;
        }
    }
}
