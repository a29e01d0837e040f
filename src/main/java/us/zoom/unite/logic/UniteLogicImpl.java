/*
 * Wraps an existing UniteLogicBase so it runs with no host UI. It swaps in a blank Fragment and
 * no-op UI callbacks, turns loading off, and adds a lifecycle observer whose bridge callbacks
 * mostly do nothing. It measures its own age against a timeout of 40 minutes, which drops to 20
 * once the app's UI is hidden, so callers can poll isExpired. A memory listener on the application
 * context frees the cached view and this object under heavy memory pressure. release undoes the
 * registration, the observers and the web view client.
 */
package us.zoom.unite.logic;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.d0_2;

import us.zoom.hybrid.protos.ZmHybridProtos;
import us.zoom.hybrid.safeweb.ZmJsClient;
import us.zoom.hybrid.safeweb.core.ZmSafeWebView;
import us.zoom.hybrid.safeweb.data.ZmJsRequest;
import us.zoom.proguard.AppContextProvider;
import us.zoom.proguard.DownloadPathProvider;
import us.zoom.proguard.GlobalContextHolder;
import us.zoom.proguard.IJsBridgeCallback;
import us.zoom.proguard.IUniteUiCallbacks;
import us.zoom.proguard.IZmSafeWebViewClient;
import us.zoom.proguard.LoadUrlParams;
import us.zoom.proguard.PermissionProvider;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.UniteJsBridge;
import us.zoom.proguard.ZmWebViewClientCallbacks;
import us.zoom.unite.reuse.ReuseWebViewCache;

/**
 * The minimal IUniteLogic implementation that can be used directly.
 *
 * <p>
 * Features:
 *  <li>Handle WebView lifecycle</li>
 *  <li>Handle WebView Js Request</li>
 *
 * @param <F> Target Fragment
 */
public final class UniteLogicImpl<F extends Fragment> implements IUniteLogic {

    /**
     * Applied after TRIM_MEMORY_UI_HIDDEN: 20 * 60 * 1000 = 1,200,000 ms.
     */
    private static final long SHORT_TIMEOUT_MS = 20 * 60 * 1000L; // 20 mins

    /**
     * The starting timeout: 40 * 60 * 1000 = 2,400,000 ms after createdTime.
     */
    private static final long SESSION_TIMEOUT_MS = 40 * 60 * 1000L; // 40 mins

    private final UniteLogicBase<F> ui;

    private final long createdTime;

    /**
     * Changed only by the memory listener, which lowers it from SESSION_TIMEOUT_MS to
     * SHORT_TIMEOUT_MS. It is never set back.
     */
    private long timeoutMs;

    /**
     * Registered on the application context in the constructor and unregistered in release. It
     * holds a strong reference to this object.
     */
    private final MemoryTrimListener memoryListener;

    public UniteLogicImpl(@NonNull UniteLogicBase<F> ui) {
        this.ui = ui;
        // Replaces the shared base's fragment and callbacks, so later UI events reach a blank,
        // unattached Fragment and no-op handlers instead of whatever UI was attached before.
        this.ui.fragment = new Fragment();
        this.ui.uiCallbacks = new NoopUiCallbacks();
        // lifecycle observer
        this.ui.lifecycle.addObserver(new JsBridgeCallback(this));
        // loading
        if (this.ui.loadingController != null) {
            // Turned off because the no-op callbacks render no UI to show loading in.
            this.ui.loadingController.setLoadingEnabled(false);
        }

        this.createdTime = System.currentTimeMillis();
        this.timeoutMs = SESSION_TIMEOUT_MS;
        memoryListener = new MemoryTrimListener(this);
        // Without a global context the listener is never registered, and memory trims will then
        // never release this object.
        Context appContext = GlobalContextHolder.getContext();
        if (appContext != null) {
            appContext.getApplicationContext().registerComponentCallbacks(memoryListener);
        }

    }

    public boolean isExpired() {
        // Example: with the 40-minute default, an object created at t=0 counts as expired from
        // t=2,400,001 ms. After a UI_HIDDEN trim it counts as expired from t=1,200,001 ms.
        return System.currentTimeMillis() - createdTime > timeoutMs;
    }

    /**
     * Reverses the constructor. It unregisters the memory listener, removes every lifecycle
     * observer including the JsBridgeCallback, and clears the web view's client. The web view
     * itself is not released here.
     */
    public void release() {
        Context appContext = GlobalContextHolder.getContext();
        if (appContext != null) {
            appContext.getApplicationContext().unregisterComponentCallbacks(memoryListener);
        }

        // reset UI
        ui.lifecycle.removeObservers();

        // reset webview
        final ZmSafeWebView webView = ui.getWebView();
        if (webView != null) {
            webView.getBuilderParams().setWebViewClient((ZmWebViewClientCallbacks) null);
        }
    }

