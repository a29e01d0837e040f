package bindings;

import android.view.View;

import android.util.SparseIntArray;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;

/**
 * Binds fragment_channels_onboarding: the welcome title (slot 1) and the info list (slot 2). The
 * layout declares no variables, so a rebind only clears the pending flag.
 */
public class FragmentChannelsOnboardingBinding extends ChannelOnboardingBinding {

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.welcome_text, 1);
    sViewsWithIds.put(R.id.recycler_view, 2);
  }

  public FragmentChannelsOnboardingBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private FragmentChannelsOnboardingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1], (RecyclerView) bindings[2]);
  }
}
