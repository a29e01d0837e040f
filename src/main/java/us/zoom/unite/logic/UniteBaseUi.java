/*
 * Provides the base UI side of a web container, an IUniteUiCallbacks bound to one Fragment. Its
 * web-view callbacks do nothing by default, and showWebView places the web view full size into a
 * container. Settings travel in a nested builder that holds refresh, page, style and progress
 * components, each with a default. Dismissal goes through FragmentDismisser, which either closes a
 * dialog that is showing or finishes the host activity. ProgressController shows and hides a
 * progress bar together with its optional container.
 */
package us.zoom.unite.logic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import us.zoom.hybrid.safeweb.core.ZmSafeWebView;
import us.zoom.proguard.IUniteUiCallbacks;

/**
 * Any UI should proxy or implement {@link IUniteUiCallbacks} and pass the instance to the Manager.
 *
 * @param <F> Target Fragment
 */
public abstract class UniteBaseUi<F extends Fragment> implements IUniteUiCallbacks {

    private static final String TAG = "UniteBaseUI";

    /**
     * Fixed at construction and used by dismiss and by subclasses.
     */
    protected final F fragment;
    protected UniteBaseUiBuilder<F> builder;

    /**
     * Stays null unless a subclass assigns it, and while it is null showWebView does nothing.
     */
    protected FrameLayout container;

    public UniteBaseUi(F fragment) {
        // The default builder is built from the same fragment, so its RefreshConfig targets this
        // fragment.
        this(fragment, new UniteBaseUiBuilder<>(fragment));
    }

    public UniteBaseUi(F fragment, UniteBaseUiBuilder<F> builder) {
        this.fragment = fragment;
        this.builder = builder;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onFontChanged(boolean fontFlag) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Reports the loss as handled. The NoopUiCallbacks in UniteLogicImpl returns false
        // instead.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void showWebView(ZmSafeWebView view) {
        if (container != null && view != null) {
            // Earlier children are cleared first so the container holds only this web view, which
            // then fills it in both directions.
            container.removeAllViews();
            container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }


    // --------------------------------------------------------------------------------------------
    //   dismisser
    // --------------------------------------------------------------------------------------------

    /**
     * Manager, used by #dismiss method
     *
     * @param <F> Target Fragment
     */
    public static class FragmentDismisser<F extends Fragment> {

        /**
         * When false, dismissFragment leaves the activity of a fragment that is not a showing
         * dialog running.
         */
        private final boolean finishActivity;

        public FragmentDismisser(boolean finishActivity) {
            this.finishActivity = finishActivity;
        }

        public void dismissFragment(@NonNull F fragment) {
            // A DialogFragment with a live dialog is dismissed allowing state loss, which avoids
            // the exception thrown after state is saved, and the activity is not finished. A
            // DialogFragment with no dialog falls through to the activity branch.
            if ((fragment instanceof DialogFragment) &&
                    (((DialogFragment) fragment).getDialog() != null)) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
                return;
            }

            final Activity activity = fragment.getActivity();
            // The activity is null once the fragment is detached, and in that case nothing
            // happens.
            if (activity != null && finishActivity) {
                activity.finish();
            }
        }

    }

    @Override
    public void dismiss() {
        // The base version always finishes the activity unless a dialog is showing.
        // SimpleActivityUi overrides this so the activity is finished only when it is a
        // SimpleActivity.
        new FragmentDismisser<>(true).dismissFragment(fragment);
    }

    // --------------------------------------------------------------------------------------------
    //   refresher
    // --------------------------------------------------------------------------------------------

    public void setRefreshEnabled(boolean refreshEnabled) {

    }

    /**
     * Builder & Components of #UniteBaseUi.
     *
     * @param <F> Target Fragment
     */
    public static class UniteBaseUiBuilder<F extends Fragment> {

        /**
         * Refresh config of the target fragment
         */
        protected RefreshConfig<F> refreshConfig;