    // --------------------------------------------------------------------------------------------
    //   Js handler
    // --------------------------------------------------------------------------------------------

    @Override
    public UniteJsBridge.JsResponse handleJsRequest(@NonNull ZmJsRequest request) {
        // Every bridge request goes straight to the wrapped base.
        return ui.handleJsRequest(request);
    }

    /**
     * Ignored, as is attachWebView, because this object has no UI of its own.
     */
    @Override
    public void showToast(ToastType toastType) {
        // mock empty
    }

    @Override
    public ZmJsClient getJsClient() {
        return ui.getJsClient();
    }

    @Override
    public void attachWebView(@NonNull ZmSafeWebView webView) {
        // mock empty
    }

    // --------------------------------------------------------------------------------------------
    //   Js Callback
    // --------------------------------------------------------------------------------------------
    private static class JsBridgeCallback extends d0_2 implements IJsBridgeCallback {

        private final UniteLogicImpl<?> logic;

        private JsBridgeCallback(UniteLogicImpl<?> logic) {
            this.logic = logic;
        }

        /**
         * Every callback in this class does nothing except getHttpsHeaders, getUrl and loadUrl.
         */
        @Override
        public void onBridgeDetached() {
            // mock
        }


        @Override
        public void onLocalPathInfo(ZmHybridProtos.LocalPathInfo localPathInfo) {
            // mock
        }

        @Override
        public ZmHybridProtos.HttpsHeaders getHttpsHeaders() {
            // Builds a new, empty header message on each call instead of returning null.
            return ZmHybridProtos.HttpsHeaders.newBuilder().build();
        }

        @Override
        public String getUrl() {
            // Reports the base's home URL, not the page that is currently loaded.
            return StringUtils.safeString(logic.ui.getHomeUrl());
        }

        @Override
        public void onSessionRequest(String sId, String nonce, boolean isFirst) {
            // mock
        }

        @Override
        public void onSignRequest(String sId, String nonce, String method, String url, boolean reSign, boolean iframe) {
            // mock
        }

        @Override
        public void onNativeCallback(int inPutCallBackId, long key, long inParamPtr) {
            // mock
        }

        @Override
        public void onBridgeReset() {
            // mock
        }

        @Override
        public void onJsResponse(String sId, String nonce, String inJson) {

        }

        @Override
        public void onNavigate(ZmHybridProtos.NavigateParam messageParam) {
            // mock

        }

        @Override
        public void onDirectories(String[] inDir) {
            // mock
        }

        /**
         * Loads the given URL into the current web view.
         *
         * @param url Where to load
         */
        @Override
        public void loadUrl(final String url) {
            // Loads through the JS client, with only the URL set in the params, into whichever web
            // view the base holds at that moment.
            final ZmSafeWebView mWebView = logic.ui.getWebView();
            final LoadUrlParams params = new LoadUrlParams.Builder()
                    .setUrl(url)
                    .build();
            logic.ui.getJsClient().load(mWebView, params);
        }

        @Override
        public void onCallbackRemoved(int inPutCallBackId) {
            // mock
        }

        @Override
        public void onJsRequest(String sId, String nonce, String inputJson) {

        }

        @Override
        public void onResult(boolean isOk) {
            // mock
        }

        @Override
        public void onNavigateWithDomains(ZmHybridProtos.NavigateParamWithDomains params) {
            // mock
        }

        @Override
        public void onBridgeAttached() {
            // mock
        }
    }


    // --------------------------------------------------------------------------------------------
    //   low mem
    // --------------------------------------------------------------------------------------------


    private static class MemoryTrimListener implements ComponentCallbacks2 {

        final private UniteLogicImpl<?> logic;

        MemoryTrimListener(UniteLogicImpl<?> logic) {
            this.logic = logic;
        }

        @Override
        public void onTrimMemory(int level) {
            // The four heaviest trim levels free the cached view and release this object.
            // UI_HIDDEN only shortens the expiry. Any other level, such as RUNNING_LOW, is
            // ignored.
            switch (level) {
                case TRIM_MEMORY_RUNNING_CRITICAL:
                case TRIM_MEMORY_BACKGROUND:
                case TRIM_MEMORY_MODERATE:
                case TRIM_MEMORY_COMPLETE:
                    // Passes the URL the base reports at this moment to choose which cached view
                    // to release.
                    ReuseWebViewCache.getInstance().releaseView(logic.ui.getCurrentUrl());
                    logic.release();
                    break;
                case TRIM_MEMORY_UI_HIDDEN:
                    // Only lowers the timeout, and isExpired sees the change on its next call. An
                    // object already older than 20 minutes counts as expired at once.
                    logic.timeoutMs = SHORT_TIMEOUT_MS;
                    break;
                // Ignore
                default:
                    break;
            }
        }

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            // ignore
        }

