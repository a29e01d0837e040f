/*
 * Binds fragment_poll into ListScreenBindingBase: two buttons, a content layout, an empty image,
 * three constraint Groups, two lists, five texts and a divider. A view model can be set, but
 * nothing here reads it. The dirty flag only tracks whether the single binding pass has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds fragment_poll into the ListScreenBindingBase fields that the screen reads. The layout
 * declares no variables, so a rebind only clears the pending flag.
 */
public class FragmentPollBinding extends ListScreenBindingBase {

  /**
   * Id numbers are slot indices 1 to 15, and they match the order of the constructor arguments
   * below.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.primary_button, 1);
    sViewsWithIds.put(R.id.secondary_button, 2);
    sViewsWithIds.put(R.id.content_layout, 3);
    sViewsWithIds.put(R.id.empty_image, 4);
    sViewsWithIds.put(R.id.loading_group, 5);
    sViewsWithIds.put(R.id.empty_group, 6);
    sViewsWithIds.put(R.id.content_group, 7);
    sViewsWithIds.put(R.id.list_view, 8);
    sViewsWithIds.put(R.id.secondary_list, 9);
    sViewsWithIds.put(R.id.title_text, 10);
    sViewsWithIds.put(R.id.subtitle_text, 11);
    sViewsWithIds.put(R.id.status_text, 12);
    sViewsWithIds.put(R.id.action_text, 13);
    sViewsWithIds.put(R.id.footer_text, 14);
    sViewsWithIds.put(R.id.divider, 15);
  }

  /**
   * Starts with all bits set; invalidateAll in the constructor lowers it to 1, and executeBindings
   * clears it to 0.
   */
  private long mDirtyFlags = -1L;

  public FragmentPollBinding(DataBindingComponent bindingComponent, View root) {
    // The 16 slots cover indices 0 to 15.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
  }

  private FragmentPollBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        , (android.widget.Button) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (androidx.constraintlayout.widget.Group) bindings[5]
        , (androidx.constraintlayout.widget.Group) bindings[6]
        , (androidx.constraintlayout.widget.Group) bindings[7]
        , (androidx.recyclerview.widget.RecyclerView) bindings[8]
        , (androidx.recyclerview.widget.RecyclerView) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[14]
        , (android.view.View) bindings[15]
        );
    // The root's plain tag is cleared and the binding is attached to the root; then invalidateAll
    // schedules the first pass.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setViewModel(app.catalog.LivePollViewModel viewModel) {
    // Only stores the model. It neither marks the binding dirty nor calls requestRebind, so
    // setting it schedules no pass, and executeBindings never reads it.
    this.mViewModel = viewModel;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning false means no observed field change marks the binding for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
