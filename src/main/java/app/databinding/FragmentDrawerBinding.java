package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds fragment_drawer, whose views no screen reads. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class FragmentDrawerBinding extends NoVariablesBinding {

  public FragmentDrawerBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
