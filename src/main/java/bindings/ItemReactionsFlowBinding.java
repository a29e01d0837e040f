package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds item_reactions_flow, whose views no screen reads. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class ItemReactionsFlowBinding extends NoVariablesBinding {

  public ItemReactionsFlowBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
