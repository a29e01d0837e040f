package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds recycler_language_item, whose views no screen reads. The layout declares no variables, so
 * a rebind only clears the pending flag.
 */
public class RecyclerLanguageItemBinding extends NoVariablesBinding {

  public RecyclerLanguageItemBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
