package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds fragment_channels_list, whose views no screen reads. The layout declares no variables, so
 * a rebind only clears the pending flag.
 */
public class FragmentChannelsListBinding extends NoVariablesBinding {

  public FragmentChannelsListBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
