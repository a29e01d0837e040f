package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * What the bindings of layouts without variables share: the root is marked as bound, and as there
 * is nothing to bind, a rebind only clears the pending flag.
 */
public abstract class NoVariablesBinding extends ViewDataBinding {

  private long mDirtyFlags = -1L;

  protected NoVariablesBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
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
