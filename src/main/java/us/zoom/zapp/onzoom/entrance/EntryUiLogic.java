/*
 * Drives a full-screen events page inside a web view for a hosting fragment: it builds the layout,
 * title bar and web view, passes calls from the web page to native handlers, and loads the page
 * URL with session parameters. Loading depends on a digital-signage ZAK. checkZakAndLoad loads at
 * once when the session's ZAK is valid. Otherwise it waits for the ZAK manager to report a refresh
 * through EntryViewModel, and shows a timeout toast after ten seconds. createView must run before
 * any load or visibility notification, because it creates the web view and the JS client those
 * steps use. release removes the listeners, the timer and the web view.
 */
package us.zoom.zapp.onzoom.entrance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.hybrid.cookie.RealCookie;
import us.zoom.hybrid.safeweb.ZmJsClient;
import us.zoom.hybrid.safeweb.core.ZmSafeWebView;
import us.zoom.hybrid.safeweb.data.ZmJsRequest;
import us.zoom.module.api.IMainService;
import us.zoom.proguard.AccessibilityHelper;
import us.zoom.proguard.DebugLog;
import us.zoom.proguard.DigitalSignageZakManager;
import us.zoom.proguard.ErrorLogger;
import us.zoom.proguard.ExceptionFormatter;
import us.zoom.proguard.FragmentLifecycleCallback;
import us.zoom.proguard.JsApiHandler;
import us.zoom.proguard.JsApiViewModel;
import us.zoom.proguard.JsClientFactory;
import us.zoom.proguard.JsMessageEncoder;
import us.zoom.proguard.JsResponse;
import us.zoom.proguard.JsSinker;
import us.zoom.proguard.PermissionDeniedDialog;
import us.zoom.proguard.SessionManager;
import us.zoom.proguard.TitleBarHandler;
import us.zoom.proguard.UiLogic;
import us.zoom.proguard.ToastUtils;
import us.zoom.proguard.UrlLauncher;
import us.zoom.proguard.WebViewCallback;
import us.zoom.proguard.WebViewScopedObserver;
import us.zoom.proguard.ZmServiceLoader;
import us.zoom.proguard.ZmStringUtils;
import us.zoom.videomeetings.R;
import us.zoom.zapp.onzoom.EntryZakViewModel;
import us.zoom.zapp.onzoom.common.ZECommonWebView;
import us.zoom.zapp.onzoom.common.ZEJsApiRegister;
import us.zoom.zapp.onzoom.titlebar.AbsOnZoomTitleBar;
import us.zoom.zapp.onzoom.titlebar.EventsEntryTitleBar;

/**
 * Every callback comes from the owning fragment, which passes itself in so this class can reach
 * its activity, arguments, resources and view-model store.
 */
public final class EntryUiLogic implements UiLogic, WebViewCallback, FragmentLifecycleCallback {

