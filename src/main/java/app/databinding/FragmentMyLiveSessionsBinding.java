/*
 * Holds typed references to the views of the live-sessions fragment layout, whose root must be a
 * SwipeRefreshLayout. bind looks up each required child by id in a fixed order, wraps the included
 * shimmer view in FourCardShimmerBinding, and builds the holder only if every lookup succeeded. If
 * any lookup returns null, it throws a NullPointerException naming that id's resource. inflate
 * inflates the layout, optionally adds it to the parent, then goes through bind; getRoot hands
 * back the root.
 */
package app.databinding;

import app.resources.IdRes;
import app.resources.LayoutRes;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galridex.reader.R;

/**
 * Every field is final and set once in the private constructor, so an instance is a fixed snapshot
 * of the views found at bind time.
 */
public final class FragmentMyLiveSessionsBinding implements ViewBinding {
    /**
     * The Empty state layout.
     */
    public final LinearLayoutCompat emptyStateLayout;
    /**
     * The Progress bar.
     */
    public final ProgressBar progressBar;
    /**
     * The Happening now empty state.
     */
    public final LinearLayoutCompat happeningNowEmptyState;
    /**
     * The Happening now list.
     */
    public final RecyclerView happeningNowList;
    /**
     * The List.
     */
    public final RecyclerView list;
    /**
     * The Past chip layout.
     */
    public final LinearLayout pastChipLayout;
    /**
     * The Past title.
     */
    public final AppCompatTextView pastTitle;
    /**
     * The Root layout.
     */
    public final RelativeLayout rootLayout;
    /**
     * The Scroll view.
     */
    public final NestedScrollView scrollView;
    /**
     * The Shimmer layout.
     */
    public final FourCardShimmerBinding shimmerLayout;
    /**
     * The Refresh layout root.
     */
    public final SwipeRefreshLayout refreshLayoutRoot;
    /**
     * The Txt happening soon.
     */
    public final AppCompatTextView txtHappeningSoon;
    /**
     * The Txt webinar empty state.
     */
    public final AppCompatTextView txtWebinarEmptyState;
    /**
     * The Upcoming chip layout.
     */
    public final LinearLayout upcomingChipLayout;
    /**
     * The Upcoming title.
     */
    public final AppCompatTextView upcomingTitle;
    /**
     * The Webinar empty state.
     */
    public final AppCompatTextView webinarEmptyState;
    /**
     * Holds the same root object as refreshLayoutRoot; both come from the view passed to bind, and
     * getRoot returns this one.
     */
    private final SwipeRefreshLayout refreshLayout;

    /**
     * Private, so bind is the only way to create an instance; the first argument is the layout
     * root and the rest follow the public fields.
     */
    private FragmentMyLiveSessionsBinding(SwipeRefreshLayout refreshLayout, LinearLayoutCompat emptyStateLayout, ProgressBar progressBar, LinearLayoutCompat happeningNowEmptyState, RecyclerView happeningNowList, RecyclerView list, LinearLayout pastChipLayout, AppCompatTextView pastTitle, RelativeLayout rootLayout, NestedScrollView scrollView, FourCardShimmerBinding shimmerLayout, SwipeRefreshLayout refreshLayoutRoot, AppCompatTextView txtHappeningSoon, AppCompatTextView txtWebinarEmptyState, LinearLayout upcomingChipLayout, AppCompatTextView upcomingTitle, AppCompatTextView webinarEmptyState) {
        this.refreshLayout = refreshLayout;
        this.emptyStateLayout = emptyStateLayout;
        this.progressBar = progressBar;
        this.happeningNowEmptyState = happeningNowEmptyState;
        this.happeningNowList = happeningNowList;
        this.list = list;
        this.pastChipLayout = pastChipLayout;
        this.pastTitle = pastTitle;
        this.rootLayout = rootLayout;
        this.scrollView = scrollView;
        this.shimmerLayout = shimmerLayout;
        this.refreshLayoutRoot = refreshLayoutRoot;
        this.txtHappeningSoon = txtHappeningSoon;
        this.txtWebinarEmptyState = txtWebinarEmptyState;
        this.upcomingChipLayout = upcomingChipLayout;
        this.upcomingTitle = upcomingTitle;
        this.webinarEmptyState = webinarEmptyState;
    }

