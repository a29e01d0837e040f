/*
 * Wraps a FrameLayout root and its fragment_container child for a sheet that hosts a fragment.
 * Both inflate overloads end in bind, which casts the root and looks up the container once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** View binding for bottomsheet_webview: the views its screen reads. */
public final class BottomsheetWebviewBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final FrameLayout fragmentContainer;

  private BottomsheetWebviewBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.fragmentContainer = rootView.findViewById(R.id.fragment_container);
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static BottomsheetWebviewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BottomsheetWebviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added afterwards when asked, so the method always
    // returns the root itself. If attachToParent is true while parent is null, addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.bottomsheet_webview, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static BottomsheetWebviewBinding bind(View rootView) {
    return new BottomsheetWebviewBinding((FrameLayout) rootView);
  }
}