    private static final String LOG_TAG = "ZEEntryUILogic";
    /**
     * Delay in milliseconds (10 s) between checkZakAndLoad finding no valid ZAK and onUrlTimeout
     * running, unless a refreshed ZAK cancels it first.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private final Fragment fragment;
    private ZECommonWebView webView;

    private SwipeRefreshLayout refreshLayout;
    private EventsEntryTitleBar titleBar;

    /**
     * Held as a single instance so that removeCallbacks in onZakRefreshed and release can find and
     * drop every pending post of it.
     */
    private final Runnable timeoutRunnable = () -> onUrlTimeout();
    /**
     * Bound to the main looper, so the timeout touches the title bar and shows its toast on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ZmJsClient jsClient;

    private ProgressBar progressBar;

    EntryUiLogic(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only logs the code; a failed refresh does not cancel the pending timeout, so the timeout
     * toast still appears after 10 s.
     */
    private static void logZakRefreshError(Integer errorCode) {
        String text = "ZAK refresh error:" + errorCode;
        DebugLog.error(LOG_TAG, text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        FragmentActivity activity = fragment.getActivity();
        // 1000 is the request code given to sinkShowQRCode below.
        if (activity != null && data != null && resultCode == Activity.RESULT_OK && requestCode == 1000) {
            // All four checks must hold before the scanned result is handed to the main service
            // together with the fragment.
            IMainService mainService = (IMainService) ZmServiceLoader.getService(IMainService.class);
            if (mainService != null) {
                mainService.sinkHandleZoomEventQRCodeResult(fragment, data);
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing is reported to the page as the view disappearing (isHide true).
        notifyVisibility(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        FragmentActivity activity = fragment.getActivity();
        // Only camera results are handled, and each entry is checked on its own: a grant opens the
        // QR scanner under request code 1000, which is the code onActivityResult later matches.
        if (activity != null && requestCode == TitleBarHandler.REQUEST_CAMERA) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    IMainService mainService = (IMainService) ZmServiceLoader.getService(IMainService.class);
                    if (mainService != null) {
                        mainService.sinkShowQRCode(fragment, 1000, false, TitleBarHandler.REQUEST_CAMERA);
                    }
                }

                // A denial for which the system will no longer show a rationale gets the
                // permission-denied dialog; a denial that can still be explained shows nothing
                // here.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    PermissionDeniedDialog.show(activity.getSupportFragmentManager(), permissions[i]);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Resuming hides the status bar and tells the page it is appearing; onHiddenChanged with
        // hidden true and release show the bar again.
        setStatusBarVisible(false);
        notifyVisibility(false);
    }

    @Override
    public boolean onbackpressed() {
        // Without a title bar the back press is left to the caller. With one, the press is always
        // consumed after the chevron action is sent.
        if (titleBar == null) {
            return false;
        }
        titleBar.sendAction(AbsOnZoomTitleBar.Action.UPDATE_CHEVRON);
        return true;
    }

    private void setupWebView(FrameLayout webViewContainer) {
        // If construction throws, webView stays null, so loadUrl does nothing and bindViewModels
        // skips the observers tied to the web view.
        try {
            webView = new ZECommonWebView(webViewContainer.getContext());
        } catch (Exception e) {
            // The web view could not be created, show an error instead
            ToastUtils.show(R.string.zm_alert_unknown_error, 1);
            return;
        }
        webView.initWebView();
        // Clears anything already in the container so that only this web view fills it.
        webViewContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        webViewContainer.addView(webView, layoutParams);
    }

    /**
     * Runs after the 10 s wait but cancels nothing, so a refresh that arrives later still loads
     * the page through onZakRefreshed.
     */
    private void onUrlTimeout() {
        if (titleBar != null) {
            titleBar.sendAction(AbsOnZoomTitleBar.Action.UPDATE_CHEVRON);
        }
        ToastUtils.show(R.string.zm_ft_error_url_timeout, 1);
    }

    private void onZakRefreshed(String zakString) {
        // Cancels any pending timeout before loading. The refreshed string is not used here,
        // because loadUrl reads the ZAK from the session at load time.
        handler.removeCallbacks(timeoutRunnable);
        loadUrl();
    }

    private void loadUrlWithParams(ZmSafeWebView webView, String url, Map<String, String> keyValueMaps) {

        // The JS client and this callback are set on the builder params just before each load, so
        // page calls and the progress, finish and URL-override events reach this class.
        webView.getBuilderParams().setJsClient(jsClient);
        webView.getBuilderParams().setWebViewCallback(this);

        webView.loadUrl(url, keyValueMaps);
    }

    public void onHiddenChanged(boolean hidden) {
        // Hidden shows the status bar and reports the view disappearing; shown hides the bar and
        // reports it appearing.
        setStatusBarVisible(hidden);
        notifyVisibility(hidden);
    }

    private void notifyVisibility(boolean isHide) {
        // The message has the shape
        // {"jsCallId":"","returnCode":0,"result":{"notification":"viewWillAppear" or
        // "viewWillDisappear"}} and is encoded by JsMessageEncoder. If building the JSON fails,
        // the error is logged and a response without that data is still sent.
        JsResponse.Builder builder = new JsResponse.Builder();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("jsCallId", "");
            jsonObject.put("returnCode", 0);

            JSONObject resultObject = new JSONObject();
            resultObject.put("notification", isHide ? "viewWillDisappear" : "viewWillAppear");
            jsonObject.put("result", resultObject);

            builder.setData(JsMessageEncoder.INSTANCE.encode(jsonObject.toString()));
        } catch (JSONException e) {
            ErrorLogger.logError(e.toString());
        }

        // jsClient is null until createView runs, so visibility changes that arrive earlier send
        // nothing.
        if (jsClient != null) {
            jsClient.sendResponse(webView, builder.build());
        }
    }

    private void attachTitleBar(FrameLayout titleBarContainer) {
        // The title bar is kept even when it produces no view, so onbackpressed still consumes
        // back presses in that case.
        titleBar = new EventsEntryTitleBar();

        View titleBarView = titleBar.attachAndCreateView(fragment);
        if (titleBarView == null) {
            return;
        }
        titleBarContainer.addView(titleBarView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        titleBar.refreshView();
        titleBarContainer.requestFocus(View.FOCUS_UP);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (this.progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (progressBar != null) {
            // The bar is made visible in createView and hidden only here, so it stays up until the
            // first page finishes.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (titleBar != null) {
            titleBar.sendAction(AbsOnZoomTitleBar.Action.UPDATE_CHEVRON);
        }
        // Returning true reports the lost renderer as handled. The title bar gets the chevron
        // action, and the web view is not destroyed here.
        return true;
    }

    @Override
    public boolean handleUrlOverride(WebView view, String url) {
        FragmentActivity activity = fragment.getActivity();

        // Every URL override returns true, so the web view never navigates by itself. Without an
        // activity, the link is dropped.
        if (activity == null) {
            return true;
        }

        try {
            // Links are opened outside the web view; a launch failure is only logged, with an "uri
            // parse error:" prefix.
            UrlLauncher.open(activity, url);
        } catch (Exception e) {
            StringBuilder res = new StringBuilder("uri parse error:");
            DebugLog.error(LOG_TAG, ExceptionFormatter.format(e, res));
        }
        return true;
    }

    /**
     * Passes JS requests from the web page to the JsApiHandler that createView takes from the
     * fragment's JsApiViewModel.
     */
    public static class RealJsSinker implements JsSinker {

        private static final String TAG = "RealJsSinker";

        private final JsApiHandler delegate;

        RealJsSinker(JsApiHandler delegate) {
            this.delegate = delegate;
        }

        @Override
        public JsResponse sinkJs(ZmJsRequest jsRequest) {
            DebugLog.debug(TAG, "sinkJs ");
            final String apiName = jsRequest.getApiName();
            String curUrl = jsRequest.getCurrentUrl();
            String jsCallMsg = jsRequest.getJsCallMessage();

            // A request missing its URL, API name or message gets result code 0 and never reaches
            // the handler.
            if (curUrl == null || apiName == null || jsCallMsg == null) {
                DebugLog.debug(TAG, "curUrl or jsCallMsg is null");
                return new JsResponse.Builder().setResultCode(0).build();
            }

            return delegate.handle(apiName, jsCallMsg);
        }
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zm_fragment_ze_common_layout, container, false);
        view.setBackgroundColor(fragment.getResources().getColor(R.color.zm_white));
        progressBar = view.findViewById(R.id.zm_ze_store_progress);
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout = view.findViewById(R.id.zm_ze_refresh_layout);
        FrameLayout titleBarContainer = view.findViewById(R.id.zapp_common_title_bar);
        // Each container is optional and a missing one skips its part; a missing web view
        // container leaves webView null.
        if (titleBarContainer != null) {
            attachTitleBar(titleBarContainer);
        }

        FrameLayout webViewContainer = view.findViewById(R.id.ze_common_webview_container);
        if (webViewContainer != null) {
            setupWebView(webViewContainer);
        }

        if (refreshLayout != null) {
            // Pull-to-refresh starts disabled, so the listener runs only if the layout is enabled
            // later. It then stops the spinner and reloads, but only when the web view already has
            // a URL.
            refreshLayout.setEnabled(false);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshLayout.setRefreshing(false);
                    if (webView != null && !ZmStringUtils.isEmptyOrNull(webView.getUrl())) {
                        webView.reload();
                    }
                }
            });
        }

        // The JsApiViewModel is scoped to the fragment, so the sinker and bindViewModels get the
        // same instance.
        JsApiHandler javascriptSinker = (JsApiHandler) new ViewModelProvider(fragment).get(JsApiViewModel.class);
        jsClient = JsClientFactory.newBuilder().setJsSinker(
                new RealJsSinker(javascriptSinker)
        ).setFragment(fragment).build();

        // View models are bound after setupWebView, because the reload-URL observer needs the web
        // view's id.
        bindViewModels();
        return view;
    }

