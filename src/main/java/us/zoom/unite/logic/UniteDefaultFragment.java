/*
 * Builds the page shell for a hosted web view inside a fragment. onCreateView inflates a common
 * layout, records the content container and the title bar container, then sets up pull-to-refresh,
 * the close button and a progress indicator before it optionally adds a title bar. Every choice
 * comes from the builder's pageParams, refreshConfig, progressConfig and viewStyle, so the builder
 * must be populated before the view is created. Web view callbacks then drive the progress
 * controller: onPageStarted shows it, onProgressChanged updates it, and onPageFinished hides it
 * along with the close button. Both the back button and the close button end in dismiss().
 */
package us.zoom.unite.logic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import us.zoom.hybrid.safeweb.core.ZmSafeWebView;
import us.zoom.proguard.DebugLog;
import us.zoom.videomeetings.R;

/**
 * K is the fragment type passed to the superclass. When this class needs an activity for
 * inflation, it reaches K through the inherited fragment field.
 */
public class UniteDefaultFragment<K extends Fragment> extends SimpleActivityUi<K> {
    private static final String TAG = "UniteDefaultUI";

    protected View backButton;

    protected FrameLayout titleBarContainer;


    /**
     * This stays null when neither the default line bar nor a custom progressBar is configured, so
     * every web callback checks it before use.
     */
    protected UniteBaseUi.ProgressController progressBarHelper;
    protected ImageView closeButton;

    public UniteDefaultFragment(@NonNull K activity) {
        super(activity);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment framework attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.zm_unite_fragment_common_layout, container, false);

        // Assigns the inherited container field from the layout's content frame.
        this.container = view.findViewById(R.id.zm_unite_content_fl);
        titleBarContainer = view.findViewById(R.id.zm_unite_common_title_bar_fl);

        setupRefreshLayout(view);
        setupCloseButton(view);
        setupProgressBar(view);

        // When showTitle is false the container is hidden, not removed. A null container is
        // skipped either way.
        if (builder.pageParams.showTitle) {
            setupTitleBar();
        } else {
            if (titleBarContainer != null) {
                titleBarContainer.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public UniteDefaultFragment(@NonNull K activity, @NonNull UniteBaseUi.UniteBaseUiBuilder<K> builder) {
        super(activity, builder);
    }

    private void setupRefreshLayout(View view) {
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.zm_unite_refresh_layout);
        // Pull-to-refresh is off until something enables it. The listener still comes from
        // builder.refreshConfig so enabling it later needs no rewiring.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(builder.refreshConfig.refreshListener);
    }

    private void setupCloseButton(View view) {
        closeButton = view.findViewById(R.id.zm_unite_loading_close_iv);
        // When showClose is false, the button keeps the visibility the layout gives it and gets no
        // click listener.
        if (builder.pageParams.showClose) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void setupTitleBar() {
        if (titleBarContainer != null) {
            // Inflation uses the host activity as its context. If the fragment has no activity,
            // the title bar is skipped and only an error is logged.
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                DebugLog.e(TAG, "activity is null");
                return;
            }
            // The view is inflated with a null parent, which drops the root's own layout params,
            // so it is added with explicit MATCH_PARENT params.
            View titleView = LayoutInflater.from(activity).inflate(R.layout.zm_unite_title_layout_out, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            titleBarContainer.addView(titleView, params);

            backButton = titleView.findViewById(R.id.unite_btn_back);
            // Back clicks go through onBackClicked, which calls dismiss() just as the close button
            // does.
            if (backButton != null) backButton.setOnClickListener(this::onBackClicked);

            setBackButtonVisible(false);

            TextView titleTv = titleView.findViewById(R.id.unite_txt_title);

            if (titleTv != null) {
                // A titleResId of 0 means no title was configured, so the layout's default text is
                // left in place.
                if (builder.viewStyle.titleResId != 0) {
                    titleTv.setText(builder.viewStyle.titleResId);
                }
            }
        }
    }

    @Override
    public void onWebViewAttached(@Nullable ZmSafeWebView mWebView) {
        super.onWebViewAttached(mWebView);
        if(mWebView != null){
            // Passes the SwipeRefreshLayout class, the refresh container set up in
            // setupRefreshLayout, to the web view's disallow-intercept-touch handling.
            mWebView.setRequestDisallowInterceptTouchEventOfView(SwipeRefreshLayout.class);
        }
    }

    @Override
    public void onPageStarted(@NonNull final WebView view, String url, final Bitmap favicon) {
        if (progressBarHelper != null) {
            progressBarHelper.show();
        }
    }

    @Override
    public void onProgressChanged(@Nullable WebView view, int newProgress) {
        if (progressBarHelper != null) {
            progressBarHelper.setProgress(newProgress);
        }
    }

    @Override
    public void onPageFinished(@NonNull final WebView webView, String url) {
        if (progressBarHelper != null) {
            progressBarHelper.hide();
        }
        // With showClose set, the button is visible from view creation until a page finishes
        // loading, and is hidden from then on.
        if (builder.pageParams.showClose && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        if (backButton != null) backButton.setVisibility(View.VISIBLE);
    }

    private void setupProgressBar(View view) {
        UniteBaseUi.UniteBaseUiBuilder.ProgressConfig config = builder.progressConfig;
        // defaultProgressEnabled takes priority: the layout's line bar is used and any custom
        // progressBar is ignored. A custom bar is added to the center layout, and that same layout
        // is handed to the controller even when findViewById returned null.
        if (config.defaultProgressEnabled) {
            progressBarHelper = new UniteBaseUi.ProgressController(view.findViewById(R.id.zm_unite_line_progress_bar));
        } else if (config.progressBar != null) {
            progressBarHelper = new UniteBaseUi.ProgressController(config.progressBar);
            FrameLayout progressBarLayout = view.findViewById(R.id.zm_unite_center_progress_bar_layout);
            if (progressBarLayout != null) {
                progressBarLayout.addView(progressBarHelper.progressBar);
            }
            progressBarHelper.setContainer(progressBarLayout);
        }
    }

    private void onBackClicked(View view){
        dismiss();
    }
}
