/*
 * Declares the callbacks through which a unite page's logic drives its UI. They cover creating the
 * view, reset and font changes, the web view's loading, progress and lost renderer, attaching and
 * showing the web view, the title bar and the back button. Every method except dismiss has an
 * empty or neutral default, so an implementer overrides only what its page uses.
 */
package us.zoom.proguard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import us.zoom.hybrid.safeweb.core.ZmSafeWebView;

/** What a unite page's UI does for its logic: its views, the page's loading, the web view, closing. */
public interface IUniteUiCallbacks {
    @Nullable
    default View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    default void onReset() {
    }

    default void onFontChanged(boolean fontFlag) {
    }

    default void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    default boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        return false;
    }

    default void onPageFinished(WebView view, String url) {
    }

    default void onProgressChanged(WebView view, int newProgress) {
    }

    default void showWebView(ZmSafeWebView view) {
    }

    default void onWebViewAttached(@Nullable ZmSafeWebView webView) {
    }

    default void setupTitleBar() {
    }

    default void setBackButtonVisible(boolean visible) {
    }

    /**
     * This is the one method with no default, so each implementer must say how its page closes.
     */
    void dismiss();
}
