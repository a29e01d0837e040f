package bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for the included loading shimmer; callers use only its root.
 */
public final class ShimmerLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ShimmerLayoutBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerLayoutBinding bind(@NonNull View rootView) {
    return new ShimmerLayoutBinding(rootView);
  }
}
