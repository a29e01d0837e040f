/*
 * Wraps the loading_item layout, whose root is a FrameLayout with no children bound. inflate
 * inflates without attaching, adds the view to the parent if asked, and passes it to bind, which
 * only casts the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** A row that shows while its items load (layout loading_item). */
public final class LoadingItemBinding implements ViewBinding {
  private final FrameLayout rootView;

  private LoadingItemBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static LoadingItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LoadingItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root, which bind
    // needs. Attaching is done afterward with addView.
    View root = inflater.inflate(R.layout.loading_item, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static LoadingItemBinding bind(View rootView) {
    // No children are looked up, so there is no missing-ID error here. A root that is not a
    // FrameLayout causes a ClassCastException.
    return new LoadingItemBinding((FrameLayout) rootView);
  }
}
