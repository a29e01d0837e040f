package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.databinding.NoVariablesBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.galridex.reader.R;

/** Binding for fragment_members: the views its screens read, each found from the root by id. */
public class FragmentMembersBinding extends NoVariablesBinding {

  public final RecyclerView rvMembers;
  /** The same list under the name ReactionsListFragment reads. */
  public final RecyclerView recyclerView;

  protected FragmentMembersBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    rvMembers = root.findViewById(R.id.rv_members);
    recyclerView = rvMembers;
  }

  public static FragmentMembersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_members, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentMembersBinding bind(View root) {
    return new FragmentMembersBinding(null, root, 0);
  }
}