    @Override
    public void release() {
        // The timeout is dropped first, so no toast fires after teardown. The EntryViewModel from
        // the fragment's store is the same instance added in bindViewModels, so the listener
        // removal matches it.
        handler.removeCallbacks(timeoutRunnable);
        DigitalSignageZakManager.Holder.getInstance().removeListener(new ViewModelProvider(fragment).get(EntryViewModel.class));
        setStatusBarVisible(true);
        destroyWebView();
        us.zoom.hybrid.cookie.CookieHelper.getInstance().setListener((RealCookie.Listener) null);
    }

    private void destroyWebView() {
        if (webView != null) {
            webView.safeDestroy();
            webView = null;
        }
    }

    private void setStatusBarVisible(boolean visible) {
        IMainService mainService = (IMainService) ZmServiceLoader.getService(IMainService.class);
        if (mainService != null) {
            mainService.sinkRenderStatusBar(visible);
        }
    }

    private void bindViewModels() {

        // Each reload event from EntryZakViewModel re-runs the ZAK check. This observer is
        // registered even when there is no web view.
        EntryZakViewModel entryZakViewModel = new ViewModelProvider(fragment).get(EntryZakViewModel.class);
        entryZakViewModel.getReloadEvent().observe(fragment, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                checkZakAndLoad();
            }
        });

        if (webView == null) {
            return;
        }
        // WebViewScopedObserver is given this web view's id. When it passes an event on, the data
        // string is ignored and checkZakAndLoad runs.
        String webViewId = webView.getWebViewId();
        JsApiViewModel apiViewModel = new ViewModelProvider(fragment).get(JsApiViewModel.class);
        ZEJsApiRegister.CALL_NATIVE_RELOAD_URL.getJsApi().getEvent().observe(fragment, new WebViewScopedObserver(webViewId, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                onReloadUrl(data);
            }

            public void onReloadUrl(String data) {
                checkZakAndLoad();
            }
        }));

        EntryViewModel viewModel = new ViewModelProvider(fragment).get(EntryViewModel.class);
        DigitalSignageZakManager management = DigitalSignageZakManager.Holder.getInstance();
        // The view model receives ZAK refresh and failure callbacks from the manager; release
        // removes it again.
        management.addListener(viewModel);

        // Failures only log their code; a refresh result cancels the timeout and loads the page.
        viewModel.getErrorCode().observe(fragment, data -> logZakRefreshError(data));
        viewModel.getRefreshResult().observe(fragment, data -> onZakRefreshed(data));
    }

    public void checkZakAndLoad() {
        // Load at once while the ZAK is valid, otherwise wait for a refreshed ZAK and time out after a delay
        DigitalSignageZakManager.Holder.getInstance();
        if (SessionManager.getInstance().getSession().isCurrentDigitalSignageZakValid()) {
            loadUrl();
        } else {
            // Each call made while the ZAK is invalid posts another timeout; removeCallbacks later
            // drops all of them at once.
            handler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
        }
    }

    private void loadUrl() {
        if (webView == null) {
            return;
        }

        // Nothing loads without fragment arguments: a null bundle leaves url null, and a null or
        // empty url returns before any load.
        Bundle bundle = fragment.getArguments();
        String url = null;
        Map<String, String> keyValueMaps = new HashMap<>();

        if (bundle != null) {
            url = bundle.getString("url");

            // Example: arguments with url, version, device, time_zone and lang give seven entries
            // (clientVersion, zak, deviceOs "android", deviceType, timezone, globalLang,
            // clientActionOptions), plus voice_over_is_running "1" when a screen reader is on. A
            // missing argument key puts a null value in the map.
            keyValueMaps.put("clientVersion", bundle.getString("version"));
            keyValueMaps.put("zak", SessionManager.getInstance().getSession().getDigitalSignageZak());
            keyValueMaps.put("deviceOs", "android");
            keyValueMaps.put("deviceType", bundle.getString("device"));
            keyValueMaps.put("timezone", bundle.getString("time_zone"));
            keyValueMaps.put("globalLang", bundle.getString("lang"));
            keyValueMaps.put("clientActionOptions", String.valueOf(ZEJsApiRegister.getAllIds()));

            FragmentActivity activity = fragment.getActivity();
            if (activity != null && AccessibilityHelper.isScreenReaderRunning(activity)) {
                keyValueMaps.put("voice_over_is_running", "1");
            }
        }

        if (ZmStringUtils.isEmptyOrNull(url)) {
            return;
        }

        loadUrlWithParams(webView, url, keyValueMaps);
    }
}
