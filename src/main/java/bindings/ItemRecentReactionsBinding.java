package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds item_recent_reactions, whose views no screen reads. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class ItemRecentReactionsBinding extends NoVariablesBinding {

  public ItemRecentReactionsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
