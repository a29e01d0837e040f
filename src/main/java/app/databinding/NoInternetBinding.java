package app.databinding;

import android.view.View;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/**
 * View binding for the included no-internet block: its root and the welcome text under it.
 */
public final class NoInternetBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  public final Welcome layoutWelcome;

  private NoInternetBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.layoutWelcome = new Welcome(rootView.findViewById(R.id.txt_welcome));
  }

  /** The welcome text shown while offline. */
  public static final class Welcome {
    public final TextView txtWelcome;

    Welcome(TextView txtWelcome) {
      this.txtWelcome = txtWelcome;
    }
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
