package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds item_channels_onboarding_main, whose views no screen reads. The layout declares no
 * variables, so a rebind only clears the pending flag.
 */
public class ItemChannelsOnboardingMainBinding extends NoVariablesBinding {

  public ItemChannelsOnboardingMainBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
