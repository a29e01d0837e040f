/*
 * Wraps the fragment_recent_files root and exposes its list and empty-state text views, each found
 * once by id. inflate builds the tree and passes it to bind, which constructs the binding with a
 * null component; FragmentRecentFilesBindingImpl reaches the same constructor with its own
 * component.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.NoVariablesBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.galridex.reader.R;

/** Binding for fragment_recent_files: the views its screens read, each found from the root by id. */
public class FragmentRecentFilesBinding extends NoVariablesBinding {

  public final RecyclerView recyclerView;
  public final AppCompatTextView emptyView;

  protected FragmentRecentFilesBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    // Null when the tree has no view with this id; a view of another class there makes the
    // assignment throw ClassCastException.
    recyclerView = root.findViewById(R.id.recycler_view);
    emptyView = root.findViewById(R.id.empty_view);
  }

  public static FragmentRecentFilesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_recent_files, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentRecentFilesBinding bind(View root) {
    return new FragmentRecentFilesBinding(null, root, 0);
  }
}
