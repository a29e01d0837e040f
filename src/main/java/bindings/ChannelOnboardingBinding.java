package bindings;

import android.view.View;
import android.widget.TextView;

import app.databinding.NoVariablesBinding;
import androidx.recyclerview.widget.RecyclerView;

/** Base binding of a channel's welcome (fragment_channels_onboarding): its title and its info list. */
public abstract class ChannelOnboardingBinding extends NoVariablesBinding {

  public final TextView welcomeText;

  public final RecyclerView recyclerView;

  protected ChannelOnboardingBinding(Object component, View root, int localFieldCount,
      TextView welcomeText, RecyclerView recyclerView) {
    super(component, root, localFieldCount);
    this.welcomeText = welcomeText;
    this.recyclerView = recyclerView;
  }
}
