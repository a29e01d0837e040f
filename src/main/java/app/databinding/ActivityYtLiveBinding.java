package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds activity_yt_live, whose views no screen reads. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class ActivityYtLiveBinding extends NoVariablesBinding {

  public ActivityYtLiveBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
