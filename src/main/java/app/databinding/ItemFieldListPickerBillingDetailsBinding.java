package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds item_field_list_picker_billing_details, whose views no screen reads. The layout declares
 * no variables, so a rebind only clears the pending flag.
 */
public class ItemFieldListPickerBillingDetailsBinding extends NoVariablesBinding {

  public ItemFieldListPickerBillingDetailsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
