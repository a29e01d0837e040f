/*
 * Binds fragment_community's overlay frame, layout and text into OverlayLayoutBinding. It keeps a
 * dirty flag that marks one pending binding pass, and executeBindings only clears that flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds fragment_community into the OverlayLayoutBinding fields that the screen reads. The layout
 * declares no variables, so a rebind only clears the pending flag.
 */
public class FragmentCommunityBinding extends OverlayLayoutBinding {

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.overlay_frame, 1);
    sViewsWithIds.put(R.id.overlay_layout, 2);
    sViewsWithIds.put(R.id.overlay_text, 3);
  }

  /**
   * Starts with all bits set; the constructor's invalidateAll then sets it to 1, and only
   * executeBindings returns it to 0.
   */
  private long mDirtyFlags = -1L;

  public FragmentCommunityBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private FragmentCommunityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[1]
        , (android.widget.RelativeLayout) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        );
    // Clears the root's plain tag, then setRootTag attaches this binding to the root view.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Every read and write of mDirtyFlags holds this object's lock, so hasPendingBindings sees the
    // latest value.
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
    // There are no observed fields, so no change ever asks for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
