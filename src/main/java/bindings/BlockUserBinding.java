/*
 * Gives typed access to five views: a content container, an icon, two text views and a button.
 * Whether the binding is built through inflate or bind, the constructor resolves each view from
 * the root once, and FragmentBlockUserBottomSheetBinding reuses that constructor.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.NoVariablesBinding;
import com.galridex.reader.R;

/** Binding for fragment_block_user_bottom_sheet: the views its screens read, each found from the root by id. */
public class BlockUserBinding extends NoVariablesBinding {

  public final LinearLayout layoutContent;
  public final AppCompatImageView imageIcon;
  public final AppCompatTextView textTitle;
  public final AppCompatTextView textMessage;
  public final Button buttonAction;

  protected BlockUserBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    layoutContent = root.findViewById(R.id.layout_content);
    imageIcon = root.findViewById(R.id.image_icon);
    textTitle = root.findViewById(R.id.text_title);
    textMessage = root.findViewById(R.id.text_message);
    buttonAction = root.findViewById(R.id.button_action);
  }

  public static BlockUserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The inflated root is returned detached unless attachToParent is true, so a caller passing
    // false must add it to a parent itself.
    View root = inflater.inflate(R.layout.fragment_block_user_bottom_sheet, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static BlockUserBinding bind(View root) {
    return new BlockUserBinding(null, root, 0);
  }
}
