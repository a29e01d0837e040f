/*
 * Exposes a recent-reactions item's text view and add-reaction image as fields, each looked up
 * once from the item's root. inflate builds the item from its layout and passes it to bind, which
 * also accepts roots inflated elsewhere.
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

/** Binding for item_recent_reactions: the views its screens read, each found from the root by id. */
public class RecentReactionItemBinding extends ViewsOnlyBinding {

  public final AppCompatTextView tvReaction;
  public final AppCompatImageView ivAddReaction;

  protected RecentReactionItemBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    tvReaction = root.findViewById(R.id.tv_reaction);
    ivAddReaction = root.findViewById(R.id.iv_add_reaction);
  }

  public static RecentReactionItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the item its layout params; it joins
    // the parent only when asked.
    View root = inflater.inflate(R.layout.item_recent_reactions, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static RecentReactionItemBinding bind(View root) {
    return new RecentReactionItemBinding(null, root, 0);
  }
}
