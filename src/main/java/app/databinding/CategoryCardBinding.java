/*
 * Holds a category card's image and text views. Both inflate overloads go through the
 * three-argument form, which inflates category_card unattached and adds it to the parent only when
 * asked. bind then casts the root to LinearLayout and looks up each child by id once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** A category card (layout category_card). */
public final class CategoryCardBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final LinearLayout cardLayout;
  public final ImageView categoryImage;
  public final TextView titleText;
  public final TextView countText;

  private CategoryCardBinding(LinearLayout rootView) {
    this.rootView = rootView;
    cardLayout = rootView.findViewById(R.id.card_layout);
    categoryImage = rootView.findViewById(R.id.category_image);
    titleText = rootView.findViewById(R.id.title_text);
    countText = rootView.findViewById(R.id.count_text);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static CategoryCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CategoryCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.category_card, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static CategoryCardBinding bind(View rootView) {
    // Also works on a view inflated elsewhere, such as a list item. The cast throws
    // ClassCastException if the root is not a LinearLayout.
    return new CategoryCardBinding((LinearLayout) rootView);
  }
}