        @Override
        public void onLowMemory() {
            // ignore
        }
    }


    // --------------------------------------------------------------------------------------------
    //   webviewClient
    // --------------------------------------------------------------------------------------------

    private static class DelegatingWebViewClient extends IZmSafeWebViewClient {

        private final UniteLogicImpl<?> logic;

        private final IZmSafeWebViewClient delegate;

        /**
         * Captures the web view's current client once, at construction. If the web view is null or
         * its client is not an IZmSafeWebViewClient, delegate stays null and every forwarding
         * method falls back to its default.
         */
        DelegatingWebViewClient(UniteLogicImpl<?> logic) {
            this.logic = logic;
            final ZmSafeWebView webView = logic.ui.getWebView();
            IZmSafeWebViewClient instance = null;
            if (webView != null) {
                final ZmWebViewClientCallbacks wvc = webView.getBuilderParams().getWebViewClient();
                if (wvc instanceof IZmSafeWebViewClient) {
                    instance = (IZmSafeWebViewClient) wvc;
                }
            }
            this.delegate = instance;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            if (delegate == null) {
                return;
            }
            delegate.onPageFinished(webView, s);
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            if (delegate == null) {
                return;
            }
            delegate.onProgressChanged(webView, i);
        }

        @Override
        public void onPageStarted(WebView mWebView, String url, Bitmap favicon) {
            if (delegate == null) {
                return;
            }
            delegate.onPageStarted(mWebView, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // Null lets the WebView load the resource itself.
            if (delegate == null) {
                return null;
            }
            return delegate.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
            // Handled whether or not a delegate exists: the idle timer restarts and the reuse
            // cache is told which view died. Returning true tells WebView the app has handled the
            // loss.
            logic.ui.idleTimer.restart();
            ReuseWebViewCache.getInstance().onRenderProcessGone(logic, webView, detail);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (delegate == null) {
                return;
            }
            delegate.onLoadResource(view, url);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest webRequest, WebResourceResponse errorResponse) {
            if (delegate == null) {
                return;
            }
            delegate.onReceivedHttpError(view, webRequest, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (delegate == null) {
                // False lets the WebView load the URL itself.
                return false;
            }
            return delegate.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError sslErr) {
            if (delegate == null) {
                // With no delegate the SSL error is cancelled, so the load stops instead of going
                // on past the error.
                sslHandler.cancel();
                return;
            }
            delegate.onReceivedSslError(view, sslHandler, sslErr);
        }

        @Override
        public void onReceivedError(WebView mWebView, WebResourceRequest webReq, WebResourceError webErrorResponse) {
            if (delegate == null) {
                return;
            }
            delegate.onReceivedError(mWebView, webReq, webErrorResponse);
        }

    }

    // --------------------------------------------------------------------------------------------
    //   delegate callback
    // --------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public DownloadPathProvider getDownloadDelegate() {
        // Returns a new holder wrapping this object on every call.
        return new UniteLogicBase.UniteDelegateHolder(this);
    }

    @Nullable
    @Override
    public String getCurrentUrl() {
        return ui.getCurrentUrl();
    }

    @Override
    public IZmSafeWebViewClient getWebViewClient() {
        // Returns a new delegating client on each call, bound to whatever client the web view has
        // at that moment.
        return new DelegatingWebViewClient(this);
    }

    // --------------------------------------------------------------------------------------------
    //   fragment & permission
    // --------------------------------------------------------------------------------------------

    @NonNull
    @Override
    public Fragment getFragment() {
        // The blank Fragment from the constructor, until UniteWebViewLifecycle.attach or rebind
        // assigns another one.
        return ui.fragment;
    }

    @Override
    public PermissionProvider getPermission() {
        return ui.getPermission();
    }

    @Override
    public void onPause() {
        // nothing
    }

    /**
     * UI callbacks with no effect. onRenderProcessGone returns false, where the base UI returns
     * true, and onCreateView returns an empty View.
     */
    private static class NoopUiCallbacks implements IUniteUiCallbacks {

        @Override
        public void onFontChanged(boolean fontFlag) {
            // pass
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // pass
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // pass
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // pass
        }

        @Override
        public void showWebView(ZmSafeWebView view) {
            // pass
        }

        @Override
        public void onReset() {
            // pass
        }

        @NonNull
        @Override
        public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle savedInstanceState) {
            // Uses the application context, so the View holds no Activity. A new View is made on
            // each call.
            return new View(AppContextProvider.get().getApplicationContext());
        }

        @Override
        public void dismiss() {
            // pass
        }
    }

}
