package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds recycler_item_poll_option, whose views no screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class RecyclerItemPollOptionBinding extends NoVariablesBinding {

  public RecyclerItemPollOptionBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
