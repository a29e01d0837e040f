package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds fragment_community_drawer, whose views no screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class FragmentCommunityDrawerBinding extends NoVariablesBinding {

  public FragmentCommunityDrawerBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
