package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.e_2;
import androidx.databinding.m_2;

import app.resources.IdRes;

/**
 * Binding with no variables. k() only clears the flags and v() always returns false.
 */
public class ConfirmDialogBindingImpl extends ConfirmDialogBinding  {

  /**
   * IDs map to slots 1 to 4. Slot 0, the root, is kept in rootLayout because the base class has no
   * field for it.
   */
  private static final SparseIntArray viewIds = new SparseIntArray();

  private long dirtyFlags = -1;

  private final LinearLayoutCompat rootLayout;

  static {
    viewIds.put(IdRes.txt_title, 1);
    viewIds.put(IdRes.txt_description, 2);
    viewIds.put(IdRes.btn_cancel, 3);
    viewIds.put(IdRes.btn_continue, 4);
  }

  public ConfirmDialogBindingImpl(e_2 bindingComponent, View root) {
    this(bindingComponent, root, m_2.u(bindingComponent, root, 5, null,
        viewIds));
  }

  private ConfirmDialogBindingImpl(e_2 bindingComponent, View root	,Object[]bindings) {
    // Slot order (title 1, description 2, cancel 3, continue 4) differs from the parameter order,
    // so changes must keep both in step.
    super(bindingComponent, root, 0
        ,(com.google.android.material.button.MaterialButton) bindings[3]
        ,(com.google.android.material.button.MaterialButton) bindings[4]
        ,(androidx.appcompat.widget.AppCompatTextView) bindings[2]
        ,(androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
    this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
    this.rootLayout.setTag(null);
    this.B(root);
    markDirty();
  }

  public void markDirty() {
    synchronized(this) {
      // 0x1 is the only bit used. q() stays true until k() clears it.
      dirtyFlags = 0x1L;
    }
    z();
  }

  @Override
  protected void k() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }

  @Override
  public boolean q() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean v(int localFieldId,Object variable,int fieldId) {
    return false;
  }
}
