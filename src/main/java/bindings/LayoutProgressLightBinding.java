package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds layout_progress_light, whose views no screen reads. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class LayoutProgressLightBinding extends NoVariablesBinding {

  public LayoutProgressLightBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
