/*
 * View binding that keeps the inflated icon_label_item root and its label text view. It can only
 * be created through inflate, since the constructor is private and there is no bind method.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/** View binding for icon_label_item: the views its screen reads. */
public final class IconLabelItemBinding implements ViewBinding {
  private final View root;
  public final android.widget.TextView tvLabel;

  private IconLabelItemBinding(View root) {
    this.root = root;
    tvLabel = root.findViewById(R.id.tv_label);
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  public static IconLabelItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.icon_label_item, parent, false);
    // Throws NullPointerException when attachToParent is true and parent is null.
    if (attachToParent) parent.addView(root);
    return new IconLabelItemBinding(root);
  }
}
