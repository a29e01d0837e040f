/*
 * Binds a channel member dialog to five views: a close icon, a profile image and three text views.
 * The public constructor first runs mapBindings over the root with one slot and no id table. The
 * private constructor then resolves each view by id.
 */
package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds dialog_channel_member: its views, each found from the root by id. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class DialogChannelMemberBinding extends NoVariablesBinding {

  public final androidx.appcompat.widget.AppCompatImageView ivClose;
  public final androidx.appcompat.widget.AppCompatImageView ivProfile;
  public final androidx.appcompat.widget.AppCompatTextView tvName;
  public final androidx.appcompat.widget.AppCompatTextView tvHeadline;
  public final androidx.appcompat.widget.AppCompatTextView tvJoined;

  /**
   * There is no inflate or bind helper here, so callers must supply an already inflated root.
   */
  public DialogChannelMemberBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  private DialogChannelMemberBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    ivClose = root.findViewById(com.galridex.reader.R.id.iv_close);
    ivProfile = root.findViewById(com.galridex.reader.R.id.iv_profile);
    tvName = root.findViewById(com.galridex.reader.R.id.tv_name);
    tvHeadline = root.findViewById(com.galridex.reader.R.id.tv_headline);
    tvJoined = root.findViewById(com.galridex.reader.R.id.tv_joined);
  }
}
