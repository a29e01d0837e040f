/*
 * Binds the old store screen into CollapsingPagerBinding: an app bar with a collapsing toolbar, a
 * title, back and close buttons, a card, frames and a view pager. Twelve views are mapped by id,
 * and slot 0 is passed as the CoordinatorLayout. The dirty flag marks the single binding pass,
 * which only clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds fragment_store_old into the CollapsingPagerBinding fields that the screen reads. The
 * layout declares no variables, so a rebind only clears the pending flag.
 */
public class FragmentStoreOldBinding extends CollapsingPagerBinding {

  /**
   * Ids take slots 1 to 12; slot 0 has no id entry here.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.app_bar, 1);
    sViewsWithIds.put(R.id.card_view, 2);
    sViewsWithIds.put(R.id.frame_bottom, 3);
    sViewsWithIds.put(R.id.frame_layout, 4);
    sViewsWithIds.put(R.id.button_back, 5);
    sViewsWithIds.put(R.id.button_close, 6);
    sViewsWithIds.put(R.id.ll_container, 7);
    sViewsWithIds.put(R.id.frame_content, 8);
    sViewsWithIds.put(R.id.view_pager, 9);
    sViewsWithIds.put(R.id.collapsing_toolbar, 10);
    sViewsWithIds.put(R.id.txt_title, 11);
    sViewsWithIds.put(R.id.linear_layout, 12);
  }

  private long mDirtyFlags = -1L;

  public FragmentStoreOldBinding(DataBindingComponent bindingComponent, View root) {
    // A size of 13 covers slots 0 to 12.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
  }

  private FragmentStoreOldBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // bindings[0] goes to the superclass as a CoordinatorLayout, so a non-null slot 0 of another
    // class throws a ClassCastException. The other slots follow the id map in order.
    super(bindingComponent, root, 0
        , (com.google.android.material.appbar.AppBarLayout) bindings[1]
        , (com.google.android.material.card.MaterialCardView) bindings[2]
        , (android.widget.FrameLayout) bindings[3]
        , (android.widget.FrameLayout) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[5]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[6]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[7]
        , (android.widget.FrameLayout) bindings[8]
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        , (androidx.viewpager.widget.ViewPager) bindings[9]
        , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[10]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
        , (android.widget.LinearLayout) bindings[12]
        );
    // Clears the root's plain tag and attaches this binding to the root before invalidateAll
    // requests the first pass.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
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
    // There are no observed fields, so changes never trigger a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
