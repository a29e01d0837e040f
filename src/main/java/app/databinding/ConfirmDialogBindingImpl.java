/*
 * Finds the dialog's views by id once, at construction, and hands them to the base class fields.
 * Because the layout declares no variables, the rebind cycle only sets and clears one flag. The
 * static table maps each view id to its slot in the array that mapBindings fills, and slot 0 is
 * the root layout.
 */
package app.databinding;

import app.resources.IdRes;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

/**
 * Binding with no variables. executeBindings() only clears the flags and onFieldChange() always returns false.
 */
public class ConfirmDialogBindingImpl extends ConfirmDialogBinding  {

  /**
   * Keys are view ids and values are slots 1 to 4 in the bindings array. The private constructor
   * casts each slot to the type the base constructor expects, so a slot here and its cast there
   * must match.
   */
  private static final SparseIntArray viewIds = new SparseIntArray();

  /**
   * Starts at -1, with every bit set, until the constructor's markDirty() replaces it with 0x1.
   */
  private long dirtyFlags = -1;

  private final LinearLayoutCompat rootLayout;

  static {
    viewIds.put(IdRes.txt_title, 1);
    viewIds.put(IdRes.txt_description, 2);
    viewIds.put(IdRes.btn_cancel, 3);
    viewIds.put(IdRes.btn_continue, 4);
  }

  public ConfirmDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 5 is the array size: slot 0 for the root plus the four mapped views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null,
        viewIds));
  }

  private ConfirmDialogBindingImpl(DataBindingComponent bindingComponent, View root	,Object[]bindings) {
    super(bindingComponent, root, 0
        ,(com.google.android.material.button.MaterialButton) bindings[3]
        ,(com.google.android.material.button.MaterialButton) bindings[4]
        ,(androidx.appcompat.widget.AppCompatTextView) bindings[2]
        ,(androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
    this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
    // Clears the root's plain tag; setRootTag then attaches this binding to the root view.
    this.rootLayout.setTag(null);
    this.setRootTag(root);
    markDirty();
  }

  public void markDirty() {
    synchronized(this) {
      // 0x1 is the only bit used. hasPendingBindings() stays true until executeBindings() clears it.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    markDirty();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variable ids exist for this layout, so every id is reported as not handled.
    return false;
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