        /**
         * Parameters of PageTitle, etc.
         */
        protected PageParams pageParams = new PageParams();

        /**
         * View Style, etc.
         */
        protected ViewStyle viewStyle = new ViewStyle();

        /**
         * Progress config
         */
        protected ProgressConfig progressConfig = new ProgressConfig();

        private final F fragment;

        public UniteBaseUiBuilder(F fragment) {
            this.fragment = fragment;
            // Starts with a fresh RefreshConfig that has no listener and is bound to the same
            // fragment. setRefreshConfig replaces it.
            this.refreshConfig = new RefreshConfig<>(fragment);
        }

        /**
         * Each setter replaces the whole component and returns the builder so calls can chain.
         * Passing null stores null.
         */
        public UniteBaseUiBuilder<F> setRefreshConfig(RefreshConfig<F> refreshConfig) {
            this.refreshConfig = refreshConfig;
            return this;
        }

        public UniteBaseUiBuilder<F> setPageParams(PageParams pageParams) {
            this.pageParams = pageParams;
            return this;
        }

        public UniteBaseUiBuilder<F> setViewStyle(ViewStyle viewStyle) {
            this.viewStyle = viewStyle;
            return this;
        }

        public UniteBaseUiBuilder<F> setProgressConfig(ProgressConfig progressConfig) {
            this.progressConfig = progressConfig;
            return this;
        }

        /**
         * Only the refresh component has a public getter. The other three are read through their
         * protected fields.
         */
        public RefreshConfig<F> getRefreshConfig() {
            return refreshConfig;
        }

        public static class RefreshConfig<F extends Fragment> {

            private final F fragment;
            /**
             * Null by default, which means no refresh listener is set.
             */
            protected SwipeRefreshLayout.OnRefreshListener refreshListener = null;

            public RefreshConfig(F target) {
                this.fragment = target;
            }

            public RefreshConfig<F> setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
                this.refreshListener = refreshListener;
                return this;
            }

        }

        public static class ProgressConfig {

            protected boolean defaultProgressEnabled = true;
            protected ProgressBar progressBar;

            public ProgressConfig() {
            }

            /**
             * Any call, even with null, switches off the default progress, so
             * defaultProgressEnabled is true only until this method is first called.
             */
            public ProgressConfig setProgressBar(ProgressBar progressBar) {
                this.progressBar = progressBar;
                this.defaultProgressEnabled = false;
                return this;
            }

        }

        public static class PageParams {
            /**
             * By default the title is shown and the close button is hidden.
             */
            protected boolean showTitle = true;
            protected boolean showClose = false;

            public PageParams setShowTitle(boolean showTitle) {
                this.showTitle = showTitle;
                return this;
            }

            public PageParams setShowClose(boolean showClose) {
                this.showClose = showClose;
                return this;
            }
        }

        public static class ViewStyle {
            protected int themeId = 0;
            /** The title's string resource; zero leaves the layout's title. */
            protected int titleResId = 0;

            public ViewStyle setThemeId(int themeId) {
                this.themeId = themeId;
                return this;
            }

            public ViewStyle setTitleResId(int titleResId) {
                this.titleResId = titleResId;
                return this;
            }
        }
    }


    public static class ProgressController {

        /**
         * setProgress, show and hide call this without a null check, so it must be non-null.
         */
        protected final ProgressBar progressBar;
        /**
         * Optional. When set, show and hide change its visibility along with the bar.
         */
        protected FrameLayout container;

        ProgressController(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void setContainer(FrameLayout container) {
            this.container = container;
        }

        public void setProgress(int newProgress) {
            this.progressBar.setProgress(newProgress);
        }

        public void show() {
            progressBar.setVisibility(View.VISIBLE);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }

        public void hide() {
            // GONE rather than INVISIBLE, so the bar and the container give up their layout space
            // while hidden.
            progressBar.setVisibility(View.GONE);
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }
    }

}
