package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds fragment_webinar_search into the WebinarSearchBinding fields that the screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class FragmentWebinarSearchBinding extends WebinarSearchBinding {

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.layout_no_results, 1);
    sViewsWithIds.put(R.id.rv_sessions, 2);
    sViewsWithIds.put(R.id.progress_bar, 3);
  }

  public FragmentWebinarSearchBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private FragmentWebinarSearchBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , LayoutNoResultsBinding.bind((View) bindings[1])
        , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        , (android.widget.ProgressBar) bindings[3]
        );
  }
}
