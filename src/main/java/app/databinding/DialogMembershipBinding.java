package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds dialog_membership, whose views no screen reads. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class DialogMembershipBinding extends NoVariablesBinding {

  public DialogMembershipBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
