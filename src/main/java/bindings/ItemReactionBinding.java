/*
 * Wraps an item_reaction_member row, the same layout ItemReactionMemberBinding is declared for. It
 * exposes the row's avatar frame, avatar image, initials, name and emoji views. inflate and bind
 * both end in the constructor, which looks each view up once from the root.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.ViewsOnlyBinding;
import com.galridex.reader.R;

/** Binding for item_reaction_member: the views its screens read, each found from the root by id. */
public class ItemReactionBinding extends ViewsOnlyBinding {

  public final FrameLayout layoutAvatar;
  /**
   * imgAvatar and txtAvatarInitials are separate views in the tree; this class does not choose
   * which one is visible.
   */
  public final AppCompatImageView imgAvatar;
  public final AppCompatTextView txtAvatarInitials;
  public final AppCompatTextView txtName;
  public final AppCompatTextView txtEmoji;

  protected ItemReactionBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    layoutAvatar = root.findViewById(R.id.layout_avatar);
    imgAvatar = root.findViewById(R.id.img_avatar);
    txtAvatarInitials = root.findViewById(R.id.txt_avatar_initials);
    txtName = root.findViewById(R.id.txt_name);
    txtEmoji = root.findViewById(R.id.txt_emoji);
  }

  public static ItemReactionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating detached lets parent be null unless attachToParent is true.
    View root = inflater.inflate(R.layout.item_reaction_member, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemReactionBinding bind(View root) {
    return new ItemReactionBinding(null, root, 0);
  }
}
