package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds item_field_list_picker, whose views no screen reads. The layout declares no variables, so
 * a rebind only clears the pending flag.
 */
public class ItemFieldListPickerBinding extends NoVariablesBinding {

  public ItemFieldListPickerBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
