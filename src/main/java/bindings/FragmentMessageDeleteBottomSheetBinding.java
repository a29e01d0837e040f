package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds fragment_message_delete_bottom_sheet; its base class finds the views by id. The layout declares no
 * variables, so a rebind only clears the pending flag.
 */
public class FragmentMessageDeleteBottomSheetBinding extends MessageDeleteBinding {

  public FragmentMessageDeleteBottomSheetBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
