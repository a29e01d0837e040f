package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds activity_large_scale_webinar, whose views no screen reads. The layout declares no
 * variables, so a rebind only clears the pending flag.
 */
public class ActivityLargeScaleWebinarLandBinding extends NoVariablesBinding {

  public ActivityLargeScaleWebinarLandBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
