/*
 * Finds the user card's four views by id once and passes them to UserCardBinding. Slot 0 of the
 * mapped array is the LinearLayoutCompat root, which this class keeps privately. With no
 * variables, a rebind only clears the single dirty bit.
 */
package app.databinding;

import app.resources.IdRes;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import com.galridex.reader.R;

/**
 * Binding with no variables. executeBindings() only clears the flags and onFieldChange() always returns false.
 */
public class UserCardBindingImpl extends UserCardBinding  {

  /**
   * Maps each id to a slot from 1 to 4. The private constructor casts those slots in the order the
   * base constructor takes them.
   */
  private static final SparseIntArray viewIds = new SparseIntArray();

  private long dirtyFlags = -1;

  private final LinearLayoutCompat rootLayout;

  static {
    viewIds.put(IdRes.card_user, 1);
    viewIds.put(IdRes.iv_user, 2);
    viewIds.put(IdRes.txt_name, 3);
    viewIds.put(IdRes.txt_unblock, 4);
  }

  public UserCardBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 5 slots: the root plus the four mapped views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null,
        viewIds));
  }

  private UserCardBindingImpl(DataBindingComponent bindingComponent, View root	,Object[]bindings) {
    super(bindingComponent, root, 0
        ,(MaterialCardView) bindings[1]
        ,(AppCompatImageView) bindings[2]
        ,(AppCompatTextView) bindings[3]
        ,(AppCompatTextView) bindings[4]
        );
    // The root is not among the base class fields, so this subclass stores it itself.
    this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
    this.rootLayout.setTag(null);
    this.setRootTag(root);
    markDirty();
  }

  public void markDirty() {
    // 0x1 is the only bit used. hasPendingBindings() stays true until executeBindings() clears it.
    synchronized(this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  /**
   * There is nothing to write to the views. Clearing the flag is what makes hasPendingBindings()
   * return false afterward.
   */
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
