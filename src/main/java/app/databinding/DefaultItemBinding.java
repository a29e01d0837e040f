/*
 * Wraps the store home's empty row. The inflate overloads inflate default_item, add it to the
 * parent only when asked, and wrap it; the binding exposes nothing but the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** An empty row of the store home (layout default_item). */
public final class DefaultItemBinding implements ViewBinding {
  private final View rootView;

  private DefaultItemBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static DefaultItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DefaultItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.default_item, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static DefaultItemBinding bind(View rootView) {
    // Performs no cast or lookup, so any view is accepted as the root.
    return new DefaultItemBinding(rootView);
  }
}
