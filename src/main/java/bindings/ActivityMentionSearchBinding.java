package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds activity_mention_search, whose views no screen reads. The layout declares no variables, so
 * a rebind only clears the pending flag.
 */
public class ActivityMentionSearchBinding extends NoVariablesBinding {

  public ActivityMentionSearchBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
