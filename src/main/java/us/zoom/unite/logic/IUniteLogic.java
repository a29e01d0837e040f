/*
 * Declares what a web-container logic object offers its host: answering JavaScript bridge
 * requests, showing toasts, and exposing the JS client, web view client, fragment, permissions and
 * download-path provider. Because it extends IPauseAware, implementers must also provide onPause.
 */
package us.zoom.unite.logic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import us.zoom.hybrid.safeweb.ZmJsClient;
import us.zoom.hybrid.safeweb.core.ZmSafeWebView;
import us.zoom.hybrid.safeweb.data.ZmJsRequest;
import us.zoom.proguard.DownloadPathProvider;
import us.zoom.proguard.IPauseAware;
import us.zoom.proguard.IZmSafeWebViewClient;
import us.zoom.proguard.PermissionProvider;
import us.zoom.proguard.UniteJsBridge;

public interface IUniteLogic extends IPauseAware {

    /**
     * Only one kind exists. UniteToastLogic shows a generic error for it, and UniteLogicImpl
     * ignores it.
     */
    enum ToastType {
        CREATE_WEBVIEW_ERROR
    }

    UniteJsBridge.JsResponse handleJsRequest(@NonNull ZmJsRequest request);

    void showToast(ToastType toastType);

    ZmJsClient getJsClient();

    void attachWebView(@NonNull ZmSafeWebView webView);

    // about download
    @Nullable
    DownloadPathProvider getDownloadDelegate();

    @Nullable
    String getCurrentUrl();

    IZmSafeWebViewClient getWebViewClient();

    /**
     * @return Unite Fragment
     */
    @Nullable
    Fragment getFragment();

    /**
     * @return Any Permission needed
     */
    PermissionProvider getPermission();

}
