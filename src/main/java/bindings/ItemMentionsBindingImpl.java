/*
 * Builds the item_mentions binding by walking the view tree once with mapBindings, which places
 * views into slots 1 to 6 of a seven-slot array according to sViewsWithIds. Those slots are then
 * passed to the superclass constructor. The dirty flag lives in mDirtyFlags under the instance
 * lock: invalidateAll sets it, hasPendingBindings reads it, and executeBindings clears it without
 * touching any view.
 */
package bindings;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds item_mentions into the ItemMentionsBinding fields that the screen reads. The layout
 * declares no variables, so a rebind only clears the pending flag.
 */
public class ItemMentionsBindingImpl extends ItemMentionsBinding {

  /**
   * Maps each view id to its array slot. The slot numbers must match the indexes read in the
   * private constructor.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.card_main, 1);
    sViewsWithIds.put(R.id.card_secondary, 2);
    sViewsWithIds.put(R.id.iv_avatar, 3);
    sViewsWithIds.put(R.id.txt_name, 4);
    sViewsWithIds.put(R.id.txt_initials, 5);
    sViewsWithIds.put(R.id.txt_count, 6);
  }

  /**
   * Starts with every bit set, so the binding reports pending work even before invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  public ItemMentionsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Seven slots cover indexes 0 through 6; slot 0 is not passed to the superclass.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private ItemMentionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each slot is cast to its declared widget type, so a layout change to a different class
    // throws ClassCastException here.
    super(bindingComponent, root, 0
        , (com.google.android.material.card.MaterialCardView) bindings[1]
        , (com.google.android.material.card.MaterialCardView) bindings[2]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        );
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
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
