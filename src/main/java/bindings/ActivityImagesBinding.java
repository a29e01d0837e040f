package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds activity_images; its base class finds the views by id. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class ActivityImagesBinding extends ImagesBinding {

  public ActivityImagesBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
