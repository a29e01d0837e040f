package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds section_info_dialog_fragment, whose views no screen reads. The layout declares no
 * variables, so a rebind only clears the pending flag.
 */
public class SectionInfoDialogFragmentBinding extends NoVariablesBinding {

  public SectionInfoDialogFragmentBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
