package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds fragment_community_locked into the LockedCommunityBinding fields that its screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class FragmentCommunityLockedBinding extends LockedCommunityBinding {

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.title_text, 1);
    sViewsWithIds.put(R.id.description_text, 2);
    sViewsWithIds.put(R.id.join_button, 3);
  }

  public FragmentCommunityLockedBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private FragmentCommunityLockedBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (com.google.android.material.button.MaterialButton) bindings[3]
        );
  }
}
