package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for the included no-internet block; callers use only its root.
 */
public final class NoInternetBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private NoInternetBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NoInternetBinding bind(@NonNull View rootView) {
    return new NoInternetBinding(rootView);
  }
}
