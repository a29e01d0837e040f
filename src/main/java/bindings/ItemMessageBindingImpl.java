package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** The binding the mapper builds for item_message; its base class finds the views by id. */
public class ItemMessageBindingImpl extends ItemMessageBinding {

  public ItemMessageBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    root.setTag(null);
  }
}
