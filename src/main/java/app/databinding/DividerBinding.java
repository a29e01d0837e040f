/*
 * Wraps a single divider view. The root and dividerView are the same object, and bind does no
 * lookup, so any view can be passed.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for an included divider, which is a single view.
 */
public final class DividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View dividerView;

  private DividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.dividerView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerBinding bind(@NonNull View rootView) {
    // There is no inflate method; the caller supplies a view that is already inflated.
    return new DividerBinding(rootView);
  }
}
