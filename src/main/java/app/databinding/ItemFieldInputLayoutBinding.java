package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds item_field_input_layout, whose views no screen reads. The layout declares no variables, so
 * a rebind only clears the pending flag.
 */
public class ItemFieldInputLayoutBinding extends NoVariablesBinding {

  public ItemFieldInputLayoutBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
