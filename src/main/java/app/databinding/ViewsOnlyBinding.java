package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * What the bindings that only hold their layout's views share: they bind no values, so nothing is
 * ever pending.
 */
public abstract class ViewsOnlyBinding extends ViewDataBinding {

  protected ViewsOnlyBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