    /**
     * Bind fragment my live sessions binding.
     *
     * @param view the view
     * @return the fragment my live sessions binding
     */
    public static FragmentMyLiveSessionsBinding bind(View view) {
        LinearLayoutCompat emptyStateLayout;
        ProgressBar progressBar;
        LinearLayoutCompat happeningNowEmptyState;
        RecyclerView happeningNowList;
        RecyclerView list;
        LinearLayout pastChipLayout;
        AppCompatTextView pastTitle;
        RelativeLayout rootLayout;
        NestedScrollView scrollView;
        View shimmerLayoutView;
        FourCardShimmerBinding shimmerLayout;
        SwipeRefreshLayout refreshLayoutRoot;
        AppCompatTextView txtHappeningSoon;
        AppCompatTextView txtWebinarEmptyState;
        LinearLayout upcomingChipLayout;
        AppCompatTextView upcomingTitle;
        AppCompatTextView webinarEmptyState;
        // id always holds the id being looked up right now. When a lookup fails, control drops out
        // of the nested ifs with id still set to that id, which the error message then uses. For
        // example, if past_title is absent, id is IdRes.past_title when the throw is reached.
        int id = IdRes.empty_state;
        // A null here means the layout has no view with this id; a view of the wrong type would
        // instead fail the cast with a ClassCastException.
        emptyStateLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(view, id);
        if (emptyStateLayout != null) {
            id = IdRes.footer_progress_bar;
            progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressBar != null) {
                id = IdRes.happening_now_empty_state;
                happeningNowEmptyState = (LinearLayoutCompat) ViewBindings.findChildViewById(view, id);
                if (happeningNowEmptyState != null) {
                    id = IdRes.happening_now_list;
                    happeningNowList = (RecyclerView) ViewBindings.findChildViewById(view, id);
                    if (happeningNowList != null) {
                        id = IdRes.list;
                        list = (RecyclerView) ViewBindings.findChildViewById(view, id);
                        if (list != null) {
                            id = IdRes.past_chip_layout;
                            pastChipLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (pastChipLayout != null) {
                                id = IdRes.past_title;
                                pastTitle = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                if (pastTitle != null) {
                                    id = IdRes.root_layout;
                                    rootLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                    if (rootLayout != null) {
                                        id = IdRes.scroll_view;
                                        scrollView = (NestedScrollView) ViewBindings.findChildViewById(view, id);
                                        if (scrollView != null) {
                                            // The shimmer entry is an included layout, so the
                                            // found view is handed to FourCardShimmerBinding.bind
                                            // rather than stored directly.
                                            id = IdRes.shimmer_layout_vertical;
                                            shimmerLayoutView = ViewBindings.findChildViewById(view, id);
                                            if (shimmerLayoutView != null) {
                                                shimmerLayout = FourCardShimmerBinding.bind(shimmerLayoutView);
                                                // The root is not looked up by id and has no null
                                                // check; if the root is not a SwipeRefreshLayout,
                                                // this cast throws a ClassCastException.
                                                refreshLayoutRoot = (SwipeRefreshLayout) view;
                                                id = IdRes.txt_happening_soon;
                                                txtHappeningSoon = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                if (txtHappeningSoon != null) {
                                                    id = IdRes.txt_webinar_empty_state;
                                                    txtWebinarEmptyState = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                    if (txtWebinarEmptyState != null) {
                                                        id = IdRes.upcoming_chip_layout;
                                                        upcomingChipLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                        if (upcomingChipLayout != null) {
                                                            id = IdRes.upcoming_title;
                                                            upcomingTitle = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                            if (upcomingTitle != null) {
                                                                id = IdRes.webinar_empty_state;
                                                                webinarEmptyState = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                if (webinarEmptyState != null) {
                                                                    // Reached only when all fifteen id lookups
                                                                    // succeeded; the root is passed twice, once for
                                                                    // getRoot and once for refreshLayoutRoot.
                                                                    return new FragmentMyLiveSessionsBinding((SwipeRefreshLayout) view, emptyStateLayout, progressBar, happeningNowEmptyState, happeningNowList, list, pastChipLayout, pastTitle, rootLayout, scrollView, shimmerLayout, refreshLayoutRoot, txtHappeningSoon, txtWebinarEmptyState, upcomingChipLayout, upcomingTitle, webinarEmptyState);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only through a failed lookup, so id is the missing view's id and getResourceName
        // turns it into a readable resource name for the exception.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflate fragment my live sessions binding.
     *
     * @param layoutInflater the layout inflater
     * @param viewGroup      the view group
     * @param attachToParent the attach to parent
     * @return the fragment my live sessions binding
     */
    public static FragmentMyLiveSessionsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup lets the inflater use the parent's layout params, while false keeps it
        // from attaching; attaching is done by hand below.
        View view = layoutInflater.inflate(LayoutRes.fragment_my_live_sessions, viewGroup, false);
        // When attachToParent is true, viewGroup must be non-null, since addView is called on it.
        if (attachToParent) {
            viewGroup.addView(view);
        }
        // bind runs after the optional addView, so the view is already in the parent before any
        // missing-view exception can be thrown.
        return bind(view);
    }

    @Override
    public SwipeRefreshLayout getRoot() {
        return refreshLayout;
    }
}
