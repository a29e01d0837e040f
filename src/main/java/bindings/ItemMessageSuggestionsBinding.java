package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds item_message_suggestions, whose views no screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class ItemMessageSuggestionsBinding extends NoVariablesBinding {

  public ItemMessageSuggestionsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
