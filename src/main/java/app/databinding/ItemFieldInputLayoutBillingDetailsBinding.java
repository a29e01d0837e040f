/*
 * Takes the four views of a billing-details input field (card, input, label and error text) out of
 * the inflated tree and hands them to BillingFieldInputBinding. There are no variables to bind, so
 * the dirty flag only records whether a rebind is pending. The constructor sets it through
 * invalidateAll, and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds item_field_input_layout_billing_details into the BillingFieldInputBinding fields that the
 * screen reads. The layout declares no variables, so a rebind only clears the pending flag.
 */
public class ItemFieldInputLayoutBillingDetailsBinding extends BillingFieldInputBinding {

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.field_card, 1);
    sViewsWithIds.put(R.id.field_input_text, 2);
    sViewsWithIds.put(R.id.field_label_text, 3);
    sViewsWithIds.put(R.id.field_error_text, 4);
  }

  /**
   * Starts with every bit set, and the constructor's invalidateAll call narrows it to 0x1. Any
   * nonzero value reads as a pending rebind.
   */
  private long mDirtyFlags = -1L;

  public ItemFieldInputLayoutBillingDetailsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private ItemFieldInputLayoutBillingDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.card.MaterialCardView) bindings[1]
        , (com.google.android.material.textfield.TextInputEditText) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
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
