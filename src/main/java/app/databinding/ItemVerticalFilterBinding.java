/*
 * Holds the single filter_text TextView of an item_vertical_filter row. It is reached either
 * through an inflate overload or directly through bind, which casts the root to LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** View binding for item_vertical_filter: the views its screen reads. */
public final class ItemVerticalFilterBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView filterText;

  private ItemVerticalFilterBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // Stays null if the inflated layout has no filter_text id, since findViewById returns null in
    // that case.
    this.filterText = rootView.findViewById(R.id.filter_text);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemVerticalFilterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates unattached and adds to parent only on request, so parent must be non-null when
   * attachToParent is true.
   */
  public static ItemVerticalFilterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_vertical_filter, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemVerticalFilterBinding bind(View rootView) {
    return new ItemVerticalFilterBinding((LinearLayout) rootView);
  }
}
