package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds fragment_message_actions, whose views no screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class FragmentMessageActionsBinding extends NoVariablesBinding {

  public FragmentMessageActionsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
