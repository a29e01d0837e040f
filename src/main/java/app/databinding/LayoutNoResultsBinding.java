/*
 * Holds the empty-state block of layout_no_results: the layout_empty container and its title and
 * subtitle texts. It is reached through inflate, or through bind on an already inflated view.
 * PlaceholderBinding and FragmentWebinarSearchBinding use bind for their included copies of this
 * layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** View binding for layout_no_results: the views its screen reads. */
public final class LayoutNoResultsBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final LinearLayout layoutEmpty;
  public final TextView tvTitle;
  public final TextView tvSubtitle;

  private LayoutNoResultsBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.layoutEmpty = rootView.findViewById(R.id.layout_empty);
    this.tvTitle = rootView.findViewById(R.id.tv_title);
    this.tvSubtitle = rootView.findViewById(R.id.tv_subtitle);
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static LayoutNoResultsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LayoutNoResultsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_no_results, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * The view passed in must be a FrameLayout. Callers binding an included copy must therefore pass
   * that include's root, not its parent.
   */
  public static LayoutNoResultsBinding bind(View rootView) {
    return new LayoutNoResultsBinding((FrameLayout) rootView);
  }
}
