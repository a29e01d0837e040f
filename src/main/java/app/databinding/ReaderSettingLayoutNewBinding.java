package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds reader_setting_layout_new, whose views no screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class ReaderSettingLayoutNewBinding extends NoVariablesBinding {

  public ReaderSettingLayoutNewBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
