package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds activity_channel_details; its base class finds the views by id. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class ActivityChannelDetailsBinding extends ChannelDetailsBinding {

  public ActivityChannelDetailsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
