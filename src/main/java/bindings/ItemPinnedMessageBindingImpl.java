package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** The binding the mapper builds for item_pinned_message; its base class finds the views by id. */
public class ItemPinnedMessageBindingImpl extends ItemPinnedMessageBinding {

  public ItemPinnedMessageBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    root.setTag(null);
  }
}
