/*
 * Finds the views of fragment_mention_search: a compose container, the messages list, three
 * empty-state texts and two included layouts. inflate goes through bind, which calls the protected
 * constructor. The constructor passes its first and third arguments to ViewsOnlyBinding and then
 * does every lookup once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import app.databinding.ViewsOnlyBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** Binding for fragment_mention_search: the views its screens read, each found from the root by id. */
public class FragmentMentionSearchBinding extends ViewsOnlyBinding {

  public final FrameLayout composeConstraintLayout;
  public final ComposeView composeView;
  public final FrameLayout messagesLayout;
  public final RecyclerView messagesRecyclerView;
  public final AppCompatTextView emptyStateView;
  public final AppCompatTextView emptyMentionsView;
  public final AppCompatTextView emptyBookmarksView;
  public final ViewBinding noSearchResultLayout;
  public final ViewBinding progressLayout;

  /**
   * Protected so that subclasses can build on it, supplying their own component and field count.
   */
  protected FragmentMentionSearchBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    composeConstraintLayout = root.findViewById(R.id.compose_constraint_layout);
    composeView = root.findViewById(R.id.compose_view);
    messagesLayout = root.findViewById(R.id.messages_layout);
    messagesRecyclerView = root.findViewById(R.id.messages_recycler_view);
    emptyStateView = root.findViewById(R.id.empty_state_view);
    emptyMentionsView = root.findViewById(R.id.empty_mentions_view);
    emptyBookmarksView = root.findViewById(R.id.empty_bookmarks_view);
    View noSearchResultLayoutRoot = root.findViewById(R.id.no_search_result_layout);
    // The included layout gets no binding type of its own. The lambda is a ViewBinding whose
    // getRoot returns the view found just above, or null if the id is absent. progressLayout works
    // the same way.
    noSearchResultLayout = () -> noSearchResultLayoutRoot;
    View progressLayoutRoot = root.findViewById(R.id.progress_layout);
    progressLayout = () -> progressLayoutRoot;
  }

  public static FragmentMentionSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mention_search, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentMentionSearchBinding bind(View root) {
    // Passes a null component and a local field count of zero to the base class.
    return new FragmentMentionSearchBinding(null, root, 0);
  }
}
