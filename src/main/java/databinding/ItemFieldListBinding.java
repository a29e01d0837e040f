/*
 * Inflates item_field_list, a titled auto-complete field with its error text, and keeps those
 * three views as fields found once from the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** View binding for item_field_list: the views its screen reads. */
public final class ItemFieldListBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView titleText;
  public final AutoCompleteTextView autoCompleteText;
  public final TextView errorText;

  private ItemFieldListBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.titleText = rootView.findViewById(R.id.title_text);
    this.autoCompleteText = rootView.findViewById(R.id.auto_complete_text);
    // Each lookup returns null if its id is not in the inflated tree.
    this.errorText = rootView.findViewById(R.id.error_text);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemFieldListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemFieldListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params from it. The
    // next line attaches only when asked, and then the parent must be non-null.
    View root = inflater.inflate(R.layout.item_field_list, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemFieldListBinding bind(View rootView) {
    return new ItemFieldListBinding((LinearLayout) rootView);
  }
}
