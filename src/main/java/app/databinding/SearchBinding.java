/*
 * Builds the search screen's binding by finding its views once and passing them to
 * ActivitySearchBinding's constructor. The static table assigns slots 1 to 10 in the array
 * mapBindings fills, and slot 0 is the root layout. The view in slot 1 is wrapped in its own
 * NoResultBinding, and stays null if that view is absent.
 */
package app.databinding;

import app.resources.IdRes;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

/**
 * Binding with no variables. executeBindings() only clears the flags and onFieldChange() always returns false, so these
 * views are looked up but never written by binding code.
 */
public class SearchBinding extends ActivitySearchBinding  {

  /**
   * Each slot number must match the index the private constructor casts from. For example, slot 3
   * holds edt_search and is cast to AppCompatEditText.
   */
  private static final SparseIntArray viewIds = new SparseIntArray();

  private long dirtyFlags = -1;

  static {
    viewIds.put(IdRes.ll_empty, 1);
    viewIds.put(IdRes.ib_back, 2);
    viewIds.put(IdRes.edt_search, 3);
    viewIds.put(IdRes.ib_clear_search, 4);
    viewIds.put(IdRes.progress_bar, 5);
    viewIds.put(IdRes.txt_recent_searches, 6);
    viewIds.put(IdRes.rv_suggestions, 7);
    viewIds.put(IdRes.search_container, 8);
    viewIds.put(IdRes.tabs, 9);
    viewIds.put(IdRes.search_result_view_pager, 10);
  }

  public SearchBinding(DataBindingComponent bindingComponent, View root) {
    // 11 slots: the root plus the ten mapped views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null,
        viewIds));
  }

  private SearchBinding(DataBindingComponent bindingComponent, View root,Object[]bindings) {
    // Arguments follow the superclass constructor's order, not slot order: slot 3 comes first and
    // slot 1 fourth.
    super(bindingComponent, root, 0
        ,(androidx.appcompat.widget.AppCompatEditText) bindings[3]
        ,(androidx.appcompat.widget.AppCompatImageButton) bindings[2]
        ,(androidx.appcompat.widget.AppCompatImageButton) bindings[4]
        ,bindings[1] != null ? NoResultBinding.bind((android.view.View) bindings[1]) : null
        ,(android.widget.ProgressBar) bindings[5]
        ,(androidx.appcompat.widget.LinearLayoutCompat) bindings[0]
        ,(androidx.recyclerview.widget.RecyclerView) bindings[7]
        ,(android.widget.LinearLayout) bindings[8]
        ,(com.galridex.reader.customviews.UnScrollableViewPager) bindings[10]
        ,(com.google.android.material.tabs.TabLayout) bindings[9]
        ,(androidx.appcompat.widget.AppCompatTextView) bindings[6]
        );
    // rootLayout is the superclass field filled from slot 0. Its plain tag is cleared before this
    // binding is attached to the root.
    this.rootLayout.setTag(null);
    this.setRootTag(root);
    // Sets flag 0x2, so hasPendingBindings() reports pending work until executeBindings() clears it.
    markDirty();
  }

  public void markDirty() {
    synchronized(this) {
      // Any nonzero value works here, since hasPendingBindings() only tests for nonzero.
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId,Object variable,int fieldId) {
    return false;
  }
}
