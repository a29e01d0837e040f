/*
 * Moves a UniteLogicBase's web view from one UI to another. attach points the base at a new UI's
 * fragment and callbacks and shows the web view again. rebind swaps only the fragment and resets
 * the web view's context to the application context. release frees the web view and clears the
 * base's state.
 */
package us.zoom.unite.logic;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import us.zoom.hybrid.safeweb.core.ZmSafeWebView;

public final class UniteWebViewLifecycle<F extends Fragment> {

    private final UniteLogicBase<F> ui;

    public UniteWebViewLifecycle(@NonNull UniteLogicBase<F> ui) {
        this.ui = ui;
    }

    /**
     * Attach a new UI to the Logic.
     * 1. clean header ui component
     * 2. remove observer
     * 3. reset ui components
     * 4. attach the web view to the new UI
     */
    public void attach(@NonNull UniteBaseUi<F> ui) {
        attach(ui, null);
    }

    public void attach(@NonNull UniteBaseUi<F> ui, @Nullable Bundle savedInstanceState) {

        // The header is reset and the observers are removed first, so nothing from the previous UI
        // carries over.
        if (this.ui.headerController != null) {
            this.ui.headerController.reset();
        }

        this.ui.lifecycle.removeObservers();

        this.ui.fragment = ui.fragment;
        this.ui.uiCallbacks = ui;
        // Fragment and callbacks must be replaced before setupWebView so that setup works with the
        // new UI.
        this.ui.setupWebView(savedInstanceState, false);

        if (this.ui.getWebView() != null) {
            this.ui.getWebView().onReattached();
        }
        this.ui.attachView(this.ui.getWebView());

    }

    public void rebind(@NonNull F fragment) {
        this.ui.fragment = fragment;
        final ZmSafeWebView webView = this.ui.getWebView();
        if (webView != null) {
            final Context context = webView.getContext();
            // Only a MutableContextWrapper can be pointed elsewhere. Its base becomes the
            // application context, so the web view no longer holds the old context.
            if (context instanceof MutableContextWrapper) {
                final Context applicationContext = context.getApplicationContext();
                if (applicationContext != null) {
                    ((MutableContextWrapper) context).setBaseContext(applicationContext);
                }
            }
            webView.onReattached();
        }

    }

    public void release() {
        final ZmSafeWebView webView = this.ui.getWebView();
        if (webView != null) {
            // The web view is released before detachAll and clearState run.
            webView.release();
        }
        this.ui.detachAll();
        this.ui.clearState();
    }

}
