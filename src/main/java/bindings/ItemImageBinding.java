/*
 * Wraps an item_image_select row and exposes the image and its selection marker view, each looked
 * up once by id. inflate and bind both end in the same constructor call, with a null component and
 * zero local fields.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.widget.AppCompatImageView;
import app.databinding.ViewsOnlyBinding;
import com.galridex.reader.R;

/** Binding for item_image_select: the views its screens read, each found from the root by id. */
public class ItemImageBinding extends ViewsOnlyBinding {

  /**
   * Either field is null if the inflated layout has no view with its id. A view of another class
   * makes the assignment throw ClassCastException.
   */
  public final AppCompatImageView ivImage;
  public final AppCompatImageView ivSelected;

  protected ItemImageBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    ivImage = root.findViewById(R.id.iv_image);
    ivSelected = root.findViewById(R.id.iv_selected);
  }

  public static ItemImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_image_select, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemImageBinding bind(View root) {
    return new ItemImageBinding(null, root, 0);
  }
}
