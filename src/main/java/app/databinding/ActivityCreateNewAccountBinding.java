package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds activity_create_new_account, whose views no screen reads. The layout declares no
 * variables, so a rebind only clears the pending flag.
 */
public class ActivityCreateNewAccountBinding extends NoVariablesBinding {

  public ActivityCreateNewAccountBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
