/*
 * Holds a category chip's container and its label. Both inflate overloads inflate category_chip
 * unattached, add it to the parent only when asked, and hand it to bind, which casts the root and
 * looks up the two views by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** A category chip (layout category_chip). */
public final class CategoryChipBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final LinearLayout chipLayout;
  public final TextView chipText;

  private CategoryChipBinding(LinearLayout rootView) {
    this.rootView = rootView;
    chipLayout = rootView.findViewById(R.id.chip_layout);
    chipText = rootView.findViewById(R.id.chip_text);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static CategoryChipBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CategoryChipBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.category_chip, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static CategoryChipBinding bind(View rootView) {
    // The cast requires the chip layout's root to be a LinearLayout, and a null root throws as
    // soon as a lookup runs.
    return new CategoryChipBinding((LinearLayout) rootView);
  }
}
