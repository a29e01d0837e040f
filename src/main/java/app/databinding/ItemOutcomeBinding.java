/*
 * Holds the icon, title and description TextViews of one outcome row in item_outcome. Both inflate
 * overloads end in bind, which casts the root to LinearLayout. The constructor then looks up each
 * child by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** View binding for item_outcome: the views its screen reads. */
public final class ItemOutcomeBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView tvIcon;
  public final TextView tvTitle;
  public final TextView tvDescription;

  private ItemOutcomeBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.tvIcon = rootView.findViewById(R.id.tv_icon);
    this.tvTitle = rootView.findViewById(R.id.tv_title);
    this.tvDescription = rootView.findViewById(R.id.tv_description);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemOutcomeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching and adds the view afterwards, so parent must not be null when
   * attachToParent is true.
   */
  public static ItemOutcomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_outcome, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * The root passed in must be a LinearLayout, or the cast throws ClassCastException.
   */
  public static ItemOutcomeBinding bind(View rootView) {
    return new ItemOutcomeBinding((LinearLayout) rootView);
  }
}
