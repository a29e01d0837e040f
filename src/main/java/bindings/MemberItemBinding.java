/*
 * Wraps an item_participant row and exposes its profile image and initials text, each resolved
 * once by id in the constructor. inflate builds the tree and forwards it to bind, which creates
 * the binding with a null component.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.ViewsOnlyBinding;
import com.galridex.reader.R;

/** Binding for item_participant: the views its screens read, each found from the root by id. */
public class MemberItemBinding extends ViewsOnlyBinding {

  public final AppCompatImageView ivProfile;
  public final AppCompatTextView tvInitials;

  protected MemberItemBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    ivProfile = root.findViewById(R.id.iv_profile);
    tvInitials = root.findViewById(R.id.tv_initials);
  }

  public static MemberItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here. The next step attaches the root, and throws if
    // asked to do so with a null parent.
    View root = inflater.inflate(R.layout.item_participant, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static MemberItemBinding bind(View root) {
    return new MemberItemBinding(null, root, 0);
  }
}
