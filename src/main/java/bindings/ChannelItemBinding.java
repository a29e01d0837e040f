/*
 * Binds one row of a channel entity list to four views: two image views and two text views.
 * inflate builds the row tree and delegates to bind, which constructs the binding with no
 * component and no observed fields.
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

/** Binding for item_channel_entity: the views its screens read, each found from the root by id. */
public class ChannelItemBinding extends ViewsOnlyBinding {

  public final AppCompatImageView ivArrow;
  public final AppCompatTextView txtTitle;
  public final AppCompatImageView ivUnread;
  public final AppCompatTextView txtCount;

  protected ChannelItemBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    ivArrow = root.findViewById(R.id.iv_arrow);
    txtTitle = root.findViewById(R.id.txt_title);
    ivUnread = root.findViewById(R.id.iv_unread);
    txtCount = root.findViewById(R.id.txt_count);
  }

  public static ChannelItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the row take layout params from the list without
    // being added to it.
    View root = inflater.inflate(R.layout.item_channel_entity, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ChannelItemBinding bind(View root) {
    return new ChannelItemBinding(null, root, 0);
  }
}
