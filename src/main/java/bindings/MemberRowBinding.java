/*
 * Gives a channel member row's avatar and name views as fields, each looked up once from the row's
 * root. inflate builds the row from its layout and passes it to bind, which also serves roots
 * inflated elsewhere. A field is null if the root has no view with its id.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.ViewsOnlyBinding;
import com.galridex.reader.R;

/** Binding for item_channel_member: the views its screens read, each found from the root by id. */
public class MemberRowBinding extends ViewsOnlyBinding {

  public final AppCompatImageView ivAvatar;
  public final AppCompatTextView txtName;

  protected MemberRowBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    ivAvatar = root.findViewById(R.id.iv_avatar);
    txtName = root.findViewById(R.id.txt_name);
  }

  public static MemberRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false applies its layout params without adding the row; the
    // row is added only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_channel_member, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static MemberRowBinding bind(View root) {
    return new MemberRowBinding(null, root, 0);
  }
}
