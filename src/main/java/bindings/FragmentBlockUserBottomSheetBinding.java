package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds fragment_block_user_bottom_sheet; its base class finds the views by id. The layout declares no
 * variables, so a rebind only clears the pending flag.
 */
public class FragmentBlockUserBottomSheetBinding extends BlockUserBinding {

  public FragmentBlockUserBottomSheetBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
