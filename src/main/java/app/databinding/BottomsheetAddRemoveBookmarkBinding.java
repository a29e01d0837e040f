package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds bottomsheet_add_remove_bookmark, whose views no screen reads. The layout declares no
 * variables, so a rebind only clears the pending flag.
 */
public class BottomsheetAddRemoveBookmarkBinding extends NoVariablesBinding {

  public BottomsheetAddRemoveBookmarkBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
