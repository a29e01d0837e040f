/*
 * Inflates activity_view_all_live_sessions with a SwipeRefreshLayout as its root and looks up, by
 * id, each view the live sessions screen reads. The loading placeholder is wrapped in a nested
 * ShimmerBinding, which wraps its four cards in ItemBinding objects. A caller therefore reaches a
 * card's thumbnail as shimmerLayout.firstItem.thumbnail. All lookups happen once, in the
 * constructors, and every field is final.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/** View binding for activity_view_all_live_sessions: the views ViewAllLiveSessionsActivity reads. */
public final class ActivityViewAllLiveSessionsBinding implements ViewBinding {
  private final SwipeRefreshLayout rootView;
  public final SwipeRefreshLayout swipeRefreshLayout;
  public final NestedScrollView scrollView;
  public final ImageView backButton;
  public final LinearLayout upcomingChip;
  public final TextView upcomingChipText;
  public final LinearLayout recordedChip;
  public final TextView recordedChipText;
  public final RecyclerView recyclerView;
  public final LinearLayout emptyStateLayout;
  public final ProgressBar paginationProgress;
  public final ShimmerBinding shimmerLayout;

  private ActivityViewAllLiveSessionsBinding(SwipeRefreshLayout rootView) {
    this.rootView = rootView;
    // The root is itself the swipe refresh layout, so this field and rootView point to one object
    // and no lookup is needed.
    swipeRefreshLayout = rootView;
    scrollView = rootView.findViewById(R.id.scroll_view);
    backButton = rootView.findViewById(R.id.back_button);
    upcomingChip = rootView.findViewById(R.id.upcoming_chip);
    upcomingChipText = rootView.findViewById(R.id.upcoming_chip_text);
    recordedChip = rootView.findViewById(R.id.recorded_chip);
    recordedChipText = rootView.findViewById(R.id.recorded_chip_text);
    recyclerView = rootView.findViewById(R.id.recycler_view);
    emptyStateLayout = rootView.findViewById(R.id.empty_state_layout);
    paginationProgress = rootView.findViewById(R.id.pagination_progress);
    // The shimmer layout is found first and then passed down, so its cards are searched only under
    // that subtree. If this lookup returned null, ShimmerBinding's own findViewById calls would
    // throw a NullPointerException.
    shimmerLayout = new ShimmerBinding(rootView.findViewById(R.id.shimmer_layout));
  }

  @NonNull
  @Override
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  public static ActivityViewAllLiveSessionsBinding inflate(LayoutInflater inflater) {
    // Inflated with no parent and left detached. The cast throws ClassCastException if the
    // layout's root is not a SwipeRefreshLayout.
    return new ActivityViewAllLiveSessionsBinding(
        (SwipeRefreshLayout) inflater.inflate(R.layout.activity_view_all_live_sessions, null, false));
  }

  /** The loading placeholder: four session cards. */
  public static final class ShimmerBinding implements ViewBinding {
    private final View root;
    public final ItemBinding firstItem;
    public final ItemBinding secondItem;
    public final ItemBinding thirdItem;
    public final ItemBinding fourthItem;

    ShimmerBinding(View root) {
      this.root = root;
      // Each card is searched under the shimmer root, and each ItemBinding then searches under its
      // own card. The same thumbnail id inside four cards therefore resolves to four different
      // views.
      firstItem = new ItemBinding(root.findViewById(R.id.first_item));
      secondItem = new ItemBinding(root.findViewById(R.id.second_item));
      thirdItem = new ItemBinding(root.findViewById(R.id.third_item));
      fourthItem = new ItemBinding(root.findViewById(R.id.fourth_item));
    }

    @NonNull
    @Override
    public View getRoot() {
      return root;
    }
  }

  /** One placeholder card; its thumbnail takes the cover height. */
  public static final class ItemBinding implements ViewBinding {
    private final View root;
    public final View thumbnail;

    ItemBinding(View root) {
      this.root = root;
      thumbnail = root.findViewById(R.id.thumbnail);
    }

    @NonNull
    @Override
    public View getRoot() {
      return root;
    }
  }
}
