package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds fragment_members; its base class finds the views by id. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class FragmentMembersBindingImpl extends FragmentMembersBinding {

  public FragmentMembersBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
