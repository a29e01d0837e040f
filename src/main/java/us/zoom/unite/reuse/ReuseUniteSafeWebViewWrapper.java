/*
 * Wraps a safe web view so that one instance can pass from one logic object to another instead of
 * being rebuilt. reuseForLogic releases the current logic, binds the new one and marks the wrapper
 * reusable, after which getInitResult returns 0 without asking the superclass. If reuse was
 * flagged as needing recreation, the next createWebView builds a fresh view, attaches it to the
 * current logic and clears both flags. isReusable combines the reusable flag with an external
 * block set through setReuseBlocked.
 */
package us.zoom.unite.reuse;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import us.zoom.hybrid.protos.ZmHybridProtos;
import us.zoom.hybrid.safeweb.core.ZmSafeWebView;
import us.zoom.proguard.UniteSafeWebViewWrapper;
import us.zoom.unite.logic.IUniteLogic;
import us.zoom.unite.logic.UniteLogicImpl;

public class ReuseUniteSafeWebViewWrapper extends UniteSafeWebViewWrapper {
    public ReuseUniteSafeWebViewWrapper(IUniteLogic logic) {
        super(logic);
    }

    /**
     * reuseForLogic sets this flag; the recreate path in createWebView and reset clear it.
     */
    boolean reusable = false;
    boolean reuseBlocked = false;
    boolean needsRecreate = false;

    public static class ReuseActivityLifecycleEventObserver extends ZmSafeWebView.ActivityLifecycleEventObserver {
        public ReuseActivityLifecycleEventObserver(ZmSafeWebView webView) {
            super(webView);
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            // Only ON_DESTROY is handled, by disabling the observer. Other events are ignored, and
            // the superclass handler is not called for any event.
            if (event.equals(Lifecycle.Event.ON_DESTROY)) {
                setEnabled(false);
            }
        }
    }

    @Override
    public int getInitResult(ZmHybridProtos.UnifyWebViewInitPara unifyWebViewInitPara) {
        if (reusable) {
            return 0;
        }
        return super.getInitResult(unifyWebViewInitPara);
    }

    @Override
    public void createWebView(Context context, boolean isUseDefaultContentDescription) {
        if (needsRecreate) {
            ZmSafeWebView webView = newWebView(context);
            this.webView = webView;
            uniteLogic.attachWebView(webView);
            reusable = false;
            needsRecreate = false;
            return;
        }
        super.createWebView(context, isUseDefaultContentDescription);
    }

    public void setReuseBlocked(boolean reuseBlocked) {
        this.reuseBlocked = reuseBlocked;
    }

    public void reuseForLogic(IUniteLogic logic) {
        if (uniteLogic instanceof UniteLogicImpl) {
            UniteLogicImpl logicImpl = (UniteLogicImpl) uniteLogic;
            // Recreation is required when the old logic reports it has expired, or when the
            // cache's expiry timer was marked within its timeout, which onTrimMemory does on
            // certain trim levels.
            needsRecreate = logicImpl.isExpired() || ReuseWebViewCache.getInstance().getExpiryTimer().isFresh();
        } else {
            // A logic that is not a UniteLogicImpl cannot be checked for expiry, so the view is
            // released and the wrapper is not marked reusable.
            releaseWebView();
            return;
        }
        switchLogic(logic);
        reusable = true;
    }

    public void switchLogic(IUniteLogic logic) {
        if (uniteLogic instanceof UniteLogicImpl) {
            UniteLogicImpl logicImpl = (UniteLogicImpl) uniteLogic;
            logicImpl.release();
        }
        this.uniteLogic = logic;
        if (webView != null) {
            bindWebView(webView);
        }
    }

    public void attachLogic(IUniteLogic logic) {
        switchLogic(logic);
    }

    public boolean isReusable() {
        return reusable && !reuseBlocked;
    }

    public void reset() {
        reusable = false;
        // Only drops the reference; the web view itself is not released here.
        webView = null;
    }
}
