package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds fragment_recent_files; its base class finds the views by id. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class FragmentRecentFilesBindingImpl extends FragmentRecentFilesBinding {

  public FragmentRecentFilesBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
