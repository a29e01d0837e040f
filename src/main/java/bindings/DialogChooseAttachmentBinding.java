package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds dialog_choose_attachment; its base class finds the views by id. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class DialogChooseAttachmentBinding extends AttachmentBinding {

  public DialogChooseAttachmentBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
