/*
 * Binds a channel row to its card container, name text, mention icon and count text. Both inflate
 * and bind reach the constructor, where each view is resolved once from the root.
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

/** Binding for item_channel: the views its screens read, each found from the root by id. */
public class ChannelRowBinding extends ViewsOnlyBinding {

  public final LinearLayout cardMain;
  public final AppCompatTextView txtName;
  public final AppCompatImageView ivMention;
  public final AppCompatTextView txtCount;

  protected ChannelRowBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    cardMain = root.findViewById(R.id.card_main);
    txtName = root.findViewById(R.id.txt_name);
    ivMention = root.findViewById(R.id.iv_mention);
    txtCount = root.findViewById(R.id.txt_count);
  }

  public static ChannelRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_channel, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * Any already inflated row tree can be passed here. The result is only as complete as the ids
   * present under that root, since absent ones become null fields.
   */
  public static ChannelRowBinding bind(View root) {
    return new ChannelRowBinding(null, root, 0);
  }
}
